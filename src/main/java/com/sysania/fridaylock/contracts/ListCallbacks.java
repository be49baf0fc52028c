package com.sysania.fridaylock.contracts;

/**
 * List hooks. onFilter receives the filter text, and onEmpty signals that there are no entries.
 */
public interface ListCallbacks {

    void onLoad();

    void onFilter(String filter);

    void onClear();

    void onEmpty();

}
