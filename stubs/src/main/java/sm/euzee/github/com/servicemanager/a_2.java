package sm.euzee.github.com.servicemanager;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Stand-in for the euzee compat service: a JobIntentService whose subclasses handle the work.
 * Work queued by the service manager arrives as jobs; an intent that starts the service directly
 * (a PendingIntent.getService, as Play services sends geofence transitions) is handled as well,
 * on a worker thread, on every API level.
 */
public abstract class a_2 extends JobIntentService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every start runs on its own thread, so works may overlap, unlike JobIntentService.
            new Thread(() -> {
                onHandleWork(intent);
                stopSelf(startId);
            }).start();
        }
        return START_NOT_STICKY;
    }
}
