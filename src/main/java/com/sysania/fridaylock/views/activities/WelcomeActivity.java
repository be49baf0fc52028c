/*
 * Welcome activity that creates a WelcomePresenter once in onCreate and forwards resume, pause and
 * activity-result callbacks to it.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sysania.fridaylock.presenters.WelcomePresenter;

public class WelcomeActivity extends BaseActivity {
  private WelcomePresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new WelcomePresenter(this);
  }

  /**
   * Forwarding after the superclass call makes the presenter follow the activity's foreground
   * lifecycle.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (presenter != null) {
      presenter.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (presenter != null) {
      presenter.onPause();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (presenter != null) {
      presenter.onActivityResult(requestCode, resultCode, data);
    }
  }
}
