/*
 * Reports progress as completed and total counts, the received bytes, or an error.
 */
package com.sysania.fridaylock.core.callbacks;

public interface DownloadCallback {

    void onProgress(long completed, long total);

    void onError(String error);

    void onData(byte[] data);
}
