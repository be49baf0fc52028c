/*
 * Observable holder for one accessible lock's name, access-type text, numeric id and code. The
 * setters only store values and never call notifyChange, so bound views see changes only when
 * something else refreshes them. lockId stays 0 until it is set.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;

/**
 * One lock the user has access to, as listed on the profile screen.
 */
public class APModel extends BaseObservable {
    private String lockName;
    private String accessTypeStr;
    private int lockId;
    private String lockCode;

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getAccessTypeStr() {
        return accessTypeStr;
    }

    public void setAccessTypeStr(String accessTypeStr) {
        this.accessTypeStr = accessTypeStr;
    }

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getLockCode() {
        return lockCode;
    }

    public void setLockCode(String lockCode) {
        this.lockCode = lockCode;
    }
}
