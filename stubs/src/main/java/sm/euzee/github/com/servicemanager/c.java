package sm.euzee.github.com.servicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Stand-in for the euzee service manager (not served by Maven Central), written from the app's
 * calls: a(context, intent) runs a service, queued as work when it is a {@link a_2};
 * a(context, callback, shortAction) runs the callback.
 */
public class c {

    private static final int JOB_ID = 1000;

    public static void a(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            if (component != null && a_2.class.isAssignableFrom(Class.forName(component.getClassName()))) {
                JobIntentService.enqueueWork(context, component, JOB_ID, intent);
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }
        context.startService(intent);
    }

    public static void a(Context context, ServiceCallback callback, boolean isShortAction) {
        callback.run();
    }

    public interface ServiceCallback {
        void run();
    }
}
