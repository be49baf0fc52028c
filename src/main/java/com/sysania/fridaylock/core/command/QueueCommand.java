/*
 * Sends a list of payloads to the lock one per execute, using the flagged path for priority
 * commands and the plain path otherwise. Each type-37 reply calls execute again; for priority
 * commands it first parses the reply's config parameter into config. When the list is empty the
 * config is stored on the device and the command completes.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.ReadLockConfig;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

import java.util.LinkedList;
import java.util.Queue;

public class QueueCommand extends LockCommand {
    private final Queue<byte[]> queue;
    private final boolean isPriority;
    private ReadLockConfig config = new ReadLockConfig();

    public QueueCommand(Lock lockDevice, ConnectionCallback listener, Queue<byte[]> queue, boolean isPriority) {
        super(lockDevice, listener);
        // Kept as given and polled in place, so the caller's queue is emptied as payloads go out.
        this.queue = queue;
        this.isPriority = isPriority;
    }

    public QueueCommand(Lock lockDevice, ConnectionCallback listener, byte[] cmd, boolean isPriority) {
        super(lockDevice, listener);
        Queue<byte[]> queue = new LinkedList<>();
        queue.add(cmd);
        this.queue = queue;
        this.isPriority = isPriority;
    }

    public QueueCommand(Lock lockDevice, ConnectionCallback listener, Queue<byte[]> queue) {
        this(lockDevice, listener, queue, false);
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (isMessageType37(bundle)) {
            applyConfig(bundle);
        }
    }

    private void applyConfig(Bundle bundle) {
        if (isPriority) {
            config.parse(bundle.getInt("EXTRA_CONFIG_PARAM"), bundle.getByteArray("EXTRA_CONFIG_DATA"));
        }
        execute();
    }

    @Override
    protected void execute() {
        if (queue.size() > 0) {
            if (isPriority) {
                MessageDispatcher.sendFlaggedData(queue.poll());
            } else {
                MessageDispatcher.sendPlainData(queue.poll());
            }
        } else {
            // Non-priority runs store a ReadLockConfig that was never parsed.
            device.setLockConfig(config);
            complete();
        }
    }
}
