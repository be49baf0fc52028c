/*
 * Wraps a LockSwitch in a Runnable that stops its thumb animation. LockSwitchViewModel posts it to
 * the main thread when the presenter reports onUpdateComplete.
 */
package com.sysania.fridaylock.presenters;

import com.sysania.fridaylock.views.widgets.LockSwitch;

final class LockSwitchRefresher implements Runnable {
    private final LockSwitch lockSwitch;

    private LockSwitchRefresher(LockSwitch lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    static Runnable create(LockSwitch lockSwitch) {
        return new LockSwitchRefresher(lockSwitch);
    }

    @Override
    public void run() {
        lockSwitch.stopAnimation();
    }
}
