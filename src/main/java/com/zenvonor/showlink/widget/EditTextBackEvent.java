/*
 * An edit field that reports a released Back key to an optional listener before the input method
 * handles it, and opts out of autofill by reporting no autofill type. With no listener set, Back
 * is passed on unchanged.
 */
package com.zenvonor.showlink.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class EditTextBackEvent extends androidx.appcompat.widget.AppCompatEditText {
    public EditTextBackEvent(Context context) {
        super(context);
    }
    public EditTextBackEvent(Context context, AttributeSet attr) {
        super(context, attr);
    }
    public EditTextBackEvent(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Only this constructor also marks the view as not important for autofill, and only on API
        // 26 and up, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private EditTextEventListener mCallback;
    public interface EditTextEventListener {
        public void onBackEvent();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is matched, so one Back press notifies once, not on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mCallback != null) {
                mCallback.onBackEvent();
            }
        }
        // The callback runs first, then the event is dispatched on and that dispatch result is
        // returned.
        return super.dispatchKeyEvent(event);
    }

    public void setEditTextEventListener(EditTextEventListener listener) {
        mCallback = listener;
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
