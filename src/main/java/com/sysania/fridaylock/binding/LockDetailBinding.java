/*
 * Shows a lock's name and place name in two text views of a detail layout, and exposes the other
 * views as public fields for callers to set up. setLock, or a property change on the registered
 * lock that arrives through onFieldChange, sets dirty bit 0x1 and schedules a rebind;
 * invalidateAll sets 0x2. executeBindings reads and clears the flags. When either bit is set, it
 * reads both strings from the current lock and writes them, using null for both when no lock is
 * set.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LockDetailBinding extends ViewDataBinding {
    
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        // Views found by layout id take slots 3 to 7. The two bound text views sit in slots 1 and
        // 2 and the root in slot 0, which gives the eight slots passed to mapBindings.
        viewIds.put(R.id.img_back, 3);
        viewIds.put(R.id.text_next, 4);
        viewIds.put(R.id.text_calibrate, 5);
        viewIds.put(R.id.text_open_close_door, 6);
        viewIds.put(R.id.img_calibrate_open_close, 7);
    }
    
    private
    @Nullable
    Lock lock;
    
    public final
    @NonNull
    ImageView backImage;
    
    public final
    @NonNull
    ImageView calibrateImage;
    
    public final
    @NonNull
    CustomTextView calibrateText;
    
    public final
    @NonNull
    CustomTextView nameText;
    
    public final
    @NonNull
    CustomTextView nextText;
    
    public final
    @NonNull
    CustomTextView openCloseText;
    
    public final
    @NonNull
    CustomTextView placeText;
    
    private final
    @NonNull
    LinearLayout rootLayout;
    
    // 0x1: lock changed, 0x2: everything invalidated
    private long dirtyFlags = -1;
    
    public LockDetailBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        
        // One observed-field slot, id 0, holds the lock registration made in setLock.
        super(bindingComponent, root, 1);
        
        Object[] objects = mapBindings(bindingComponent, root, 8, includedLayouts, viewIds);
        
        backImage = (ImageView) objects[3];
        
        calibrateImage = (ImageView) objects[7];
        
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        
        calibrateText = (CustomTextView) objects[5];
        
        nameText = (CustomTextView) objects[2];
        nameText.setTag(null);
        
        nextText = (CustomTextView) objects[4];
        
        openCloseText = (CustomTextView) objects[6];
        
        placeText = (CustomTextView) objects[1];
        placeText.setTag(null);
        
        setRootTag(root);
        
        // Forces a first pass, so both texts are written (as null) even before any lock is set.
        invalidateAll();
    }
    
    public void invalidateAll() {
        
        synchronized (this) {
            
            dirtyFlags = 0x2;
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
            // The snapshot is taken and the field cleared together under the lock, so a setLock
            // during the pass re-marks the binding instead of being lost.
            this.dirtyFlags = 0;
        }
        
        Lock lock = this.lock;
        
        String lockName = null;
        String placeName = null;
        
        // Either bit needs fresh text. After a full invalidate with no lock, both strings stay
        // null and the views are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            
            if (lock != null) {
                
                lockName = lock.getName();
                placeName = lock.getPlaceName();
            }
        }
        
        if ((dirtyFlags & 0x3L) != 0) {
            
            // The binding adapter leaves a view alone when its text already matches, so rebinding
            // the same lock does not reset the views.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, lockName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.placeText, placeName);
        }
    }
    
    @Nullable
    public Lock getLock() {
        
        return lock;
    }
    
    public void setLock(@Nullable Lock lock) {
        
        // Registers the lock under local field id 0, replacing any earlier registration, so the
        // lock's property changes come back through onFieldChange.
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized (this) {
            
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        
        switch (localFieldId) {
            case 0:
                return onChangeLock((Lock) object, fieldId);
        }
        return false;
    }
    
    /**
     * Field id 0, a change reported for the whole lock, sets the lock bit and returns true to
     * request a rebind. Other field ids are ignored.
     */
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
}
