/*
 * Maps a list of shows from the "Shows" field. Unlike LoginResponse's show list, getShows returns
 * null when that field is absent.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.BasicShow;

import java.util.ArrayList;

public class ShowListResponse extends BaseResponse {

    public static final transient String SHOWS = "Shows";
    @SerializedName(SHOWS) private ArrayList<BasicShow> mShows;

    public static final transient String SHOW_COUNT = "ShowCount";
    @SerializedName(SHOW_COUNT) private int mShowsCount;

    public ArrayList<BasicShow> getShows() {
        return mShows;
    }
}
