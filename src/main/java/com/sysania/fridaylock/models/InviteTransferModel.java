/*
 * Holds the settings for an invite transfer: a list of codes, a list of contacts, and strings for
 * time zone, key type, notification, access type, a recurring schedule (days, start, end) and a
 * restricted window (start, end). Every field has a plain getter and setter with no checks or
 * conversion. Any string, including null, is kept as given, so the caller must supply whatever
 * format the consumer of this model expects.
 */
package com.sysania.fridaylock.models;

import java.util.List;

public class InviteTransferModel {
    /**
     * The list setters and getters store and return the same list object, not a copy. Edits made
     * later through a list passed in, or through a returned list, show up in this model.
     */
    private List<String> codes;
    private List<Contact> contacts;
    private String timeZone;
    private String keyType;
    private String notify;
    private String accessType;
    private String recurringDays;
    private String recurringStart;
    private String recurringEnd;
    private String restrictedEnd;
    private String restrictedStart;

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(String recurringDays) {
        this.recurringDays = recurringDays;
    }

    public String getRecurringStart() {
        return recurringStart;
    }

    public void setRecurringStart(String recurringStart) {
        this.recurringStart = recurringStart;
    }

    public String getRecurringEnd() {
        return recurringEnd;
    }

    public void setRecurringEnd(String recurringEnd) {
        this.recurringEnd = recurringEnd;
    }

    public String getRestrictedEnd() {
        return restrictedEnd;
    }

    public void setRestrictedEnd(String restrictedEnd) {
        this.restrictedEnd = restrictedEnd;
    }

    public String getRestrictedStart() {
        return restrictedStart;
    }

    public void setRestrictedStart(String restrictedStart) {
        this.restrictedStart = restrictedStart;
    }
}
