/*
 * Supplies screen presenters with the host activity, fragment, context and fragment manager from
 * which they build views and transactions.
 */
package com.sysania.fridaylock.presenters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public interface ScreenHost {

    FragmentActivity getHostActivity();

    Fragment getFragment();

    Context getHostContext();

    FragmentManager getHostFragmentManager();

}
