/*
 * Checks that a NumberPicker's right and left arrows raise and lower its value between the set
 * bounds, and that the right arrow is disabled at the maximum.
 */
package com.zenvonor.showlink.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvonor.showlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    @Test
    public void arrowsStepTheQuantityWithinItsBounds() {
        NumberPicker picker = new NumberPicker(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        picker.setMinValue(1);
        picker.setMaxValue(2);
        View plus = picker.findViewById(R.id.right_arrow);

        plus.performClick();
        // Runs pending main-looper work so the label shows the click's result before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) picker.findViewById(R.id.number)).getText().toString());
        // With a maximum of 2, one step from 1 reaches the bound, so the right arrow turns off.
        assertFalse(plus.isEnabled());

        picker.findViewById(R.id.left_arrow).performClick();
        assertEquals(1, picker.getValue());
    }
}
