/*
 * Base activity that lets an activity serve as the ScreenHost handed to presenters. It exposes
 * itself as the host activity and context, and supplies its support fragment manager.
 */
package com.sysania.fridaylock.views.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.presenters.ScreenHost;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements ScreenHost {
    @Override
    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Null marks an activity host that has no owning fragment, unlike BaseFragment, which returns
     * itself.
     */
    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public Context getHostContext() {
        return this;
    }
}
