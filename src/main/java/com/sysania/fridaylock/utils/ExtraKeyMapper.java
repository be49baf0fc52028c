/*
 * Turns long extra key names into short display labels and passes any name it does not know
 * through untouched. One switch does the work: each case overwrites the parameter and breaks, and
 * the single return hands back either the replacement or the original string.
 */
package com.sysania.fridaylock.utils;

public class ExtraKeyMapper {

	/**
	 * Matching is exact and case-sensitive, so "EXTRA_STATUS" becomes "S", while "extra_status" or
	 * "EXTRA_UNKNOWN" comes back as given. A null argument throws NullPointerException, because a
	 * switch on a String calls hashCode on it.
	 */
	public static String abbreviateExtra(String extraName) {
		switch(extraName) {
			case "EXTRA_MESSAGE_TYPE":
				extraName = "TYPE";
				break;
			case "EXTRA_SEQUENCE":
				extraName = "SEQ";
				break;
			case "EXTRA_TIMESTAMP":
				extraName = "TIME";
				break;
			case "EXTRA_RESPONSE_TO":
				extraName = "TO";
				break;
			case "EXTRA_STATUS":
				extraName = "S";
				break;
			case "EXTRA_SOFT_DEVICE_VERSION":
				extraName = "SD";
				break;
			case "EXTRA_CONFIG_FLAG":
				extraName = "RW";
				break;
			case "EXTRA_CONFIG_PARAM":
				extraName = "PR";
				break;
			case "EXTRA_CONFIG_STR_VALUE":
				extraName = "STR_VAL";
				break;
			case "EXTRA_CONFIG_DATA":
				extraName = "DATA";
				break;
			case "EXTRA_BOOTLOADER_VERSION":
				extraName = "BL";
				break;
			case "EXTRA_HARDWARE_VERSION":
				extraName = "HW";
				break;
			case "EXTRA_APPLICATION_VERSION":
				extraName = "APP";
				break;
			// The WIFI_INFO group combines the prefixes Cur_, Fu_ and Pr_ with short suffixes,
			// which gives each of its nine keys its own label.
			case "EXTRA_WIFI_INFO_VERSION":
				extraName = "Cur_V";
				break;
			case "EXTRA_WIFI_INFO_CURRENT_NUM_SEG":
				extraName = "Cur_NS";
				break;
			case "EXTRA_WIFI_INFO_CURRENT_TOTAL":
				extraName = "Cur_T";
				break;
			case "EXTRA_WIFI_INFO_FUTURE_VERSION":
				extraName = "Fu_V";
				break;
			case "EXTRA_WIFI_INFO_FUTURE_NUM_SEG":
				extraName = "Fu_NS";
				break;
			case "EXTRA_WIFI_INFO_FUTURE_TOTAL":
				extraName = "Fu_T";
				break;
			case "EXTRA_WIFI_INFO_PROGRESS_SEG_NUM":
				extraName = "Pr_SN";
				break;
			case "EXTRA_WIFI_INFO_PROGRESS_SEG_DATA":
				extraName = "Pr_SD";
				break;
			case "EXTRA_WIFI_INFO_PROGRESS_STATUS":
				extraName = "Pr_S";
				break;
			// Some labels contain spaces or mixed case, such as "Last op" and "RESTART REASON", so
			// the results are suited to display rather than to use as keys.
			case "EXTRA_LOCK_STATE_CURRENT":
				extraName = "Current";
				break;
			case "EXTRA_LOCK_STATE_LAST_OP":
				extraName = "Last op";
				break;
			case "EXTRA_LOCK_STATE_NUM":
				extraName = "FSN";
				break;
			case "EXTRA_DEBUG_RESET_REASON":
				extraName = "RESTART REASON";
				break;
			case "EXTRA_DEBUG_CURRENT_TIME":
				extraName = "CUR TIME";
				break;
			case "EXTRA_DEBUG_RESET_TIME":
				extraName = "RESTART TIME";
				break;
			case "EXTRA_DEBUG_INITIALIZED":
				extraName = "INIT";
				break;
			case "EXTRA_DEBUG_REVS":
				extraName = "REVS";
				break;
			case "EXTRA_DEBUG_ANGLE":
				extraName = "ANGLE";
				break;
			case "EXTRA_DEBUG_GYRO":
				extraName = "GYRO";
				break;
			case "EXTRA_DEBUG_LOCKED_ANGLE":
				extraName = "L_ANGLE";
				break;
			case "EXTRA_DEBUG_UNLOCKED_ANGLE":
				extraName = "UL_ANGLE";
				break;
			case "EXTRA_DEBUG_CHANNEL":
				extraName = "CH";
				break;
			case "EXTRA_DEBUG_RSSI":
				extraName = "RSSI";
				break;
			case "EXTRA_DEBUG_SSID":
				extraName = "SSID";
				break;
			case "EXTRA_WIFI_STATUS":
				extraName = "ST";
				break;
			case "EXTRA_WIFI_SENT":
				extraName = "SENT";
				break;
			case "EXTRA_WIFI_RECEIVED":
				extraName = "REC";
				break;
		}

		// There is no default branch, so an unmatched name skips every assignment and reaches this
		// return unchanged.
		return extraName;
	}

}
