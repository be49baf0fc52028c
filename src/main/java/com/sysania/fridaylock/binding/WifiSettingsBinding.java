/*
 * Binds a Wi-Fi settings layout to two optional objects. A Lock supplies the name and place name
 * for two text views, and an EnableWifiScreen handler receives clicks on an image (onBackClick)
 * and on a toggle text (onCloseClick). Each object has its own dirty bit, 0x1 for the lock and 0x2
 * for the handler. The bit is set by that object's setter or by a property change arriving through
 * onFieldChange, while invalidateAll sets 0x4. executeBindings takes and clears the flags and
 * refreshes only the views whose source bit or the full-invalidate bit is set, so a lock change
 * leaves the listeners alone and a handler change leaves the text alone.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.EnableWifiScreen;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class WifiSettingsBinding extends ViewDataBinding {
    
    private static final IncludedLayouts includedLayouts = null;
    /**
     * Views found by layout id fill slots 6 to 9. Slots 1 to 5 are views the constructor clears
     * the tags of, and slot 0 is the root, which gives the ten slots passed to mapBindings.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.switch_wifi, 6);
        viewIds.put(R.id.wifi_list, 7);
        viewIds.put(R.id.text_wifi, 8);
        viewIds.put(R.id.text_bt_only, 9);
    }
    
    private
    @Nullable
    Lock lock;
    
    public final
    @NonNull
    CustomTextView btOnlyText;
    
    public final
    @Nullable
    View wifiList;
    
    private
    @Nullable
    EnableWifiScreen wifiSettingsHandler;
    
    public final
    @Nullable
    View wifiSwitch;
    
    public final
    @NonNull
    CustomTextView nameText;
    
    public final
    @NonNull
    CustomTextView placeText;
    
    public final
    @NonNull
    CustomTextView wifiText;
    
    /**
     * Cached across rebinds and re-pointed at each new handler; the same holds for the toggle-text
     * listener below.
     */
    private BtClickListener btImageandroidViewViewOnClickListener;
    
    private final
    @NonNull
    LinearLayout rootLayout;
    
    private final
    @NonNull
    ImageView btImage;
    
    private WifiClickListener wifiToggleTextandroidViewViewOnClickListener;
    
    private final
    @NonNull
    CustomTextView wifiToggleText;
    
    private final
    @NonNull
    RelativeLayout rowLayout;
    
    // 0x1: lock changed, 0x2: settings handler changed, 0x4: everything invalidated
    private long dirtyFlags = -1;
    
    public WifiSettingsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        
        // Two observed-field slots: id 0 for the lock and id 1 for the handler, matching the ids
        // that the setters pass to updateRegistration.
        super(bindingComponent, root, 2);
        
        Object[] objects = mapBindings(bindingComponent, root, 10, includedLayouts, viewIds);
        
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        
        btImage = (ImageView) objects[1];
        btImage.setTag(null);
        
        wifiToggleText = (CustomTextView) objects[2];
        wifiToggleText.setTag(null);
        
        rowLayout = (RelativeLayout) objects[3];
        rowLayout.setTag(null);
        
        wifiSwitch = (View) objects[6];
        
        btOnlyText = (CustomTextView) objects[9];
        
        nameText = (CustomTextView) objects[5];
        nameText.setTag(null);
        
        placeText = (CustomTextView) objects[4];
        placeText.setTag(null);
        
        wifiText = (CustomTextView) objects[8];
        
        wifiList = (View) objects[7];
        
        setRootTag(root);
        
        // Sets only the full-invalidate bit, which both the text mask and the listener mask
        // include, so the first pass refreshes every bound view.
        invalidateAll();
    }
    
    public void invalidateAll() {
        
        synchronized (this) {
            
            dirtyFlags = 0x4;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        
        synchronized (this) {
            
            if (dirtyFlags != 0) {
                
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        
        long dirtyFlags;
        synchronized (this) {
            
            dirtyFlags = this.dirtyFlags;
            // Cleared together with the read, under the lock, so bits set by a setter during this
            // pass survive for the next one.
            this.dirtyFlags = 0;
        }
        
        Lock lock = this.lock;
        
        EnableWifiScreen wifiSettingsHandler = this.wifiSettingsHandler;
        
        String lockName = null;
        String placeName = null;
        BtClickListener btClickListener = null;
        WifiClickListener wifiClickListener = null;
        
        // 0x5 is the lock bit plus the full-invalidate bit. For example, setLock alone leaves the
        // flags at 0x1: 0x1 & 0x5 = 0x1 refreshes the text, while 0x1 & 0x6 = 0 skips the listener
        // blocks.
        if ((dirtyFlags & 0x5L) != 0) {
            
            if (lock != null) {
                
                lockName = lock.getName();
                placeName = lock.getPlaceName();
            }
        }
        
        // 0x6 is the handler bit plus the full-invalidate bit. setWifiSettingsHandler alone gives
        // 0x2, which passes here but not at the 0x5 checks.
        if ((dirtyFlags & 0x6L) != 0) {
            
            if (wifiSettingsHandler != null) {
                
                if (this.btImageandroidViewViewOnClickListener == null) {
                    
                    this.btImageandroidViewViewOnClickListener = new BtClickListener();
                }
                
                // For a non-null handler, setHandler returns the cached listener itself; for null
                // it would return null.
                btClickListener = this.btImageandroidViewViewOnClickListener.setHandler(wifiSettingsHandler);
                
                if (this.wifiToggleTextandroidViewViewOnClickListener == null) {
                    
                    this.wifiToggleTextandroidViewViewOnClickListener = new WifiClickListener();
                }
                
                wifiClickListener = this.wifiToggleTextandroidViewViewOnClickListener.setHandler(wifiSettingsHandler);
            }
        }
        
        // Also runs with a null handler, which removes both click listeners set by an earlier
        // rebind.
        if ((dirtyFlags & 0x6L) != 0) {
            
            this.btImage.setOnClickListener(btClickListener);
            this.wifiToggleText.setOnClickListener(wifiClickListener);
        }
        
        if ((dirtyFlags & 0x5L) != 0) {
            
            // With no lock set, both texts are written as null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, lockName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.placeText, placeName);
        }
    }
    
    public void setLock(@Nullable Lock lock) {
        
        // Local field id 0 routes the lock's property changes to onChangeLock through
        // onFieldChange; a new lock replaces the old registration.
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized (this) {
            
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    
    public void setWifiSettingsHandler(@Nullable EnableWifiScreen wifiSettingsHandler) {
        
        // Local field id 1 routes the handler's property changes to onChangeWifiSettingsHandler,
        // separately from the lock's id 0.
        updateRegistration(1, wifiSettingsHandler);
        this.wifiSettingsHandler = wifiSettingsHandler;
        synchronized (this) {
            
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        
        // Dispatches by the local field id that was given to updateRegistration. An unknown id
        // returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0:
                return onChangeLock((Lock) object, fieldId);
            case 1:
                return onChangeWifiSettingsHandler((EnableWifiScreen) object, fieldId);
        }
        return false;
    }
    
    private boolean onChangeLock(Lock lock, int fieldId) {
        
        switch (fieldId) {
            
            case 0: {
                
                synchronized (this) {
                    
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only field id 0, a change reported for the whole handler, sets the handler bit. The
     * listeners are then rebuilt on the next pass and the text is left alone.
     */
    private boolean onChangeWifiSettingsHandler(EnableWifiScreen wifiSettingsHandler, int fieldId) {
        
        switch (fieldId) {
            
            case 0: {
                
                synchronized (this) {
                    
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    
    public static class BtClickListener implements View.OnClickListener {
        
        private EnableWifiScreen value;
        
        /**
         * Returning null for a null handler lets executeBindings attach no listener instead of one
         * whose onClick would dereference null.
         */
        public BtClickListener setHandler(EnableWifiScreen value) {
            
            this.value = value;
            return (value) == null ? null : this;
        }
        
        @Override
        public void onClick(View arg0) {
            
            // A click on the image goes to the handler's back action along with the clicked view.
            this.value.onBackClick((arg0));
        }
    }
    
    public static class WifiClickListener implements View.OnClickListener {
        
        private EnableWifiScreen value;
        
        public WifiClickListener setHandler(EnableWifiScreen value) {
            
            this.value = value;
            return (value) == null ? null : this;
        }
        
        @Override
        public void onClick(View arg0) {
            
            // A click on the toggle text goes to the handler's close action along with the clicked
            // view.
            this.value.onCloseClick((arg0));
        }
    }
}
