package com.sysania.fridaylock.models;

/** Interface that allows to provide firmware update progress. */
public interface FwProgressCallback {
  /**
   * Receives the current firmware update progress as a percentage.
   */
  void updateProgress(int percentage);
}
