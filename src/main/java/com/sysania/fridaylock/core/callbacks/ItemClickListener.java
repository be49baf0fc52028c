/*
 * Reports a tapped list item as its view plus its position.
 */
package com.sysania.fridaylock.core.callbacks;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View v, int pos);
}
