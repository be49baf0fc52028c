/*
 * Marker interface adding nothing beyond ViewPager's page-change callbacks.
 */
package com.pelsarix;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
