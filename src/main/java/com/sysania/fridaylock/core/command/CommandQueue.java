/*
 * Runs lock commands one at a time and folds repeats into commands already waiting or running.
 * enqueue first offers a new command to an equal queued or running KeyedCommand through tryRun;
 * only if none accepts is it appended and runNext asked to start the head. A started command with
 * a non-zero timeout makes the queue busy and arms a daemon timer that fails it after three times
 * that timeout; busy is cleared only by that timer, resume() or clear(). When runNext finds
 * nothing waiting it drops the last command's callback, calls ConnectionManager's onStart() and
 * tells the listener the queue went idle.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.core.callbacks.ConnectionListener;
import com.sysania.fridaylock.utils.Logger;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandQueue extends ConcurrentLinkedQueue {
    private static final String TAG = "s";
    /**
     * The command taken off the queue and started; it is no longer counted by size() or isEmpty().
     */
    private LockCommand current;
    private boolean busy;
    private Timer timeoutTimer;
    private ConnectionListener listener;

    @Override
    public boolean add(Object o) {
        // Returns true when the command was merged into another one and false when it was
        // appended.
        return enqueue((LockCommand) o);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    private void updateBusy(LockCommand command) {
        // A zero timeout leaves the queue free, so the next enqueue starts another command at
        // once.
        busy = command.getTimeoutMillis() != 0;
        if (busy) {
            scheduleTimeout(command);
        }
    }

    public boolean enqueue(LockCommand command) {
        // Taken before the append so notifyFirst can tell the queue was empty.
        int size = size();

        boolean delayed = contains(command)
                && tryMergeWithQueued(command);
        if (!delayed) {
            delayed = tryMergeWithCurrent(command);
            if (!delayed) {
                super.add(command);
            } else {
                // Merged into the running command, so its failure timer restarts from now.
                cancelTimeout();
                scheduleTimeout(current);
            }
        }

        if (!delayed) {
            notifyFirst(size);
            runNext();
        }

        return delayed;
    }

    private boolean tryMergeWithCurrent(LockCommand command) {
        return command instanceof KeyedCommand && current != null && current.equals(command) && ((KeyedCommand) current).tryRun((KeyedCommand) command);
    }

    private boolean tryMergeWithQueued(LockCommand command) {
        boolean delayed = false;

        if (command instanceof KeyedCommand && size() != 0) {
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                LockCommand queuedCommand = (LockCommand) iterator.next();
                if (queuedCommand instanceof KeyedCommand && queuedCommand.equals(command)) {
                    delayed = ((KeyedCommand) queuedCommand).tryRun((KeyedCommand) command);
                    if (delayed) {
                        break;
                    }
                }
            }
        }

        return delayed;
    }

    private void notifyFirst(int sizeBeforeAdd) {
        if (sizeBeforeAdd == 0 && listener != null) {
            listener.onConnected();
        }
    }

    public boolean isIdle() {
        return isEmpty() && !busy;
    }

    private void runNext() {
        if (isEmpty() || busy) {
            Logger.logError(TAG, "QUEUE IS " + (isEmpty() ? "EMPTY" : "BUSY"));
            // Empty means current and its listener are cleared first, so that a link error no
            // longer reaches the finished command's caller, and listeners are told the queue went
            // idle; the link then drops after 11 s without traffic. When only busy, nothing changes.
            if (isEmpty()) {
                if (current != null) {
                    current.callback = null;
                }
                current = null;
                ConnectionManager.getInstance().onStart();
                notifyIdle();
            }
        } else {
            Logger.logError(TAG, "SIZE IS " + size());
            current = (LockCommand) poll();
            updateBusy(current);
            current.connectNow();
        }
    }

    private void notifyIdle() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            // A cancelled Timer drops all its tasks and cannot schedule again, hence the null so
            // that a new one is made.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    // Frees the queue and fails the command if it takes more than three times its timeout
    private void scheduleTimeout(LockCommand command) {
        if (timeoutTimer == null) {
            timeoutTimer = new Timer(true);
        }

        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and does not start the next command; that waits for a
                // later enqueue or resume().
                busy = false;
                command.onFailure(null);
            }
        }, command.getTimeoutMillis() * 3L);
    }

    public void resume() {
        busy = false;
        cancelTimeout();
        runNext();
    }

    @Override
    public void clear() {
        super.clear();
        if (current != null) {
            current.stop();
        }
        current = null;
        cancelTimeout();
        busy = false;
    }
}
