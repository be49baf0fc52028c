package com.sysania.fridaylock.utils.message.constants;

/**
 * Entries are looked up by ordinal in nameOf, so their order is part of the contract and new
 * entries must go where that index expects them.
 */
public enum StatusCode {
    // Success
    COMMAND_RESPONSE_SUCCESS(""),
    // Error: invalid signature
    COMMAND_RESPONSE_INVALID_SIGNATURE(""),
    // Error: privilege level exceeded for that command
    COMMAND_RESPONSE_EXCEEDS_PRIVILEGES(""),
    // Error: current state of lock does not allow requested operation
    COMMAND_RESPONSE_INVALID_STATE_FOR_COMMAND(""),
    // Error: message expired
    COMMAND_RESPONSE_MESSAGE_EXPIRED(""),
    // Error: message fragmentation error
    COMMAND_RESPONSE_FRAGMENT_ERROR(""),
    // Error: message envelope error
    COMMAND_RESPONSE_ENVELOPE_ERROR(""),
    // Error: command parameter invalid
    COMMAND_RESPONSE_INVALID_PARAMETER("Invalid code"),
    // Error: invalid sequence number
    COMMAND_RESPONSE_INVALID_SEQUENCE_NUMBER(""),
    // Error: internal failure
    COMMAND_RESPONSE_INTERNAL_FAILURE(""),
    // Error: challenge response was incorrect
    COMMAND_RESPONSE_CHALLENGE_NUMBER_INCORRECT(""),
    // Error: requires second level challenge
    COMMAND_RESPONSE_REQUIRES_CHALLENGE_V2(""),
    // Error: command protocol too old
    COMMAND_RESPONSE_MSG_OLD_PROTOCOL(""),
    // Error: too many key IDs
    COMMAND_RESPONSE_TOO_MANY_KEY_IDS(""),
    // Error: battery too low to perform the command
    COMMAND_RESPONSE_BATTERY_LOW("Battery too low"),
    // Error: possible unsafe operation, lock must be mounted
    COMMAND_RESPONSE_UNSAFE_OPERATION("Lock must be mounted"),
    // Error: lock not calibrated, cannot apply operation
    COMMAND_RESPONSE_NOT_CALIBRATED("Lock not calibrated"),
    /**
     * First event-report entry. Its ordinal is 17, because 17 command-response entries come before
     * it, and it must stay equal to EVENT_REPORT_SHIFT.
     */
    EVENT_REPORT_SUCCESS(""),
    // Status: timeout occurred during operation
    EVENT_REPORT_TIMEOUT("Internal error: Timeout. Please try again."),
    // Status: insufficient resources
    EVENT_REPORT_NO_RESOURCES(""),
    // Status: invalid parameter in command
    EVENT_REPORT_INVALID_PARAMETER(""),
    // Status: other internal failure
    EVENT_REPORT_INTERNAL_FAILURE(""),
    // Status: invalid state, cannot complete operation
    EVENT_REPORT_INVALID_STATE(""),
    // Status: lock mechanical jam
    EVENT_REPORT_JAMMED("Lock Jammed"),
    // Status: decryption failure
    DECRYPTION_FAILURE("");

    private static final String UNEXPECTED_CODE = "Unexpected code";
    /**
     * Equals the ordinal of EVENT_REPORT_SUCCESS. For example, event index 6 plus 17 gives 23,
     * which is EVENT_REPORT_JAMMED. Adding or removing a command-response entry means changing
     * this value.
     */
    public static final short EVENT_REPORT_SHIFT = 17;
    private final String value;

    StatusCode(String code) {
        value = code;
    }

    /**
     * The index must not be negative. Any index at or past the number of entries returns
     * UNEXPECTED_CODE instead of throwing.
     */
    public static String nameOf(short index) {
        return values().length > index ? values()[index].getValue() : UNEXPECTED_CODE;
    }

    public String getValue() {
        return value;
    }
}
