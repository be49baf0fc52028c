/*
 * Replaces the inherited close-door calibration step with a LockFragment that fills the activity
 * content area. The fragment receives the presenter's arguments and goes on the back stack.
 */
package com.sysania.fridaylock.presenters;

import android.view.ViewGroup;

import com.sysania.fridaylock.views.fragments.LockFragment;

public class FragmentHostPresenter extends CloseDoorCalibratePresenter {


  public FragmentHostPresenter(ScreenHost host, ViewGroup container) {
    super(host, container);
  }

  @Override
  protected void showCalibrationScreen() {
    // Without a fragment manager the step does nothing at all.
    if (getFragmentManager() != null) {
      final LockFragment lockFragment = new LockFragment();
      lockFragment.setArguments(getArgs());
      // The transaction is added to the back stack, so Back returns to the previous content.
      // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
      // activity's state has been saved.
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, lockFragment)
          .addToBackStack(null).commitAllowingStateLoss();
    }
  }
}
