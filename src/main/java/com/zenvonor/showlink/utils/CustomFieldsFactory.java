/*
 * Builds the view for one custom form field by inflating a layout chosen by field type and giving
 * its input view a fixed resource id chosen by field position.
 */
package com.zenvonor.showlink.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.CustomFieldRec;

public class CustomFieldsFactory {


    public static View getViewForCustomField(Context context, CustomFieldRec.CustomFieldRecType customFieldRecType, int fieldIndex, String fieldTitle) {
        try {
            // The layout is looked up by name from the type's enum ordinal, so ordinal 2 needs a
            // layout named custom_field_2, and reordering the enum changes which layout each type
            // gets. Any failure, including a missing layout or tag, returns null.
            int layoutId = context.getResources().getIdentifier("layout/custom_field_" + customFieldRecType.ordinal(), null, context.getPackageName());
            View fieldView = LayoutInflater.from(context).inflate(layoutId, null);
            TextView titleView = fieldView.findViewWithTag("custom_field_label");
            TextView textView = fieldView.findViewWithTag("custom_field_field");
            textView.setId(getIdForCustomView(fieldIndex));
            // In layouts without a label tag, the title is shown in the field itself.
            if (titleView != null) {
                titleView.setText(fieldTitle);
            }
            else {
                textView.setText(fieldTitle);
            }
            return fieldView;
        }
        catch (Exception ex){
            return null;
        }
    }

    public static final int[] CUSTOM_FIELDS_ID = new int[]
            {R.id.custom_field_1, R.id.custom_field_2, R.id.custom_field_3, R.id.custom_field_4, R.id.custom_field_5};
    /**
     * index is 1-based: 1 maps to custom_field_1 and 5 to custom_field_5. Index 0 or above 5
     * throws ArrayIndexOutOfBoundsException, which getViewForCustomField turns into a null view.
     */
    public static int getIdForCustomView(int index) { return CUSTOM_FIELDS_ID[index - 1]; }
}
