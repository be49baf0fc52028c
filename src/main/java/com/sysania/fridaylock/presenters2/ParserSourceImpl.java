/*
 * Wraps a LabelCallbacks view as the callback object WifiSegmentParser is built with; it only
 * stores the view, and create is the one way to make one.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.contracts.LabelCallbacks;
import com.sysania.fridaylock.utils.WifiSegmentParser;

final class ParserSourceImpl implements WifiSegmentParser.ParserCallback {
    private final LabelCallbacks view;

    private ParserSourceImpl(LabelCallbacks view) {
        this.view = view;
    }

    static WifiSegmentParser.ParserCallback create(LabelCallbacks view) {
        return new ParserSourceImpl(view);
    }
}
