package sm.euzee.github.com.servicemanager;

import android.support.v4.app.JobIntentService;

/**
 * Stand-in for the euzee compat service: a JobIntentService whose subclasses handle the work.
 */
public abstract class a_2 extends JobIntentService {
}
