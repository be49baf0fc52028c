/*
 * Adapts the unlock view to FwProgressCallback: each value given to updateProgress is passed
 * unchanged to the view's setProgress, for both the wifi and upload transfers.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.models.FwProgressCallback;
import com.sysania.fridaylock.contracts.UnlockCallbacks;

final class ProgressCallbackAdapter implements FwProgressCallback {

    private final UnlockCallbacks view;

    private ProgressCallbackAdapter(UnlockCallbacks view){
        this.view = view;
    }

    static FwProgressCallback create(UnlockCallbacks view){
        return new ProgressCallbackAdapter(view);
    }

    @Override
    public void updateProgress(int progress) {
        view.setProgress(progress);
    }
}
