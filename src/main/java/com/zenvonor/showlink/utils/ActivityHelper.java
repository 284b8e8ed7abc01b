/*
 * Holds process-wide static state and small UI helpers. setContext stores an application Context,
 * and getApplicationContext returns it. Two dialog flags and a background flag are plain public
 * statics that other classes read and write. A tablet check reads a boolean resource. A list
 * routine sizes a ListView so that every adapter row fits.
 */
package com.zenvonor.showlink.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvonor.showlink.R;

public class ActivityHelper {
    public static boolean showFollowUpDialog;
    public static boolean showSalesPersonDialog;
    private static Context sContext;
    public static boolean onBackGround = false;

    public static Context getApplicationContext() {
        return sContext;
    }

    public static void setContext(Context applicationContext) {
        sContext = applicationContext;
    }

    /**
     * Returns false for a null context instead of throwing; otherwise the answer comes from the
     * R.bool.isTablet resource, which can differ by resource qualifiers.
     */
    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    /**** Method for Setting the Height of the ListView dynamically,
     **** scaling each item's measured height by the given factor ****/
    public static void setListViewHeightBasedOnChildren(ListView listView, float factor) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view and measured with no size limit, so
            // its natural wrapped height is used.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            // The compound assignment casts back to int on each row, so fractions drop per row: a
            // 101 px row at factor 1.5 adds 151, not 151.5.
            totalHeight += listItem.getMeasuredHeight() * factor;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three 100 px rows at factor 1
        // with a 2 px divider give 300 + 4 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    }
}
