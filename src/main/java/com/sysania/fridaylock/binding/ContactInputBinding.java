/*
 * Binds a contact input layout to an optional ContactsListScreen handler and wires two action
 * texts to its onBackClick and onInviteClick. setContactHandler, or a property change on the
 * registered handler that arrives through onFieldChange, sets dirty bit 0x1 and schedules a
 * rebind; invalidateAll sets 0x2. executeBindings takes and clears the flags under the lock. When
 * either bit is set, it points two cached listener objects at the current handler and attaches
 * them. With no handler, both texts get a null listener.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.ContactsListScreen;
import com.sysania.fridaylock.views.widgets.ChipEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class ContactInputBinding extends ViewDataBinding {
    
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        // Views that are found by layout id fill slots 3 to 6. Slots 1 and 2 hold the two action
        // texts and slot 0 the root, which gives the seven slots passed to mapBindings.
        viewIds.put(R.id.layout_input, 3);
        viewIds.put(R.id.text_to, 4);
        viewIds.put(R.id.chipsEditText, 5);
        viewIds.put(R.id.recycler_contact_list, 6);
    }
    
    private
    @Nullable
    ContactsListScreen contactHandler;
    
    public final
    @NonNull
    ChipEditText chipsEditText;
    
    public final
    @NonNull
    LinearLayout inputLayout;
    
    public final
    @NonNull
    RecyclerView contactList;
    
    public final
    @NonNull
    CustomTextView secondActionText;
    
    public final
    @NonNull
    CustomTextView toText;
    
    private final
    @NonNull
    LinearLayout rootLayout;
    
    private final
    @NonNull
    CustomTextView firstActionText;
    
    /**
     * Created once and cached across rebinds; later handlers are swapped into the same object
     * instead of creating a new listener.
     */
    private SecondClickListener secondActionTextandroidViewViewOnClickListener;
    
    private FirstClickListener firstActionTextandroidViewViewOnClickListener;
    
    // 0x1: contact handler changed, 0x2: everything invalidated
    private long dirtyFlags = -1;
    
    public ContactInputBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        
        // The 1 reserves one observed-field slot, id 0, which setContactHandler registers the
        // handler under.
        super(bindingComponent, root, 1);
        
        Object[] objects = mapBindings(bindingComponent, root, 7, includedLayouts, viewIds);
        
        chipsEditText = (ChipEditText) objects[5];
        
        inputLayout = (LinearLayout) objects[3];
        
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        
        firstActionText = (CustomTextView) objects[1];
        firstActionText.setTag(null);
        
        contactList = (RecyclerView) objects[6];
        
        secondActionText = (CustomTextView) objects[2];
        secondActionText.setTag(null);
        
        toText = (CustomTextView) objects[4];
        
        setRootTag(root);
        
        // Ensures the first rebind attaches the listeners even if no handler is ever set.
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
            // Taking and clearing the flags in one locked step keeps a concurrent setter's bit for
            // the next pass.
            this.dirtyFlags = 0;
        }
        
        ContactsListScreen contactHandler = this.contactHandler;
        
        SecondClickListener secondClickListener = null;
        FirstClickListener firstClickListener = null;
        
        // Bit 0x1 (handler changed) and bit 0x2 (full invalidate) both need new listeners. For
        // example, construction followed by setContactHandler(null) leaves the flags at 0x3. The
        // handler is null, so both texts get null listeners.
        if ((dirtyFlags & 0x3L) != 0) {
            
            if (contactHandler != null) {
                
                if (this.secondActionTextandroidViewViewOnClickListener == null) {
                    
                    this.secondActionTextandroidViewViewOnClickListener = new SecondClickListener();
                }
                
                // For a non-null handler, setHandler returns the listener itself, so the same
                // object is attached again with its target swapped.
                secondClickListener = this.secondActionTextandroidViewViewOnClickListener.setHandler(contactHandler);
                
                if (this.firstActionTextandroidViewViewOnClickListener == null) {
                    
                    this.firstActionTextandroidViewViewOnClickListener = new FirstClickListener();
                }
                
                firstClickListener = this.firstActionTextandroidViewViewOnClickListener.setHandler(contactHandler);
            }
        }
        
        if ((dirtyFlags & 0x3L) != 0) {
            
            // Runs even when the handler is null, which detaches listeners set by an earlier
            // rebind.
            this.firstActionText.setOnClickListener(firstClickListener);
            this.secondActionText.setOnClickListener(secondClickListener);
        }
    }
    
    public void setContactHandler(@Nullable ContactsListScreen contactHandler) {
        
        // Registers the handler under local field id 0 so its property changes reach
        // onFieldChange, replacing any earlier registration for that id.
        updateRegistration(0, contactHandler);
        this.contactHandler = contactHandler;
        synchronized (this) {
            
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        // Schedules executeBindings rather than running it now, so several setter calls can fold
        // into one rebind.
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        
        switch (localFieldId) {
            case 0:
                return onChangeContactHandler((ContactsListScreen) object, fieldId);
        }
        return false;
    }
    
    /**
     * Only field id 0, a change reported for the whole object, marks the handler dirty. Any other
     * field id returns false and triggers no rebind.
     */
    private boolean onChangeContactHandler(ContactsListScreen contactHandler, int fieldId) {
        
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
    
    public static class FirstClickListener implements View.OnClickListener {
        
        private ContactsListScreen value;
        
        /**
         * Returns null for a null handler, so the view gets no listener instead of one whose
         * onClick would dereference null.
         */
        public FirstClickListener setHandler(ContactsListScreen value) {
            
            this.value = value;
            return (value) == null ? null : this;
        }
        
        @Override
        public void onClick(View arg0) {
            
            this.value.onBackClick((arg0));
        }
    }
    
    public static class SecondClickListener implements View.OnClickListener {
        
        private ContactsListScreen value;
        
        public SecondClickListener setHandler(ContactsListScreen value) {
            
            this.value = value;
            return (value) == null ? null : this;
        }
        
        @Override
        public void onClick(View arg0) {
            
            // Passes the clicked view through to the handler's invite action.
            this.value.onInviteClick((arg0));
        }
    }
}
