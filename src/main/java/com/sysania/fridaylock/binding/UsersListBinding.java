package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.PlaceLocksViewModel;
import com.sysania.fridaylock.views.widgets.CustomTextView;

/**
 * Binds a user-list header layout to a PlaceLocksViewModel. Each pass takes the click handler and
 * the arrow rotation from the view model: userImage gets getActionClickListener(), and arrowImage
 * gets the value of computeLockRotation(). setViewModel, or a field-0 notification from the view
 * model, sets a dirty bit under the binding's lock. executeBindings() snapshots and clears the
 * bits before reading the view model. The two recyclers, the header and name texts and addLayout
 * are mapped and exposed for outside code only.
 */
public class UsersListBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final RecyclerView lockListRecycler;
    @NonNull
    public final ImageView userImage;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    public final RecyclerView usersRecycler;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * When null, the pass attaches no click handler and uses a rotation of 0.
     */
    @Nullable
    private PlaceLocksViewModel viewModel;
    @NonNull
    public final RelativeLayout addLayout;
    /**
     * Value 1 means a view model change and value 2 means a full rebind from invalidateAll. executeBindings() acts
     * on either (mask 3).
     */
    private long dirtyFlags;
    @NonNull
    public final CustomTextView headerText;
    @NonNull
    public final CustomTextView userNameText;

    public UsersListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, id 0, which is the id used by setViewModel and onFieldChange.
        super(bindingComponent, root,  1);
        this.dirtyFlags = -1;
        // The 8 is the total view count; indices 0 to 7 must match the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.userImage = (ImageView) bindings[1];
        this.userImage.setTag (null);
        this.arrowImage = (ImageView) bindings[2];
        this.arrowImage.setTag (null);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Tags are cleared on the three views bound in executeBindings(); the id-mapped views keep
        // theirs.
        this.rootLayout.setTag (null);
        this.lockListRecycler = (RecyclerView) bindings[7];
        this.usersRecycler = (RecyclerView) bindings[6];
        this.headerText = (CustomTextView) bindings[4];
        this.userNameText = (CustomTextView) bindings[5];
        this.addLayout = (RelativeLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put (R.id.view_add, 3);
        sViewsWithIds.put (R.id.text_header, 4);
        sViewsWithIds.put (R.id.text_user_name, 5);
        sViewsWithIds.put (R.id.recycler_users, 6);
        sViewsWithIds.put (R.id.recycler_lock_list, 7);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 2, which alone is enough to pass the mask in executeBindings().
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false; setViewModel is the only way to supply a view model.
        return false;
    }

    public void setViewModel(@Nullable PlaceLocksViewModel viewModel) {
        // Moves the slot-0 observer to the new view model before storing it.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelChange((PlaceLocksViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onViewModelChange(PlaceLocksViewModel viewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and returns true; any other field id returns false.
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        View.OnClickListener actionClickListener = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PlaceLocksViewModel viewModel = this.viewModel;
        // Holds an int from computeLockRotation() and is widened to float by setRotation. For
        // example, 180 becomes 180.0 degrees, and a null view model gives 0.
        int paramfloat = 0;
        if ((dirtyFlags &  3) != 0) {
            if (viewModel != null) {
                actionClickListener = viewModel.getActionClickListener ();
                paramfloat = viewModel.computeLockRotation ();
            }
        }
        if ((dirtyFlags &  3) != 0) {
            // Unlike the other bindings, the listener object comes from the view model itself, so
            // the binding keeps no listener cache.
            this.userImage.setOnClickListener(actionClickListener);
            // Rotation is only applied when getBuildSdkInt() returns at least 11. Otherwise the arrow keeps the
            // rotation it already has.
            if (getBuildSdkInt() >=  11) {
                this.arrowImage.setRotation(paramfloat);
            }
        }
    }
}
