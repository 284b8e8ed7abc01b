/*
 * Declares the callbacks a lead screen's host provides: enabling lead fields, screen width, the
 * current show and its items, focus tracking and photo capture. Only signatures are given here.
 */
package com.zenvonor.showlink.ui.leads;

import android.view.View;

import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;

import java.util.ArrayList;

public interface OnCurrentLeadListener {
    void enableLeadFields(Lead lead);
    int getScreenWidth();
    BasicShow getCurrentShow();
    void onLeadLoaded();
    boolean existShowSelected();
    void loadShowItems(BasicShow mSelectedShow);
    ArrayList<Item> getShowItems();
    void sortShowItemsList();
    void setCurrentFocusView(View v);
    View getCurrentFocusView();
    void takePhoto();
}
