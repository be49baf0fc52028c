/*
 * Lets the user pick weekdays plus a start and end time, then returns them to the calling
 * activity. Values come from the "recurring_days", "recurring_start" and "recurring_end" extras
 * when present, and from the current time otherwise. The same extra keys carry the result back
 * with RESULT_OK. The confirm control, endsText, is enabled only while at least one day is
 * selected.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.SchedulePickerBinding;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.widgets.CustomNumberPicker;

public class RecurringTimePickerPresenter extends BaseObservable {

  private final ScreenHost host;
  private final SchedulePickerBinding binding;

  public RecurringTimePickerPresenter(ScreenHost host) {
    this.host = host;
    binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_recurring_time_picker);
    binding.setSchedule(this);
    // The presence of the days extra decides the mode; the start and end extras are then read
    // without their own check.
    if (host.getHostActivity().getIntent().hasExtra("recurring_days")) {
      applyExtras();
    } else {
      setDefaults();
    }
    // Runs after initialisation so the confirm control matches the days already selected.
    updateSaveButton();
  }

  private void applyExtras() {
    String selectedDays = host.getHostActivity().getIntent().getStringExtra("recurring_days");
    if (!TextUtils.isEmpty(selectedDays))
      binding.daysLayout.setSelection(selectedDays);

    String start = host.getHostActivity().getIntent().getStringExtra("recurring_start");
    // Expects "HH:mm". The hour maps to picker index (hour + 23) % 24, so "00" becomes 23 and "09"
    // becomes 8.
    String[] startTime = start.split(":");
    int localStartHour = (Integer.valueOf(startTime[0]) + 24 - 1) % 24;
    int localStartMinute = Integer.valueOf(startTime[1]);


    String end = host.getHostActivity().getIntent().getStringExtra("recurring_end");
    String[] endTime = end.split(":");
    int localEndHour = (Integer.valueOf(endTime[0]) + 24 - 1) % 24;
    int localEndMinute = Integer.valueOf(endTime[1]);

    binding.startHourPicker.initValues(TimeOptions.hourArray, localStartHour);
    binding.endHourPicker.initValues(TimeOptions.hourArray, localEndHour);
    // Minutes map to 5-minute slots by integer division: 37 becomes slot 7, showing the 35-minute
    // entry.
    binding.startMinutePicker.initValues(TimeOptions.minuteArray, localStartMinute / 5);
    binding.endMinutePicker.initValues(TimeOptions.minuteArray, localEndMinute / 5);

    CustomNumberPicker.bindTimePickers(
        binding.startHourPicker, binding.endHourPicker,
        binding.startMinutePicker, binding.endMinutePicker);
  }


  /**
   * Start uses the current hour and minute slot. End uses the rounded slot, carrying into the next
   * hour at 12 or more. For example, at hour 10 with a rounded slot of 12, the start hour index is
   * 9 and the end is hour index 10 with minute index 0.
   */
  private void setDefaults() {
    int minuteSlot = TimeOptions.getRoundedMinuteSlot();
    binding.startHourPicker.initValues(TimeOptions.hourArray, (TimeOptions.getHourOfDay() + 24 - 1) % 24);
    binding.endHourPicker.initValues(TimeOptions.hourArray, (TimeOptions.getHourOfDay() + 24 - 1 + minuteSlot / 12) % 24);
    binding.startMinutePicker.initValues(TimeOptions.minuteArray, TimeOptions.getMinuteSlot());
    binding.endMinutePicker.initValues(TimeOptions.minuteArray, minuteSlot % 12);
  }


  public void onConfirmClicked(View v) {
    String startTime = buildStartTime();
    String endTime = buildEndTime();
    finishWithResult(binding.daysLayout.getSelection(), startTime, endTime);
  }

  /**
   * Picker indexes map back to labels through TimeOptions.hours and minutes, giving "hour:minute"
   * in the same form applyExtras reads.
   */
  private String buildEndTime() {
    return new StringBuilder()
        .append(TimeOptions.hours.get(binding.endHourPicker.getValue()))
        .append(":")
        .append(TimeOptions.minutes.get(binding.endMinutePicker.getValue()))
        .toString();
  }

  private String buildStartTime() {
    return new StringBuilder()
        .append(TimeOptions.hours.get(binding.startHourPicker.getValue()))
        .append(":")
        .append(TimeOptions.minutes.get(binding.startMinutePicker.getValue()))
        .toString();
  }

  private void finishWithResult(String selectedDays, String startTime, String endTime) {
    Intent data = new Intent();
    data.putExtra("recurring_start", startTime);
    data.putExtra("recurring_end", endTime);
    data.putExtra("recurring_days", selectedDays);
    host.getHostActivity().setResult(Activity.RESULT_OK, data);
    host.getHostActivity().finish();
  }

  /**
   * Each click flips the view's selection and then re-evaluates the confirm control.
   */
  public View.OnClickListener dayToggleListener() {
    return v -> {
      boolean selected = v.isSelected();
      if (selected)
        v.setSelected(false);
      else
        v.setSelected(true);
      updateSaveButton();
    };
  }

  /**
   * Disabling the control when no day is selected stops a schedule with no days being confirmed.
   */
  private void updateSaveButton() {
    if (!hasSelectedDay()) {
      binding.endsText.setSelected(false);
      binding.endsText.setEnabled(false);
    } else {
      binding.endsText.setSelected(true);
      binding.endsText.setEnabled(true);
    }
  }

  private boolean hasSelectedDay() {
    return binding.daysLayout.hasSelection();
  }

  public void onCancelClicked(View view) {
    if (host.getHostActivity() != null)
      host.getHostActivity().finish();
  }
}
