/*
 * Connects to a lock through a step command and reports when the lock is configured. The form's
 * isEnabled decides the start step. When enabled, the run starts at step 2 and completion ends the
 * flow. Otherwise it starts at step 4, and on completion a BasicLockCommand runs as a second stage
 * before the view is told.
 */
package com.sysania.fridaylock.presenters2;

import android.text.TextUtils;

import com.sysania.fridaylock.core.command.BasicLockCommand;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.StepCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.FormCallbacks;

public class LockConnectPresenter2 extends BasePresenter {

    private final FormCallbacks callbacks;

    private LockConnectPresenter2(FormCallbacks callbacks){
        this.callbacks = callbacks;
    }

    public static LockConnectPresenter2 create(FormCallbacks callbacks){
        return new LockConnectPresenter2(callbacks);
    }

    public void connectLock(final Lock lock){
        // An anonymous StepCommand subclass picks its start step when it executes, reading
        // isEnabled at that moment.
        post(() -> new StepCommand(lock, buildLockCallback(lock)) {

            @Override
            protected void execute() {
                if(callbacks.isEnabled()){
                    startAtStep2();
                }
                else{
                    startAtStep4();
                }
            }
        }.execute(false));
    }

    private ConnectionCallback buildLockCallback(final Lock lock){
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                // isEnabled is read again on completion, so a change between start and completion
                // takes the other branch.
                if(!callbacks.isEnabled()){
                    // Progress stays shown until the second command completes or fails.
                    post(() -> new BasicLockCommand(lock, buildPlainCallback()).execute(false));
                }
                else{
                    callbacks.hideProgress();
                    callbacks.onLockConfigured();
                }
            }

            @Override
            public void onError(String errorMessage) {
                callbacks.hideProgress();
                // An empty message hides progress and shows no error.
                if(!TextUtils.isEmpty(errorMessage)){
                    callbacks.showError(errorMessage);

                }
            }
        };
    }

    private ConnectionCallback buildPlainCallback(){
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                callbacks.hideProgress();
                callbacks.onLockConfigured();
            }

            @Override
            public void onError(String errorMessage) {
                callbacks.hideProgress();
                // As in the first stage, an empty message only hides progress.
                if(!TextUtils.isEmpty(errorMessage)){
                    callbacks.showError(errorMessage);
                }

            }
        };
    }
}
