package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.internal.MDButton;
import com.sysania.fridaylock.R;

import java.util.Calendar;

/**
 * Row of day buttons from days_layout. The selection lives in each child's selected state and is
 * read and written as slash-separated button labels.
 */
public class DaysLayout extends RelativeLayout {

    public DaysLayout(Context context) {
        this(context, null);
    }

    public DaysLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Set the same click listener on every day button
     */
    public static void setAllOnClickListeners(DaysLayout layout, View.OnClickListener listener) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setOnClickListener(listener);
        }
    }

    private void initView() {
        // inflate with this as root returns this, so setClickable applies to the DaysLayout. The
        // getChildAt calls assume the day buttons end up as its direct children.
        inflate(getContext(), R.layout.days_layout, this).setClickable(true);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. (d + 5) % 7 maps Monday to 0 and
        // Sunday to 6; for example, Wednesday is 4, giving 9 % 7 = 2. This needs seven children in
        // Monday-first order.
        int indexOfToday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7 - 2) % 7;//To properly adjust to the button's index, start with Monday
        getChildAt(indexOfToday).setSelected(true);
    }

    /**
     * Check if at least one widget is selected
     */
    public boolean hasSelection() {
        boolean selected = false;

        for (int i = 0; i < getChildCount(); i++) {
            selected = getChildAt(i).isSelected();
            if (selected) break;
        }

        return selected;
    }

    /**
     * Get slash separated values of the days selected
     */
    public String getSelection() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                if (builder.length() != 0) {
                    builder.append("/");
                }

                builder.append(((MDButton) getChildAt(i)).getText().toString());
            }
        }

        return builder.toString();
    }

    /**
     * Set all the days as selected that are specified by this
     * string - string must consist of the day labels shown on the
     * buttons separated by slashes
     */
    public void setSelection(String charSequence) {
        // Earlier selections are dropped first. Labels that match no button are ignored. When
        // labels repeat, only the first matching button is selected. A null argument throws.
        clearSelection();
        String[] days = charSequence.split("/");
        for (String day : days) {
            for (int i = 0; i < getChildCount(); i++) {
                MDButton button = (MDButton) getChildAt(i);
                if (button.getText().toString().equals(day)) {
                    button.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Clear all current selections
     */
    private void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
