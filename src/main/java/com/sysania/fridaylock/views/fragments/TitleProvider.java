/*
 * Lets a page fragment supply its title as a string.
 */
package com.sysania.fridaylock.views.fragments;

public interface TitleProvider {
    String getTitle();
}
