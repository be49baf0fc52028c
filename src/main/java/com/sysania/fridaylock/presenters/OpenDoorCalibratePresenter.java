/*
 * Open-door variant of the calibration screen: it reports the opening direction to the sender and,
 * once calibrated, resets navigation to a ChecklistFragment with the same arguments.
 */
package com.sysania.fridaylock.presenters;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.fragments.ChecklistFragment;

public class OpenDoorCalibratePresenter extends CalibratePresenter {

    public OpenDoorCalibratePresenter(ScreenHost host, ViewGroup container) {
        super(host, container);
    }

    @Override
    protected void showCalibrationScreen() {
        if (getFragmentManager() != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry,
            // and the replace below is not added to the stack, so back does not return to
            // calibration.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ChecklistFragment checklistFragment = new ChecklistFragment();
            checklistFragment.setArguments(getArgs());
            fragmentManager.beginTransaction().replace(android.R.id.content, checklistFragment).commit();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.open_door_manually;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_open_calibrate;
    }

    @Override
    protected boolean isClosing() {
        return false;
    }
}
