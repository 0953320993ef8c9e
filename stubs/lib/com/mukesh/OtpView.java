// Stand-in for the OtpView widget (the com.mukesh OtpView library is not served here): a digits-only
// EditText that holds at most itemCount digits, spreads them over itemCount boxes' width and calls
// the completion listener once that many digits are typed.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private static final int DEFAULT_ITEM_COUNT = 6;

    private int itemCount;
    private int itemWidth;
    private int itemSpacing;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemWidth = Math.round(48 * density);
        itemSpacing = Math.round(8 * density);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setItemCount(DEFAULT_ITEM_COUNT);
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        if (getText() != null && getText().length() > count) {
            setText(getText().subSequence(0, count));
        }
        updateLayout();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        updateLayout();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        updateLayout();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    /** Makes the field as wide as the boxes and spaces the digits one box apart. */
    private void updateLayout() {
        setMinWidth(itemCount * itemWidth + Math.max(0, itemCount - 1) * itemSpacing);
        float textSize = getTextSize();
        if (textSize > 0) {
            // A digit is about 0.55 em wide, so the rest of each box pitch becomes letter spacing.
            setLetterSpacing(Math.max(0f, (itemWidth + itemSpacing) / textSize - 0.55f));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the text before the listener exists, so it is checked here.
        if (completionListener != null && itemCount > 0 && text.length() == itemCount) {
            completionListener.onOtpCompleted(text.toString());
        }
    }
}
