/*
 * Reads every non-directory entry of a ZIP file into a map from entry name to bytes, dropping the
 * part of the name up to the first '/'. Errors are swallowed. A failed entry keeps the bytes read
 * so far, and a failure opening or walking the file returns whatever was collected, which is empty
 * if nothing was.
 */
package com.sysania.fridaylock.utils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileReader {

    public static HashMap<String, byte[]> readZipEntries(String filename) {
        HashMap map = new HashMap();

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(filename))) {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    ArrayList<Byte> value = new ArrayList<>();

                    int b;
                    try {
                        while ((b = zis.read()) != -1) {
                            value.add((byte) (b & 255));
                        }
                        zis.closeEntry();
                    } catch (Exception e) {
                    }

                    byte[] valueByte = new byte[value.size()];
                    for (int i = 0; i < value.size(); ++i) {
                        valueByte[i] = value.get(i);
                    }

                    try {
                        // Cut off everything up to the first '/', like a folder name.
                        String prefix = entryName.substring(0, entryName.indexOf("/") + 1);
                        entryName = entryName.replace(prefix, "");
                    }
                    catch (Exception e) {
                    }

                    // An entry whose stripped name matches an earlier one overwrites it.
                    map.put(entryName, valueByte);
                }
            }
        } catch (Exception e) {

        }

        return map;
    }

}
