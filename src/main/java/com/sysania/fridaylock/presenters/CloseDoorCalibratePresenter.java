/*
 * Close-door variant of the calibration screen: it reports the closing direction to the sender
 * and, once calibrated, pushes a HelpFragment carrying the same arguments onto the back stack.
 */
package com.sysania.fridaylock.presenters;

import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.fragments.HelpFragment;

public class CloseDoorCalibratePresenter extends CalibratePresenter {


    public CloseDoorCalibratePresenter(ScreenHost host, ViewGroup container) {
        super(host, container);
    }

    @Override
    protected void showCalibrationScreen() {
        if (getFragmentManager() != null) {
            HelpFragment helpFragment = new HelpFragment();
            helpFragment.setArguments(getArgs());
            // commitAllowingStateLoss does not throw if the host's state is already saved, which
            // can happen when this runs from the sender's posted callback.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, helpFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.close_door_manually;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_close_calibrate;
    }

    @Override
    protected boolean isClosing() {
        return true;
    }
}
