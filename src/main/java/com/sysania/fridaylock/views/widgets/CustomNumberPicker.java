package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.utils.TimeOptions;

import java.util.Calendar;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void bindDateTimePickers(CustomNumberPicker dp1, CustomNumberPicker dp2,
                                           CustomNumberPicker dp3, CustomNumberPicker dp4,
                                           CustomNumberPicker dp5, CustomNumberPicker dp6) {
        // The end minute is kept six slots after the start minute; once start minute + 30
        // reaches the next hour, the end hour moves one past the start hour.
        dp1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Values of dp1 below this are put back to their previous value.
            int maxDay = TimeOptions.getDayOfYear() - 1;
            int newVal2 = dp6.getValue() + 6;
            // Start minute plus 30, in 5-unit slots. For example, an entry of "35" gives 65 / 5 =
            // 13, which is 12 or more, so the end hour moves one past the start hour. An entry of
            // "25" gives 11, so it does not move. Entries must parse as integers or parseInt
            // throws.
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[dp6.getValue()]) + 30) / 5;
            if (dp1.getValue() < maxDay) {
                dp1.setValue(oldVal);
            } else if (dp2.getValue() < dp1.getValue()) {
                dp2.setValue(newVal);
                dp4.setValue(newVal2);
                if (minuteSlot >= 12)
                    dp3.setValue(dp5.getValue() + 1);
                else
                    dp3.setValue(dp5.getValue());
            }
        });

        // dp2 may never go below dp1; a move below it is undone.
        dp2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() < dp1.getValue()) {
                picker.setValue(oldVal);
            }
        });

        dp5.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int maxDay = TimeOptions.getDayOfYear() - 1;
            int newVal2 = dp6.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[dp6.getValue()]) + 30) / 5;
            // On the maxDay, an hour below TimeOptions.getHourOfDay() is set to getHourOfDay() -
            // 1.
            if (dp1.getValue() == maxDay && dp5.getValue() < TimeOptions.getHourOfDay()) {
                dp5.setValue(TimeOptions.getHourOfDay() - 1);
            } else if (dp5.getValue() == dp3.getValue()) {
                dp4.setValue(newVal2);
                if (minuteSlot >= 12)
                    dp3.setValue(dp5.getValue() + 1);
            } else if (dp5.getValue() > dp3.getValue()) {
                // NumberPicker.setValue does not fire the value-change listener, so these
                // corrections never chain into the other pickers' rules.
                dp3.setValue(newVal);
                dp4.setValue(newVal2);
            }
        });

        // dp3 must stay strictly above dp5; equal or lower values are undone.
        dp3.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() <= dp5.getValue()) {
                picker.setValue(oldVal);
            }
        });

        dp6.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int maxDay = TimeOptions.getDayOfYear() - 1;
            int newVal2 = dp6.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[dp6.getValue()]) + 30) / 5;

            // On the maxDay at hour getHourOfDay() - 1, a minute earlier than the current clock
            // minute is reset to TimeOptions.getMinuteSlot().
            if (dp1.getValue() == maxDay && dp5.getValue() == TimeOptions.getHourOfDay() - 1 && Integer.parseInt(TimeOptions.minuteArray[dp6.getValue()]) < Calendar.getInstance().get(Calendar.MINUTE)) {
                dp6.setValue(TimeOptions.getMinuteSlot());
            } else if (newVal > oldVal) {
                dp4.setValue(newVal2);
                if (minuteSlot >= 12) {
                    dp3.setValue(dp5.getValue() + 1);
                }
            }
        });

        dp4.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // While dp3 is less than two above dp5, dp4 can only move forward.
            if (dp3.getValue() - dp5.getValue() < 2) {
                if (newVal < oldVal) {
                    picker.setValue(oldVal);
                }
            }
        });
    }

    /**
     * Same rules as dp5, dp3, dp6 and dp4 above. Here dp1, dp2, dp3 and dp4 take those roles, and
     * there is no day check.
     */
    public static void bindTimePickers(CustomNumberPicker dp1, CustomNumberPicker dp2, CustomNumberPicker dp3, CustomNumberPicker dp4) {
        dp1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int newVal2 = dp3.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[dp3.getValue()]) + 30) / 5;
            if (dp1.getValue() < TimeOptions.getHourOfDay()) {
                dp1.setValue(TimeOptions.getHourOfDay() - 1);
            } else if (dp1.getValue() == dp2.getValue()) {
                dp4.setValue(newVal2);
                if (minuteSlot >= 12)
                    dp2.setValue(dp1.getValue() + 1);
            } else if (dp1.getValue() > dp2.getValue()) {
                dp2.setValue(newVal);
                dp4.setValue(newVal2);
            }
        });

        dp2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() <= dp1.getValue()) {
                picker.setValue(oldVal);
            }
        });

        dp3.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int newVal2 = dp3.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[dp3.getValue()]) + 30) / 5;

            if (dp1.getValue() == TimeOptions.getHourOfDay() - 1 && Integer.parseInt(TimeOptions.minuteArray[dp3.getValue()]) < Calendar.getInstance().get(Calendar.MINUTE)) {
                dp3.setValue(TimeOptions.getMinuteSlot());
            } else if (newVal > oldVal) {
                dp4.setValue(newVal2);
                if (minuteSlot >= 12) {
                    dp2.setValue(dp1.getValue() + 1);
                }
            }
        });

        dp4.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (dp2.getValue() - dp1.getValue() < 2) {
                if (newVal < oldVal) {
                    picker.setValue(oldVal);
                }
            }
        });
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleChildView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleChildView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleChildView(child);
    }

    /**
     * The picker's inner EditText is made non-focusable and non-clickable, so values can only be
     * scrolled, not typed.
     */
    private void styleChildView(View child) {
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            editText.setTextSize(20);
            editText.setTextColor(getResources().getColor(R.color.grey_text));
            child.setFocusable(false);
            child.setClickable(false);
            editText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The range 0..items.length - 1 gives every index a label. Returns this for chaining.
     */
    public CustomNumberPicker initValues(String[] items, int value) {
        setDisplayedValues(items);
        setMinValue(0);
        setMaxValue((items.length - 1));
        setValue(value);
        return this;
    }
}
