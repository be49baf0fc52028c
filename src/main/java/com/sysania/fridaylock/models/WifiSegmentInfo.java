/*
 * Describes one firmware segment shown in an upload list. It holds the version, start address and
 * name parsed from a string array, plus size, SHA bytes and segment number, and tracks upload
 * progress from 0 to 100. setProgress clamps the value, marks the segment uploaded at 100 and
 * notifies observers. getBackgroundState turns the progress into the level of the second layer of
 * a two-layer drawable.
 */
package com.sysania.fridaylock.models;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;

public class WifiSegmentInfo extends ConvertModel {

    /**
     * Android drawable levels run from 0 to 10000, so multiplying a percentage by 100 fills the
     * clip layer in proportion: 37 becomes level 3700.
     */
    private static final int LEVEL_DIFF = 100;
    private int startAddress;
    private byte[] shaBytes;
    private int size;
    private transient boolean isUploaded;
    private transient int progress;

    /**
     * Field initializers run before the constructor body, so layerDrawable already exists when the
     * constructor calls setProgressLayer(0). App.getInstance() must be ready when a segment is
     * created.
     */
    private transient LayerDrawable layerDrawable = prepareLayerDrawable();

    private int version;
    private transient String name;
    private short segmentNumber;

    /**
     * Element 0 is unused; element 1 is a decimal version, element 2 a hex start address ("1A00"
     * gives 6656) and element 3 the name. Fewer than four elements or non-numeric text throws.
     */
    public WifiSegmentInfo(String[] info) {
        this.version = Integer.valueOf(info[1]);
        this.startAddress = Integer.parseInt(info[2], 16);
        this.name = info[3];
        setProgressLayer(0);
    }

    public byte[] getShaBytes() {
        return shaBytes;
    }

    public short getSegmentNumber() {
        return segmentNumber;
    }

    public void setSegmentNumber(short segmentNumber) {
        this.segmentNumber = segmentNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is clamped first, so the finished check and observers always see 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = checkBounds(progress);
        isUploaded = checkIsFinished();
        notifyChange();
    }

    private LayerDrawable prepareLayerDrawable() {
        Drawable[] drawables = new Drawable[]{
                App.getInstance().getResources().getDrawable(R.drawable.bg_fw_upload),
                App.getInstance().getResources().getDrawable(R.drawable.clip_source)
        };
        return new LayerDrawable(drawables);
    }

    /**
     * A check icon is returned only once progress has reached 100; otherwise the result is null.
     */
    public Drawable getStateDrawable() {
        int resId = 0;
        if(isUploaded){
            resId = R.drawable.ic_check;
        }
        return resId == 0 ? null : App.getInstance().getResources().getDrawable(resId);
    }

    private void setProgressLayer(int level) {
        layerDrawable.getDrawable(1).setLevel(level);
    }

    /**
     * The level is refreshed on every call, and the same LayerDrawable instance is returned each
     * time, updated to the current progress.
     */
    public Drawable getBackgroundState() {
        setProgressLayer(progress * LEVEL_DIFF);
        return layerDrawable;
    }

    public int getVersion() {
        return version;
    }

    public String getStringVersion() {
        return String.valueOf(version);
    }

    public int getStartAddress() {
        return startAddress;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return version+ " " + startAddress + " " + name;
    }

    private boolean checkIsFinished() {
        return progress == 100;
    }

    public void setSha(byte[] sha) {
        this.shaBytes = sha;
    }

    /**
     * Out-of-range values are pinned to the limits: -5 becomes 0 and 150 becomes 100.
     */
    private int checkBounds(int progress) {
        if (progress < 0) progress = 0;
        return progress > 100 ? 100 : progress;
    }

    public short getType() {
        return 4;
    }
}
