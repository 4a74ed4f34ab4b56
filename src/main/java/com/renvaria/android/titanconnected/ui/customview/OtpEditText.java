package com.renvaria.android.titanconnected.ui.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The one-time code field: digits only, at most six of them, so what the screen reads from it is
 * the whole code and no more.
 */
public class OtpEditText extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    public OtpEditText(Context context) {
        this(context, null);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
