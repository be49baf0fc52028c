/*
 * Binds a LockListPresenter to a lock row that also includes a person header layout. Two click
 * listeners forward taps on the icon and name text to the presenter's settings and add handlers.
 * They are created once, cached, and pointed at the current presenter on each rebind. The included
 * header binding is local field 0 and the presenter is local field 1, and invalidation, pending
 * checks and executeBindings all cascade to the header. Dirty bit 1 marks a header change, bit 2
 * the presenter and bit 4 a full refresh.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.LockListPresenter;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.LockSwitch;

public class LockSwitchItemBinding extends ViewDataBinding {

    /**
     * Forwards clicks to onAddClick on the presenter last given to setModel.
     */
    public static class PrimaryClickListener implements View.OnClickListener {
        private LockListPresenter model;

        public PrimaryClickListener setModel(LockListPresenter model) {
            this.model = model;
            // Returns null for a null presenter, so the view gets no listener rather than one with
            // nothing to call.
            return model == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.model.onAddClick(view);
        }
    }

    /**
     * Forwards clicks to onSettingsClick, and its setModel returns null for a null presenter in
     * the same way.
     */
    public static class SecondaryClickListener implements View.OnClickListener {
        private LockListPresenter model;

        public SecondaryClickListener setModel(LockListPresenter model) {
            this.model = model;
            return model == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.model.onSettingsClick(view);
        }
    }

    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEWS_WITH_IDS;
    @NonNull
    public final LockSwitch lockSwitch;
    @Nullable
    private LockListPresenter model;
    @NonNull
    private final ImageView icon;
    private PrimaryClickListener primaryListener;
    private SecondaryClickListener secondaryListener;
    private long dirtyFlags = -1;
    @Nullable
    public final UserHeaderBinding itemPerson;
    @NonNull
    private final CustomTextView nameText;
    @NonNull
    public final LinearLayout rootLayout;

    static {
        INCLUDES = new IncludedLayouts(5);
        // The root layout, object 0, includes the item_person layout, and that layout's binding
        // lands in slot 3 of the mapped array.
        INCLUDES.setIncludes(0, new String[]{"item_person"}, new int[]{3}, new int[]{R.layout.item_person});
        VIEWS_WITH_IDS = new SparseIntArray();
        // The switch is found by id in slot 4; the icon and name text carry binding tags in slots
        // 1 and 2.
        VIEWS_WITH_IDS.put(R.id.switch_unconfirmed_lock, 4);
    }

    public LockSwitchItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Two observable local fields: 0 for the included header and 1 for the presenter.
        super(bindingComponent, view, 2);
        Object[] objects = mapBindings(bindingComponent, view, 5, INCLUDES, VIEWS_WITH_IDS);
        this.itemPerson = (UserHeaderBinding) objects[3];
        // Links the header binding to this one, so the header's rebinds run through this binding's
        // executeBindings.
        setContainedBinding(this.itemPerson);
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        this.icon = (ImageView) objects[1];
        this.icon.setTag(null);
        this.nameText = (CustomTextView) objects[2];
        this.nameText.setTag(null);
        this.lockSwitch = (LockSwitch) objects[4];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        // The header is invalidated too, so a full refresh also redraws it.
        this.itemPerson.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here, because this binding runs it.
        if (this.itemPerson.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setModel(@Nullable LockListPresenter model) {
        // Uses local field 1, because field 0 belongs to the header.
        updateRegistration(1, model);
        this.model = model;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItemPerson((UserHeaderBinding) object, fieldId);
            case 1:
                return onChangeModel((LockListPresenter) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeItemPerson(UserHeaderBinding itemPerson, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeModel(LockListPresenter model, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LockListPresenter model = this.model;
        SecondaryClickListener secondaryListenerSetOnClick = null;
        PrimaryClickListener primaryListenerSetOnClick = null;
        // Mask 6 means the presenter changed or a full refresh was requested. Example: setModel
        // after construction gives flags 6, so both listeners are bound. With a null presenter,
        // both views are given a null listener.
        if ((dirtyFlags & 6) != 0 && model != null) {
            if (this.secondaryListener == null) {
                this.secondaryListener = new SecondaryClickListener();
            }
            secondaryListenerSetOnClick = this.secondaryListener.setModel(model);
            if (this.primaryListener == null) {
                this.primaryListener = new PrimaryClickListener();
            }
            primaryListenerSetOnClick = this.primaryListener.setModel(model);
        }
        if ((dirtyFlags & 6) != 0) {
            this.icon.setOnClickListener(secondaryListenerSetOnClick);
            this.nameText.setOnClickListener(primaryListenerSetOnClick);
        }
        // Runs the header's pending bindings on every pass, whatever this binding's own flags are.
        executeBindingsOn(this.itemPerson);
    }
}
