package com.sysania.fridaylock.models;

/**
 * The revoke endpoint's body is discarded, so this carries nothing.
 */
public class LogoutResponse extends ConvertModel {
}
