/*
 * Holds shared date formats and the hour, minute and day choices for time pickers, plus helpers
 * that read the current day, hour and minute slot. The static block fills the lists once when the
 * class loads and copies hours, minutes and day names into arrays. init() does nothing, but
 * calling it forces that loading to happen. Day labels and day names are filled together in one
 * loop, so the same index refers to the same date in both.
 */
package com.sysania.fridaylock.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeOptions {

	// DATA VISUALISATION DATE FORMATS
	public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
	public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE d MMM yy", Locale.US);
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);

	// TIMESTAMP FORMAT with a literal "Z" suffix
	public static final SimpleDateFormat isoTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);

	// SCREEN INFORMATION
	public static final List<String> hours = new ArrayList<>();
	public static final List<String> minutes = new ArrayList<>();
	public static final List<String> dayLabels = new ArrayList<>();
	private static final List<String> dayNames = new ArrayList<>();

	// CONVENIENCE ARRAYS
	public static final String[] hourArray ;
	public static final String[] minuteArray ;
	public static final String[] dayNameArray ;

	static {
		// Must run before the array copies below, because they take their sizes from the filled
		// lists.
		TimeOptions.fillDayLabels(dayLabels, dayNames);
		TimeOptions.fillHours(hours);
		TimeOptions.fillMinutes(minutes);

		hourArray = new String[TimeOptions.hours.size()];
		TimeOptions.hours.toArray(hourArray);

		minuteArray = new String[TimeOptions.minutes.size()];
		TimeOptions.minutes.toArray(minuteArray);

		dayNameArray = new String[TimeOptions.dayNames.size()];
		TimeOptions.dayNames.toArray(dayNameArray);
	}

	public static void init() { }

	private static void fillDayLabels(List<String> dayLabels, List<String> dayNames) {
		Calendar today = Calendar.getInstance();
		Calendar nextYear = Calendar.getInstance();

		// Calendar is lenient, so day 0 of month 0 rolls back to December 31 of the previous year.
		// today therefore starts the day before January 1 of the current year, and nextYear lands
		// on December 31 of the year after. The loop adds a day before each entry, so the first
		// entry is January 1.
		nextYear.set(today.get(Calendar.YEAR) + 2, 0, 0);
		today.set(today.get(Calendar.YEAR), 0, 0);

		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE d MMM", Locale.US);
		while (today.before(nextYear)) {
			today.add(Calendar.DATE, 1);
			dayLabels.add(dayDateFormat.format(today.getTime()).trim());

			// Only the entry for the actual current date is named "Today", while its label keeps
			// the full date with the year.
			if (today.get(Calendar.DAY_OF_YEAR) == getDayOfYear() && today.get(Calendar.YEAR) == currentYear) {
				dayNames.add("Today");
			} else {
				dayNames.add(dayNameFormat.format(today.getTime()).trim());
			}
		}
	}

	private static void fillHours(List<String> timeSlots) {
		// Yields 24 entries, "01" to "23" followed by "00" for 24, so index 0 is one o'clock, not
		// midnight.
		for (int i = 1; i < 25; i++) {
			if (i < 10 && i != 24) {
				timeSlots.add("0" + String.valueOf(i));
			} else if (i == 24) {
				timeSlots.add("00");
			} else {
				timeSlots.add(String.valueOf(i));
			}
		}
	}

	private static void fillMinutes(List<String> timeSlots) {
		// Yields twelve entries: "00", "05", "10" and so on up to "55".
		for (int i = 0; i < 60; i += 5) {
			if (i == 5) {
				timeSlots.add("0" + String.valueOf(i));
			} else if (i == 0) {
				timeSlots.add("00");
			} else {
				timeSlots.add(String.valueOf(i));
			}
		}
	}

	// REAL TIME CALCULATION
	public static int getDayOfYear() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	public static int getHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteSlot() {
		// Gives an index into minuteArray; for example, minute 47 gives 9, which is "45".
		return Calendar.getInstance().get(Calendar.MINUTE) / 5;
	}

	public static int getRoundedMinuteSlot() {
		// Adds 30 minutes before dividing; for example, minute 10 gives 40 / 5 = 8.
		return (Calendar.getInstance().get(Calendar.MINUTE) + 30)/ 5;
	}
}
