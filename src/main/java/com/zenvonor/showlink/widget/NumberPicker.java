/*
 * A compact integer stepper view that inflates its own layout, shows the value between two arrows,
 * and lets the user step by one or type a number in a dialog fragment. Every change, whether from
 * code, arrows, XML or the dialog, goes through setValue, which enforces the min..max range and
 * notifies the listener. Each change ends in updateUI so the text and the arrows' enabled states
 * match the stored fields.
 */
package com.zenvonor.showlink.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.zenvonor.showlink.R;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NumberPicker extends LinearLayout implements NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
    @BindView(R.id.number)
    TextView mValueTxt;

    @BindView(R.id.left_arrow)
    View mLeftArrow;

    @BindView(R.id.right_arrow)
    View mRightArrow;

    /**
     * The full int range is the default, and showDialog reads either bound still at its default as
     * no limit.
     */
    private int mMaxValue = Integer.MAX_VALUE;

    private int mMinValue = Integer.MIN_VALUE;

    private int mValue = 0;

    private OnValueChangeListener mOnValueChangedListener;

    public NumberPicker(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


    /**
     * Runs before anything touches the bound views, since updateUI dereferences them.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.number_picker, this);
        ButterKnife.bind(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker, 0, 0);
        if (typedArray != null) {
            try {
                mValue = typedArray.getInteger(R.styleable.NumberPicker_value, mValue);
                mMinValue = typedArray.getInteger(R.styleable.NumberPicker_min, mMinValue);
                mMaxValue = typedArray.getInteger(R.styleable.NumberPicker_max, mMaxValue);
            } finally {
                typedArray.recycle();
            }
        }

        // The XML values are already in the fields and are re-applied through the setters so an
        // out-of-range value is clamped. For value=15, min=0, max=10: setValue(15) is a no-op,
        // setMinValue(0) only refreshes, and setMaxValue(10) clamps to 10. An XML min above max
        // makes setMinValue throw.
        setValue(mValue);
        setMinValue(mMinValue);
        setMaxValue(mMaxValue);
    }


    public int getMaxValue() {
        return mMaxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getValue() {
        return mValue;
    }

    public void setMaxValue(int maxValue) {
        // Equal bounds are allowed and pin the value to one number.
        if (maxValue < getMinValue()) {
            throw new IllegalArgumentException("Max value must be greater than min value.");
        }

        mMaxValue = maxValue;

        // Shrinking the range drags the value to the new edge, which also fires the listener.
        if (getValue() > getMaxValue()) {
            setValue(getMaxValue());
        } else {
            updateUI();
        }
    }

    public void setMinValue(int minValue) {
        if (minValue > getMaxValue()) {
            throw new IllegalArgumentException("Min value is greater than max value.");
        }

        mMinValue = minValue;

        if (getValue() < getMinValue()) {
            setValue(getMinValue());
        } else {
            updateUI();
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangedListener = listener;
    }

    public void setValue(int value) {
        // Out-of-range values are dropped silently rather than clamped, so a step past a bound
        // does nothing. The listener fires even when the value is unchanged, and it fires before
        // updateUI.
        if (getMinValue() <= value && value <= getMaxValue()) {
            int oldValue = mValue;
            mValue = value;
            if (mOnValueChangedListener != null) {
                mOnValueChangedListener.onValueChange(this, oldValue, value);
            }
            updateUI();
        }
    }

    private void updateUI() {
        mValueTxt.setText(String.valueOf(mValue));
        // Each arrow is disabled at its bound; at value == min the left arrow cannot be pressed.
        mLeftArrow.setEnabled(getValue() > getMinValue());
        mRightArrow.setEnabled(getValue() < getMaxValue());
    }

    @OnClick(R.id.left_arrow)
    protected void decreaseValue() {
        setValue(mValue - 1);
    }

    @OnClick(R.id.right_arrow)
    protected void increaseValue() {
        setValue(mValue + 1);
    }

    @OnClick({R.id.number, R.id.layout})
    protected void showDialog() {
        // This needs the view's context to be a FragmentActivity, or the cast fails.
        NumberPickerBuilder numberPickerBuilder = new NumberPickerBuilder()
                .setFragmentManager(((FragmentActivity) getContext()).getSupportFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment)
                .setCurrentNumber(mValue)
                .addNumberPickerDialogHandler(this);

        if (mMaxValue != Integer.MAX_VALUE) {
            numberPickerBuilder.setMaxNumber(BigDecimal.valueOf(mMaxValue));
        }

        if (mMinValue != Integer.MIN_VALUE) {
            numberPickerBuilder.setMinNumber(BigDecimal.valueOf(mMinValue));
        }

        numberPickerBuilder.show();
    }

    @Override
    public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative, BigDecimal fullNumber) {
        // Only the BigInteger part is used, narrowed by intValue to its low 32 bits. It still
        // passes setValue's range check, so a number outside min..max is discarded.
        setValue(number.intValue());
    }

    public interface OnValueChangeListener {
        /**
         * The returned boolean is never read by the picker.
         */
        boolean onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
