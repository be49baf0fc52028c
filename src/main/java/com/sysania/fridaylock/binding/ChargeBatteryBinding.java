/*
 * Holds a reference to the battery-charge image inside a linear root layout, with no bound
 * variables and no observed fields. The constructor maps the views once, then invalidateAll marks
 * the binding dirty and schedules a rebind. executeBindings only clears the dirty flag, because no
 * view value here is driven from data.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;

public class ChargeBatteryBinding extends ViewDataBinding {
    
    private static final IncludedLayouts includedLayouts = null;
    /**
     * Maps the layout id of the charge image to its slot in the array that mapBindings returns;
     * slot 0 is the root.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.charge_battery, 1);
    }
    
    public final
    @NonNull
    ImageView chargeBatteryImage;
    
    private final
    @NonNull
    LinearLayout rootLayout;
    
    /**
     * Starts at -1, with all bits set, so the binding reads as pending until the constructor's
     * invalidateAll replaces it with 0x1.
     */
    private long dirtyFlags = -1;
    
    public ChargeBatteryBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        
        // The 0 means no observed-field slots, so onFieldChange has no ids to handle.
        super(bindingComponent, root, 0);
        
        Object[] objects = mapBindings(bindingComponent, root, 2, includedLayouts, viewIds);
        
        chargeBatteryImage = (ImageView) objects[1];
        
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        
        setRootTag(root);
        
        invalidateAll();
    }
    
    public void invalidateAll() {
        
        synchronized (this) {
            
            dirtyFlags = 0x1;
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
            // The flags are read and reset under the lock, so a change flagged while a rebind runs
            // is kept for the next one.
            this.dirtyFlags = 0;
        }
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        
        switch (localFieldId) {
        }
        return false;
    }
}
