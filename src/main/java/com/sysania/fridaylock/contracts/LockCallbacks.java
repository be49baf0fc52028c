package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.Lock;

/**
 * Lock display hooks for name, count, code, the whole Lock, visibility, loading and enabled state.
 */
public interface LockCallbacks {

    void removeLock(Lock lock);

    void showLockName(String lockName);

    void showLockCount(int lockCount);

    void showLockCode(String lockCode);

    void showLock(Lock lock);

    void setLockVisible(boolean visible);

    void setLockLoading(boolean listLoading);

    void setLockEnabled(boolean enabled);

}
