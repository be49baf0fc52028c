/*
 * Response type with no fields: noErrors is always true and getError is always the empty string.
 */
package com.sysania.fridaylock.models;

/**
 * The lock and app-settings endpoints are judged by their HTTP status alone.
 */
public class LockUpdateResponse extends BaseModel {
    @Override
    public boolean noErrors() {
        return true;
    }

    @Override
    public String getError() {
        return "";
    }
}
