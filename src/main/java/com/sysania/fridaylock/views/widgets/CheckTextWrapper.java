/*
 * A check box with the app typeface and thin wrappers: two static setters take the view as first
 * argument and forward to it, and setChangeListener and isChecked2 forward to the inherited
 * methods.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.sysania.fridaylock.utils.FontHelper;

/**
 * A checkable row with its label, in the FontHelper typeface. Root of item_shared_lock.
 */
public class CheckTextWrapper extends AppCompatCheckBox {

    public static void setChecked(CheckTextWrapper view, boolean checked) {
        view.setChecked(checked);
    }

    public static void setText(CheckTextWrapper view, String text) {
        view.setText(text);
    }

    public CheckTextWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.getTypeface(getContext()));
    }

    /**
     * The check box holds a single listener of this kind, so each call replaces the previous one,
     * and null removes it.
     */
    public void setChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    public boolean isChecked2() {
        return isChecked();
    }
}
