/*
 * Wraps an edit field and a clear button, inflated from one layout, in a relative layout. The
 * clear button is visible only while the field holds text, and clicking it empties the field
 * unless the field is disabled. Text, enabled state, focus mode and window token calls are passed
 * to the inner field, so callers treat the wrapper as the field.
 */
package com.zenvonor.showlink.widget;

import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenvonor.showlink.R;

public class ClearableEditText extends RelativeLayout {

    @BindView(R.id.clearable_button_clear)
    Button mBtnClear;

    @BindView(R.id.clearable_edit)
    EditText mEditText;

    public ClearableEditText(Context context) {
        super(context);
        initViews();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.edit_text_with_x, this, true);
        ButterKnife.bind(this);
        // The button starts hidden because no text-change callback has fired yet; INVISIBLE keeps
        // its layout space, so the field does not shift when the button appears.
        mBtnClear.setVisibility(INVISIBLE);
    }

    @OnClick(R.id.clearable_button_clear)
    protected void clearText() {
        // First check if it's enabled so that we don't clear text when it's disabled
        if (mEditText.isEnabled()){
            mEditText.setText("");
        }
    }

    @OnTextChanged(R.id.clearable_edit)
    protected void showHideClearButton(CharSequence s) {
        // Runs on every text change. For example, typing "a" shows the button, and clearing to ""
        // hides it, including when clearText empties the field.
        mBtnClear.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public Editable getText(){
        return mEditText.getText();
    }

    public void setText(CharSequence text){
        mEditText.setText(text);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable){
        // Only the inner field's focus mode changes; super is not called, so the wrapper's own
        // setting stays as it was.
        mEditText.setFocusableInTouchMode(focusable);
    }

    @Override
    public void setEnabled(boolean enabled){
        // Both the wrapper and the inner field are updated, so the isEnabled check in clearText
        // follows this call.
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    public IBinder getTextWindowToken(){
        return mEditText.getWindowToken();
    }
}
