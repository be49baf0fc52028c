/*
 * Lets the user pick a start and end day, hour and minute for a restricted period and returns them
 * to the calling activity. Incoming "restricted_start" and "restricted_end" extras are parsed as
 * ISO timestamps and spread across six pickers. Any parsing failure, or missing extras, falls back
 * to the current day and time. On Done the pickers are turned back into day and time strings and
 * returned with RESULT_OK, together with whether the period is today only.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LoopScheduleBinding;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.widgets.CustomNumberPicker;

import java.text.ParseException;
import java.util.Date;

public class RestrictedTimePickerPresenter extends BaseObservable {

  private static final String TAG = "dz";
  private final ScreenHost host;
  private final LoopScheduleBinding binding;

  public RestrictedTimePickerPresenter(ScreenHost host) {
    this.host = host;
    binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_restricted_time_picker);
    binding.setModel(this);
    if (host.getHostActivity().getIntent().hasExtra("restricted_start")) {
      // Only the start extra is checked here; a missing end extra fails inside restoreFromExtras
      // and ends up in setDefaults.
      restoreFromExtras();
    } else {
      setDefaults();
    }
  }

  private void restoreFromExtras() {
    String start = null;
    String end = null;
    // Each ISO timestamp is reformatted with dateTimeFormat and later split on a space into a date
    // part and an "HH:mm" part.
    try {
      Date startDate = TimeOptions.isoTimestampFormat.parse(host.getHostActivity().getIntent().getStringExtra(
          "restricted_start"));
      start = TimeOptions.dateTimeFormat.format(startDate);
      Date endDate = TimeOptions.isoTimestampFormat.parse(host.getHostActivity().getIntent().getStringExtra(
          "restricted_end"));
      end = TimeOptions.dateTimeFormat.format(endDate);
    } catch (ParseException e) {
      Logger.logErrorException(TAG, "setUpFromExtras()", e);
    }

    // If either timestamp failed to parse, both are ignored and the defaults apply.
    if (start != null && end != null) {
      String[] startDateTime = start.split(" ");
      String[] endDateTime = end.split(" ");

      // Day picker indexes are day-of-year minus one, so today is the fallback when the date
      // cannot be mapped.
      int localStartDay = TimeOptions.getDayOfYear() - 1;
      int localEndDay = TimeOptions.getDayOfYear() - 1;
      try {
        // The date is reformatted into the label form used by dayLabels. indexOf returns -1 for a
        // date outside the list, which is handled below.
        localStartDay = TimeOptions.dayLabels.indexOf(TimeOptions.dayDateFormat.format(TimeOptions.shortDateFormat.parse(startDateTime[0])));
        localEndDay = TimeOptions.dayLabels.indexOf(TimeOptions.dayDateFormat.format(TimeOptions.shortDateFormat.parse(endDateTime[0])));
      } catch (ParseException e) {
        Logger.logErrorException(TAG, "setUpFromExtras()", e);
      }
      if (localStartDay < 0) localStartDay = TimeOptions.getDayOfYear() - 1;
      if (localEndDay < 0) localEndDay = TimeOptions.getDayOfYear() - 1;

      String[] startTime = startDateTime[1].split(":");
      // The hour shifts to picker index (hour + 23) % 24, and minutes become 5-minute slots,
      // matching the recurring picker. For example, "14:47" gives hour index 13 and minute slot 9.
      int localStartHour = (Integer.valueOf(startTime[0]) + 24 - 1) % 24;
      int localStartMinute = Integer.valueOf(startTime[1]);

      String[] endTime = endDateTime[1].split(":");
      int localEndHour = (Integer.valueOf(endTime[0]) + 24 - 1) % 24;
      int localEndMinute = Integer.valueOf(endTime[1]);

      binding.loopStartsDate.initValues(TimeOptions.dayNameArray, localStartDay);
      binding.loopEndsDate.initValues(TimeOptions.dayNameArray, localEndDay);
      binding.loopStartsHours.initValues(TimeOptions.hourArray, localStartHour);
      binding.loopEndsHours.initValues(TimeOptions.hourArray, localEndHour);
      binding.loopStartsMinutes.initValues(TimeOptions.minuteArray, localStartMinute / 5);
      binding.loopEndsMinutes.initValues(TimeOptions.minuteArray, localEndMinute / 5);

      // The six pickers are linked after their values are set, so the initial values exist before
      // the linking runs.
      CustomNumberPicker.bindDateTimePickers(
          binding.loopStartsDate, binding.loopEndsDate,
          binding.loopEndsHours, binding.loopEndsMinutes,
          binding.loopStartsHours, binding.loopStartsMinutes);
    } else {
      setDefaults();
    }
  }

  /**
   * Both days start at today. The end time rolls into the next hour when the rounded minute slot
   * reaches 12, the same rule the recurring picker uses.
   */
  private void setDefaults() {
    binding.loopStartsDate.initValues(TimeOptions.dayNameArray, TimeOptions.getDayOfYear() - 1);
    binding.loopEndsDate.initValues(TimeOptions.dayNameArray, TimeOptions.getDayOfYear() - 1);
    int minuteSlot = TimeOptions.getRoundedMinuteSlot();

    binding.loopStartsHours.initValues(TimeOptions.hourArray, (TimeOptions.getHourOfDay() + 24 - 1) % 24);
    binding.loopEndsHours.initValues(TimeOptions.hourArray, (TimeOptions.getHourOfDay() + 24 - 1 + minuteSlot / 12) % 24);
    binding.loopStartsMinutes.initValues(TimeOptions.minuteArray, TimeOptions.getMinuteSlot());
    binding.loopEndsMinutes.initValues(TimeOptions.minuteArray, minuteSlot % 12);

    CustomNumberPicker.bindDateTimePickers(
        binding.loopStartsDate, binding.loopEndsDate,
        binding.loopEndsHours, binding.loopEndsMinutes,
        binding.loopStartsHours, binding.loopStartsMinutes);
  }


  public void onDoneClicked(View v) {
    String startDateTime = null;
    String endDateTime = null;
    // If a day label cannot be parsed, the error is logged and any string not yet built stays
    // null. The result is still returned with RESULT_OK.
    try {
      startDateTime = buildStartTimeString();
      endDateTime = buildEndTimeString();
    } catch (ParseException e) {
      Logger.logErrorException(TAG, "onDoneButtonClick()", e);
    }
    finishWithResult(startDateTime, endDateTime);
  }

  public void onCancelClicked(View view) {
    if (host.getHostActivity() != null)
      host.getHostActivity().finish();
  }

  /**
   * Turns the selected day label back into a shortDateFormat date and appends hour and minute
   * labels. The result is not in the ISO form read on entry.
   */
  private String buildEndTimeString() throws ParseException {
    return new StringBuilder()
        .append(TimeOptions.shortDateFormat.format(TimeOptions.dayDateFormat.parse(TimeOptions.dayLabels.get(binding.loopEndsDate.getValue()))))
        .append(" ")
        .append(TimeOptions.hours.get(binding.loopEndsHours.getValue()))
        .append(":")
        .append(TimeOptions.minutes.get(binding.loopEndsMinutes.getValue()))
        .toString();
  }

  private String buildStartTimeString() throws ParseException {
    return new StringBuilder()
        .append(TimeOptions.shortDateFormat.format(TimeOptions.dayDateFormat.parse(TimeOptions.dayLabels.get(binding.loopStartsDate.getValue()))))
        .append(" ")
        .append(TimeOptions.hours.get(binding.loopStartsHours.getValue()))
        .append(":")
        .append(TimeOptions.minutes.get(binding.loopStartsMinutes.getValue()))
        .toString();
  }

  private void finishWithResult(String startDateTime, String endDateTime) {
    Intent data = new Intent();
    data.putExtra("restricted_start", startDateTime);
    data.putExtra("restricted_end", endDateTime);
    data.putExtra("restricted_today", isRestrictedToday());
    host.getHostActivity().setResult(Activity.RESULT_OK, data);
    host.getHostActivity().finish();
  }

  /**
   * True only when both day pickers hold the same index and that index is today's day-of-year
   * minus one. For example, on day 45 both pickers must be at index 44.
   */
  private boolean isRestrictedToday() {
    return binding.loopEndsDate.getValue() == binding.loopStartsDate.getValue()
        && TimeOptions.getDayOfYear() == binding.loopStartsDate.getValue() + 1;
  }
}
