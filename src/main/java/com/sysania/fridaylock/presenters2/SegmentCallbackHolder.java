/*
 * Provides one shared parser callback instance, with no state of its own, that the firmware file
 * loader hands to the segment parser.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.utils.WifiSegmentParser;

final class SegmentCallbackHolder implements WifiSegmentParser.ParserCallback {

    static final WifiSegmentParser.ParserCallback INSTANCE = new SegmentCallbackHolder();

    private SegmentCallbackHolder(){
    }
}
