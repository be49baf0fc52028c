/*
 * A text view that sets the typeface from FontHelper; the shorter constructors pass null
 * attributes and android.R.attr.textViewStyle to the three-argument one, which is the only place
 * the font is set.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sysania.fridaylock.utils.FontHelper;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context con) {
        this(con, null);
    }

    public CustomTextView(Context con, AttributeSet atts) {
        this(con, atts, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context con, AttributeSet atts, int defStyle) {
        super(con, atts, defStyle);
        setTypeface(FontHelper.getTypeface(getContext()));
    }
}
