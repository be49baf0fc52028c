/*
 * Binds the lock edit form to a Lock and a LockNameViewModel. The lock's name and place name fill
 * two edit fields, and the presenter supplies the save and cancel click handlers. Setters and
 * observed changes OR bits into a shared mask, and executeBindings takes and clears it, then
 * updates only the views whose bits are set. The bits are 0x1 for the whole lock, 0x2 for the
 * presenter, 0x4 and 0x8 for single lock fields and 0x10 for a full refresh.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.LockNameViewModel;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LockEditBinding extends ViewDataBinding {

    /**
     * With no includes and no id-only views, every slot that mapBindings fills comes from a tagged
     * view.
     */
    @Nullable
    private static final IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray sparseViews = null;

    @NonNull
    public final CustomEditText nameInput;

    @NonNull
    public final CustomEditText placeNameInput;

    @NonNull
    public final CustomTextView saveButton;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final CustomTextView titleText;

    /**
     * Observed in slot 0, so a change raised by the lock reaches onChangeLock.
     */
    @Nullable
    private Lock lock;

    @Nullable
    private LockNameViewModel presenter;
    /**
     * Created on first need and re-bound on each pass to the current presenter.
     */
    private SaveClickListener saveClickListener;
    private CancelClickListener cancelClickListener;

    /**
     * All bits are set until the constructor's invalidateAll replaces the mask with 0x10.
     */
    private long dirtyFlags = -1L;

    public LockEditBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        // Five slots: 0 is the root, 1 the title, 2 the save button, 3 the place name input and 4
        // the name input.
        final Object[] views = mapBindings(bindingComponent, root, 5, includes, sparseViews);
        this.nameInput = (CustomEditText) views[4];
        this.nameInput.setTag(null);
        this.placeNameInput = (CustomEditText) views[3];
        this.placeNameInput.setTag(null);
        this.rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        this.titleText = (CustomTextView) views[1];
        this.titleText.setTag(null);
        this.saveButton = (CustomTextView) views[2];
        this.saveButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x10 lies inside every mask tested in executeBindings (0x1d, 0x15, 0x19 and 0x12),
            // so the next pass rewrites all views.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variables can only be set through setLock and setPresenter.
        return false;
    }

    public void setLock(@Nullable Lock lock) {
        // Switches observer slot 0 to the new lock; passing null stops observing.
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized(this) {
            // 0x1 refreshes both text fields, because it lies in both 0x15 and 0x19.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPresenter(@Nullable LockNameViewModel presenter) {
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLock((Lock) object, fieldId);
            case 1:
                return onChangePresenter((LockNameViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLock(Lock Lock, int fieldId) {
        // Field id 0 marks the whole lock, so both fields are read again.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(LockNameViewModel Presenter, int fieldId) {
        // Other presenter field ids are ignored and request no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared under the lock, so bits set during this pass start a new pass
            // rather than vanish.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String lockPlaceName = null;
        Lock lock = this.lock;
        String lockName = null;
        LockNameViewModel presenter = this.presenter;
        SaveClickListener presenterSaveAndroidViewViewOnClickListener = null;
        CancelClickListener presenterCancelAndroidViewViewOnClickListener = null;

        // 0x1d is the union of 0x1, 0x4, 0x8 and 0x10; the two inner tests then split the work per
        // field.
        if ((dirtyFlags & 0x1dL) != 0) {



                if ((dirtyFlags & 0x15L) != 0) {
                    // read lock.placeName
                    if (lock != null) {
                    // Stays null if the lock is null, so the field is then set to null text.
                    lockPlaceName = lock.getPlaceName();
                }
            }
                if ((dirtyFlags & 0x19L) != 0) {
                    // read lock.name
                    if (lock != null) {
                    lockName = lock.getName();
                }
            }
        }
        // Passes for the presenter bit 0x2 or the full-refresh bit 0x10.
        if ((dirtyFlags & 0x12L) != 0) {

                if (presenter != null) {
                    // read presenter::save
                    if (saveClickListener == null) {
                        saveClickListener = new SaveClickListener();
                        presenterSaveAndroidViewViewOnClickListener = saveClickListener;
                    } else {
                        presenterSaveAndroidViewViewOnClickListener = saveClickListener;
                    }
                    // The result is non-null here because presenter was checked above.
                    presenterSaveAndroidViewViewOnClickListener = presenterSaveAndroidViewViewOnClickListener.bind(presenter);
                    // read presenter::cancel
                    if (cancelClickListener == null) {
                        cancelClickListener = new CancelClickListener();
                        presenterCancelAndroidViewViewOnClickListener = cancelClickListener;
                    } else {
                        presenterCancelAndroidViewViewOnClickListener = cancelClickListener;
                    }
                    presenterCancelAndroidViewViewOnClickListener = presenterCancelAndroidViewViewOnClickListener.bind(presenter);
                }

        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The same mask 0x19 gates both this write and the read of the name, so the field is
            // written only in a pass that read the value.
            TextViewBindingAdapter.setText(this.nameInput, lockName);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.placeNameInput, lockPlaceName);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // The title text works as the cancel control; with a null presenter both listeners are
            // null, which removes click handling.
            this.titleText.setOnClickListener(presenterCancelAndroidViewViewOnClickListener);
            this.saveButton.setOnClickListener(presenterSaveAndroidViewViewOnClickListener);
        }
    }

    public static class CancelClickListener implements View.OnClickListener{
        private LockNameViewModel value;
        public CancelClickListener bind(LockNameViewModel value) {
            this.value = value;
            // Returns null for a null presenter, so the result can be passed straight to
            // setOnClickListener.
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Relies on a prior bind with a non-null presenter.
            this.value.onCancelClicked(arg0);
        }
    }
    public static class SaveClickListener implements View.OnClickListener{
        private LockNameViewModel value;
        public SaveClickListener bind(LockNameViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view to onSaveClicked.
            this.value.onSaveClicked(arg0);
        }
    }
}
