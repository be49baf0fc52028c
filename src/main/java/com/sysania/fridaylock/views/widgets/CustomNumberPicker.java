/*
 * A NumberPicker that styles its inner EditText as children are added, loads display strings with
 * initValues, and offers two static binders that chain value-change listeners across start and end
 * pickers. The listeners read and set one another's values: a start before the limits from
 * TimeOptions is put back, an end behind its start is pulled forward, and the end minute follows
 * the start minute six slots on. bindDateTimePickers also checks the day pickers, while
 * bindTimePickers applies its start-hour limit on any day. Each binder replaces any listeners
 * already on the pickers it is given.
 */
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

    public static void bindDateTimePickers(CustomNumberPicker startDate, CustomNumberPicker endDate,
                                           CustomNumberPicker endHour, CustomNumberPicker endMinute,
                                           CustomNumberPicker startHour, CustomNumberPicker startMinute) {
        // The end minute is kept six slots after the start minute; once start minute + 30
        // reaches the next hour, the end hour moves one past the start hour.
        startDate.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Values of startDate below this are put back to their previous value.
            int maxDay = TimeOptions.getDayOfYear() - 1;
            // Index arithmetic on slots, not minutes: start index 2 gives end index 8.
            int endMinuteIndex = startMinute.getValue() + 6;
            // Parses the displayed minute string of the chosen start slot; a non-numeric entry
            // throws NumberFormatException. "45" gives (45 + 30) / 5 = 15 and "25" gives 11, so
            // the value reaches 12 exactly when the start minute is 30 or more.
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) + 30) / 5;
            // Any start date below getDayOfYear() - 1 is put back to the value it had before this
            // change.
            if (startDate.getValue() < maxDay) {
                startDate.setValue(oldVal);
            } else if (endDate.getValue() < startDate.getValue()) {
                endDate.setValue(newVal);
                endMinute.setValue(endMinuteIndex);
                if (minuteSlot >= 12)
                    endHour.setValue(startHour.getValue() + 1);
                else
                    endHour.setValue(startHour.getValue());
            }
        });

        // endDate may never go below startDate; a move below it is undone.
        endDate.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() < startDate.getValue()) {
                picker.setValue(oldVal);
            }
        });

        startHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int maxDay = TimeOptions.getDayOfYear() - 1;
            int endMinuteIndex = startMinute.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) + 30) / 5;
            // On the day equal to maxDay, a start hour below getHourOfDay() is set to
            // getHourOfDay() - 1; on later days no hour is refused.
            if (startDate.getValue() == maxDay && startHour.getValue() < TimeOptions.getHourOfDay()) {
                startHour.setValue(TimeOptions.getHourOfDay() - 1);
            } else if (startHour.getValue() == endHour.getValue()) {
                endMinute.setValue(endMinuteIndex);
                if (minuteSlot >= 12)
                    endHour.setValue(startHour.getValue() + 1);
            } else if (startHour.getValue() > endHour.getValue()) {
                endHour.setValue(newVal);
                endMinute.setValue(endMinuteIndex);
            }
        });

        // endHour must stay strictly above startHour; equal or lower values are undone.
        endHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() <= startHour.getValue()) {
                picker.setValue(oldVal);
            }
        });

        startMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int maxDay = TimeOptions.getDayOfYear() - 1;
            int endMinuteIndex = startMinute.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) + 30) / 5;

            // The hour limit comes from TimeOptions, but the minute limit is read from the system
            // clock through Calendar.
            if (startDate.getValue() == maxDay && startHour.getValue() == TimeOptions.getHourOfDay() - 1 && Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) < Calendar.getInstance().get(Calendar.MINUTE)) {
                // A start minute in the past on the current hour is replaced by
                // TimeOptions.getMinuteSlot().
                startMinute.setValue(TimeOptions.getMinuteSlot());
            } else if (newVal > oldVal) {
                endMinute.setValue(endMinuteIndex);
                if (minuteSlot >= 12) {
                    endHour.setValue(startHour.getValue() + 1);
                }
            }
        });

        endMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // While endHour is less than two above startHour, endMinute can only move forward.
            if (endHour.getValue() - startHour.getValue() < 2) {
                if (newVal < oldVal) {
                    picker.setValue(oldVal);
                }
            }
        });
    }

    /**
     * Same rules as the start hour, end hour, start minute and end minute pickers above, without
     * the day check.
     */
    public static void bindTimePickers(CustomNumberPicker startHour, CustomNumberPicker endHour, CustomNumberPicker startMinute, CustomNumberPicker endMinute) {
        startHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int endMinuteIndex = startMinute.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) + 30) / 5;
            // With no day check, any start hour below getHourOfDay() is set to getHourOfDay() - 1.
            if (startHour.getValue() < TimeOptions.getHourOfDay()) {
                startHour.setValue(TimeOptions.getHourOfDay() - 1);
            } else if (startHour.getValue() == endHour.getValue()) {
                endMinute.setValue(endMinuteIndex);
                if (minuteSlot >= 12)
                    endHour.setValue(startHour.getValue() + 1);
            } else if (startHour.getValue() > endHour.getValue()) {
                endHour.setValue(newVal);
                endMinute.setValue(endMinuteIndex);
            }
        });

        endHour.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (picker.getValue() <= startHour.getValue()) {
                picker.setValue(oldVal);
            }
        });

        startMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int endMinuteIndex = startMinute.getValue() + 6;
            int minuteSlot = (Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) + 30) / 5;

            if (startHour.getValue() == TimeOptions.getHourOfDay() - 1 && Integer.parseInt(TimeOptions.minuteArray[startMinute.getValue()]) < Calendar.getInstance().get(Calendar.MINUTE)) {
                startMinute.setValue(TimeOptions.getMinuteSlot());
            } else if (newVal > oldVal) {
                endMinute.setValue(endMinuteIndex);
                if (minuteSlot >= 12) {
                    endHour.setValue(startHour.getValue() + 1);
                }
            }
        });

        endMinute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (endHour.getValue() - startHour.getValue() < 2) {
                if (newVal < oldVal) {
                    picker.setValue(oldVal);
                }
            }
        });
    }

    /**
     * Each addView overload styles the child after adding it, so any EditText child gets the same
     * look however it is added.
     */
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

    private void styleChildView(View child) {
        // Only EditText children are changed; other children keep their own style.
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            // TextView.setTextSize(float) takes the size in scaled pixels.
            editText.setTextSize(20);
            editText.setTextColor(getResources().getColor(R.color.grey_text));
            // Not focusable or clickable, so the value is chosen by scrolling the picker rather
            // than by typing.
            child.setFocusable(false);
            child.setClickable(false);
            editText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The value range becomes 0 to items.length - 1, so value is an index into items; three items
     * give 0 to 2. Returns this so calls can be chained after lookup.
     */
    public CustomNumberPicker initValues(String[] items, int value) {
        setDisplayedValues(items);
        setMinValue(0);
        setMaxValue((items.length - 1));
        setValue(value);
        return this;
    }
}
