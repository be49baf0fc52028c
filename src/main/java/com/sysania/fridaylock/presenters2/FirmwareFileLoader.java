/*
 * Builds the wifi firmware image for a lock from the wifi.zip archive in the app's files
 * directory: every archive entry is read into memory, the config.txt entry is parsed into segment
 * descriptions, and the entries, segments and lock go to a WifiFwBuilder.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.utils.WifiFwBuilder;
import com.sysania.fridaylock.utils.WifiSegmentParser;
import com.sysania.fridaylock.utils.ZipFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class FirmwareFileLoader {

    static WifiFwBuilder loadWifiFirmware(Lock lock){
        String fwFilePath = App.getInstance().getFilesDir() + File.separator + "wifi.zip";
        HashMap<String, byte[]> zipEntries = ZipFileReader.readZipEntries(fwFilePath);
        ArrayList<WifiSegmentInfo> wifiSegments = new ArrayList<>();
        wifiSegments.clear();
        // If the archive has no config.txt entry, the map's get returns null and that null is what
        // the parser receives.
        wifiSegments.addAll(new WifiSegmentParser(SegmentCallbackHolder.INSTANCE).parse(zipEntries.get("config.txt")));
        return  new WifiFwBuilder(zipEntries, wifiSegments, lock);
    }
}
