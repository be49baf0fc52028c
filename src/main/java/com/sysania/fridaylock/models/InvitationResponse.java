/*
 * Response whose noErrors is always true and whose getError is the empty string.
 */
package com.sysania.fridaylock.models;

/**
 * The invitations endpoint is judged by its HTTP status alone.
 */
public class InvitationResponse extends BaseModel {
    @Override
    public boolean noErrors() {
        return true;
    }

    @Override
    public String getError() {
        return "";
    }
}
