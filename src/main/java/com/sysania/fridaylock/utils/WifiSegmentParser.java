/*
 * Parses CSV text describing firmware segments into WifiSegmentInfo objects, one per data row. The
 * bytes are read line by line in the platform default charset, and the first line is skipped as a
 * header. The remaining rows are handed to WifiSegmentInfo's constructor as raw string fields.
 */
package com.sysania.fridaylock.utils;

import com.sysania.fridaylock.models.WifiSegmentInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WifiSegmentParser {
    private static final String TAG = "ac";

    public interface ParserCallback {
    }

    private ParserCallback mapper;

    public WifiSegmentParser(ParserCallback mapper) {
        this.mapper = mapper;
    }

    public ArrayList<WifiSegmentInfo> parse(byte[] bytes) {
        InputStream stream = new ByteArrayInputStream(bytes);
        return parseStream(stream);
    }

    private ArrayList<WifiSegmentInfo> parseStream(InputStream instream) {
        BufferedReader br = new BufferedReader(new InputStreamReader(instream));
        String line;
        boolean isFirstLine = true;
        ArrayList<WifiSegmentInfo> segmentsList = new ArrayList<>();
        try {
            while ((line = br.readLine()) != null) {
                // The first line is the header row
                if (!isFirstLine) {
                    // Quotes are removed before splitting, so a comma inside a quoted field still
                    // splits it; split also drops trailing empty fields.
                    String[] tokens = line.replace("\"", "").split(",");
                    // Rows with fewer than four fields are skipped, such as a blank line, which
                    // yields one token.
                    if (!isInvalidRow(tokens)) {
                        WifiSegmentInfo segment = new WifiSegmentInfo(tokens);
                        segmentsList.add(segment);
                    }
                }
                isFirstLine = false;
            }
        }
        catch(IOException e){
            // A read error ends parsing, and the rows parsed so far are returned.
            Logger.logErrorException(TAG, "parseStream()", e);
        }
        finally{
            try{
                instream.close();
            }catch(IOException e){
                Logger.logErrorException(TAG, "parseStream()", e);
            }
        }
        return segmentsList;
    }

    private boolean isInvalidRow(String[] tokens) {
        return (null == tokens || tokens.length < 4);
    }
}
