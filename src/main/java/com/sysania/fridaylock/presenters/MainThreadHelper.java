/*
 * Gives subclasses package-private helpers that post tasks, with or without delay, to the main
 * thread through one static Handler on the main Looper, shared by all instances.
 */
package com.sysania.fridaylock.presenters;

import android.os.Handler;
import android.os.Looper;

import com.sysania.fridaylock.presenters2.BasePresenter;

/**
 * Posts tasks to the main thread.
 */
public class MainThreadHelper extends BasePresenter {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    void postOnMain(Runnable task) {
        mainHandler.post(task);
    }

    void postOnMainDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }
}
