/*
 * Opens the lock through a LockOpenPresenter when the inherited open-door flow reaches its
 * calibration-screen step. If a fragment manager is available, it then confirms with a toast and
 * closes the activity.
 */
package com.sysania.fridaylock.presenters;

import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters2.LockOpenPresenter;
import com.sysania.fridaylock.utils.ToastUtils;

public class ConfigurationApplyPresenter extends OpenDoorCalibratePresenter {

  private final LockOpenPresenter lockOpenPresenter = new LockOpenPresenter();

  public ConfigurationApplyPresenter(ScreenHost host, ViewGroup container) {
    super(host, container);
  }

  @Override
  protected void showCalibrationScreen() {
    // The lock is opened before the fragment-manager check, so it opens even when no toast is
    // shown and the activity is left running.
    lockOpenPresenter.openLock(getLock());
    if (getFragmentManager() != null) {
      ToastUtils.showToastResId(getActivity(), R.string.configuration_applied);
      getActivity().finish();
    }
  }
}
