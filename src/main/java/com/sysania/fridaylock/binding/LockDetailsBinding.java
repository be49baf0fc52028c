/*
 * Keeps a lock-settings screen's views in step with three observable inputs: a LockSettings, a
 * Lock and a LockSettingsViewModel. The typed setters and the field-change callbacks only OR bits
 * into a shared dirtyFlags mask and ask for a rebind. executeBindings later takes a snapshot of
 * that mask, clears it, copies the inputs into locals and touches only the views whose bits are
 * set. View-model bits wire click listeners, set View visibilities from four boolean queries and
 * set the timezone arrow, while lock and settings bits drive text fields and the auto-unlock
 * switch. Each nested listener class forwards one click to a single view-model method.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.LockSettingsViewModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

/**
 * Only dirtyFlags is guarded by synchronized(this); the three bound inputs are plain fields that
 * executeBindings copies into locals before using them.
 */
public class LockDetailsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * The click-listener fields are created lazily on the first pass that has a non-null view
     * model and are then reused, with bind swapping in the current view model on each pass.
     */
    private EditClickListener editListener;

    private DeleteClickListener deleteListener;

    private TimezoneClickListener timezoneListener;

    private PlaceClickListener placeListener;

    private NameClickListener nameListener;

    private AutoUnlockClickListener autoUnlockListener;

    private ReminderClickListener reminderListener;

    @Nullable
    private LockSettings lockSettings;
    @Nullable
    private Lock lock;
    @Nullable
    private LockSettingsViewModel viewModel;

    private ScheduleClickListener scheduleListener;

    private HistoryClickListener historyListener;

    private AutoLockClickListener autoLockListener;

    private DeviceClickListener deviceListener;

    // Writes the switch state back into the bound settings
    private InverseBindingListener switchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the wrapper's current checked state; when no LockSettings is bound, the user's
            // toggle is not stored anywhere.
            boolean bindingVar = SwitchWrapper.isWrapperChecked(autoUnlockSwitch);
            LockSettings settings = lockSettings;
            if (settings != null)
                settings.setIsAutoUnlock(bindingVar);
        }
    };
    /**
     * Starts at -1 so every bit is set and hasPendingBindings reports true even before the
     * constructor's invalidateAll narrows it to 0x40. Bits 0x1, 0x2 and 0x4 mark a replaced or
     * wholly changed LockSettings, Lock or view model; 0x8, 0x10 and 0x20 mark single-property
     * changes; 0x40 marks a full refresh.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout autoLockRow;
    @NonNull
    private final CustomTextView autoLockLabel;
    @NonNull
    private final View autoLockDivider;
    @NonNull
    private final CustomTextView deleteLabel;
    @NonNull
    private final View deleteDivider;
    @NonNull
    private final CustomTextView placeLabel;
    @NonNull
    private final View placeDivider;
    @NonNull
    private final CustomTextView nameLabel;
    @NonNull
    private final View nameDivider;
    @NonNull
    private final LinearLayout placeRow;
    @NonNull
    private final LinearLayout nameRow;
    @NonNull
    private final LinearLayout timezoneRow;
    @NonNull
    private final LinearLayout reminderRow;
    @NonNull
    private final CustomTextView versionLabel;
    @NonNull
    private final CustomTextView scheduleLabel;
    @NonNull
    private final CustomTextView timezoneLabel;
    @NonNull
    private final LinearLayout historyRow;
    @NonNull
    private final CustomTextView placeValue;
    @NonNull
    private final CustomTextView autoUnlockLabel;
    @NonNull
    private final View autoUnlockDivider;
    @NonNull
    private final CustomTextView deviceValue;
    @NonNull
    public final SwitchWrapper autoUnlockSwitch;
    @NonNull
    public final CustomTextView timezoneValue;
    @NonNull
    public final CustomTextView nameValue;

    static {
        // Slot 23 of the 24-slot array is filled by looking up this id, which is why nameValue is
        // the only view here that the constructor does not clear a tag on.
        sViewsWithIds.put(R.id.text_time_zone, 23);
    }

    public LockDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the count of observed inputs and matches the local ids 0, 1 and 2 passed to
        // updateRegistration in the setters.
        super(bindingComponent, root, 3);
        // Fills a 24-slot array with one slot per bound or id-mapped view; each index read below
        // must match the slot that view has in the layout, or a cast fails or the wrong view is
        // wired.
        Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.autoLockRow = (LinearLayout) bindings[0];
        // Clearing the tag removes the binding marker the layout used to locate the view.
        this.autoLockRow.setTag(null);
        this.autoLockLabel = (CustomTextView) bindings[1];
        this.autoLockLabel.setTag(null);
        this.autoLockDivider = (View) bindings[10];
        this.autoLockDivider.setTag(null);
        this.deleteLabel = (CustomTextView) bindings[11];
        this.deleteLabel.setTag(null);
        this.deleteDivider = (View) bindings[12];
        this.deleteDivider.setTag(null);
        this.placeLabel = (CustomTextView) bindings[13];
        this.placeLabel.setTag(null);
        this.placeDivider = (View) bindings[14];
        this.placeDivider.setTag(null);
        this.nameLabel = (CustomTextView) bindings[15];
        this.nameLabel.setTag(null);
        this.nameDivider = (View) bindings[16];
        this.nameDivider.setTag(null);
        this.placeRow = (LinearLayout) bindings[17];
        this.placeRow.setTag(null);
        this.nameRow = (LinearLayout) bindings[18];
        this.nameRow.setTag(null);
        this.timezoneRow = (LinearLayout) bindings[2];
        this.timezoneRow.setTag(null);
        this.reminderRow = (LinearLayout) bindings[20];
        this.reminderRow.setTag(null);
        this.versionLabel = (CustomTextView) bindings[21];
        this.versionLabel.setTag(null);
        this.scheduleLabel = (CustomTextView) bindings[22];
        this.scheduleLabel.setTag(null);
        this.timezoneLabel = (CustomTextView) bindings[3];
        this.timezoneLabel.setTag(null);
        this.historyRow = (LinearLayout) bindings[4];
        this.historyRow.setTag(null);
        this.placeValue = (CustomTextView) bindings[5];
        this.placeValue.setTag(null);
        this.autoUnlockLabel = (CustomTextView) bindings[6];
        this.autoUnlockLabel.setTag(null);
        this.autoUnlockDivider = (View) bindings[7];
        this.autoUnlockDivider.setTag(null);
        this.deviceValue = (CustomTextView) bindings[9];
        this.deviceValue.setTag(null);
        this.autoUnlockSwitch = (SwitchWrapper) bindings[8];
        this.autoUnlockSwitch.setTag(null);
        this.timezoneValue = (CustomTextView) bindings[19];
        this.timezoneValue.setTag(null);
        this.nameValue = (CustomTextView) bindings[23];
        // Links the root view to this binding; invalidateAll then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, because 0x40 alone makes executeBindings treat every mask
            // as dirty: each mask it tests includes 0x40.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /** @return true if at least one Binding has any pending changes. */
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
        // No variable id is accepted through the generic setter, so callers must use the typed
        // setters; false tells the caller nothing was set.
        return false;
    }

    public void setLockSettings(@Nullable LockSettings bindingVar) {
        // Registers the new object under local id 0, replacing any earlier registration, so that
        // its property changes come back through onFieldChange.
        updateRegistration(0, bindingVar);
        this.lockSettings = bindingVar;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding itself, then requests a rebind that will see bit 0x1.
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    public void setLock(@Nullable Lock bindingVar) {
        // Same pattern as setLockSettings, with local id 1 and bit 0x2.
        updateRegistration(1, bindingVar);
        this.lock = bindingVar;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setViewModel(@Nullable LockSettingsViewModel bindingVar) {
        // Same pattern with local id 2 and bit 0x4.
        updateRegistration(2, bindingVar);
        this.viewModel = bindingVar;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration and tells which input fired; true
        // asks the framework to schedule a rebind, and false ignores the change.
        switch (localFieldId) {
            case 0:
                return onChangeLockSettings((LockSettings) object, fieldId);
            case 1:
                return onChangeLock((Lock) object, fieldId);
            case 2:
                return onChangeViewModel((LockSettingsViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLockSettings(LockSettings lockSettings, int fieldId) {
        // fieldId 0 means the whole object reported a change, so it is handled the same as
        // replacing the settings.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        // field 4 refreshes the combined version
        else if (fieldId == 4) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Example: a change with fieldId 24 sets only 0x10, so the next pass rereads the place name
     * (mask 0x52) but leaves the timezone (mask 0x42) and the lock name (mask 0x62) as they were.
     */
    private boolean onChangeLock(Lock lock, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        // field 24 refreshes the place name
        else if (fieldId == 24) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        // field 21 refreshes the lock name
        else if (fieldId == 21) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(LockSettingsViewModel viewModel, int fieldId) {
        // Only whole-object changes are observed; any other fieldId is ignored and the views keep
        // their old state.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and clear happen under the lock, so a change that arrives while this pass
        // runs sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Local copies mean a setter called during the pass can't swap an object between the
        // checks and the reads below.
        LockSettings lockSettings = this.lockSettings;
        Lock lock = this.lock;
        LockSettingsViewModel viewModel = this.viewModel;

        // These defaults remain whenever an input is null or its bit is clear; the int
        // visibilities are always recomputed inside the 0x44 block before use.
        boolean autoLockSettings$autoUnlock = false;
        boolean viewModelCanEdit = false;
        String autoLockSettings$version = null;
        boolean viewModelIsOwner = false;
        boolean viewModelCanSetupWifi = false;
        boolean viewModelHasDeviceFeature = false;
        String lockPlaceName = null;
        String lockName = null;
        String lockTimezone = null;
        EditClickListener viewModelOnWifiSetupClicked = null;
        DeleteClickListener viewModelOnGeoLocationClicked = null;
        TimezoneClickListener viewModelOnEditLockNameClicked = null;
        PlaceClickListener viewModelOnFirmwareUpdateClicked = null;
        NameClickListener viewModelOnEditPlaceNameClicked = null;
        AutoUnlockClickListener viewModelOnTimezoneClicked = null;
        ReminderClickListener viewModelOnWifiFirmwareUpdateClicked = null;
        ScheduleClickListener viewModelOnBackClicked = null;
        HistoryClickListener viewModelOnRecalibrateClicked = null;
        AutoLockClickListener viewModelOnDeleteLockClicked = null;
        DeviceClickListener viewModelOnAssistClicked = null;
        CompoundButton.OnCheckedChangeListener viewModelAutoUnlockListener = null;
        int viewModelVisibleEdit = 0;
        int viewModelVisibleOwner = 0;
        int viewModelVisibleDevice = 0;
        int viewModelVisibleWifi = 0;
        Drawable viewModelVisibleTimeZone = null;

        // The version text depends on mask 0x49 (full refresh, settings replaced, or fieldId 4),
        // but the auto-unlock flag only on 0x41, so a fieldId 4 change rereads the version without
        // touching the switch.
        if ((dirtyFlags & 0x49L) != 0) {
            if (lockSettings != null) { autoLockSettings$version = lockSettings.getCombinedVersion(); }
            if ((dirtyFlags & 0x41L) != 0) {
                if (lockSettings != null) { autoLockSettings$autoUnlock = lockSettings.isAutoUnlock(); }
            }
        }

        // Mask 0x72 is the union of lock replacement, the two lock property bits and full refresh;
        // each inner mask then picks the one property its bit covers.
        if ((dirtyFlags & 0x72L) != 0) {
            if ((dirtyFlags & 0x42L) != 0) {
                if (lock != null) { lockTimezone = lock.getTimezone(); }
            }
        }
        if ((dirtyFlags & 0x72L) != 0) {
            if ((dirtyFlags & 0x52L) != 0) {
                if (lock != null) { lockPlaceName = lock.getPlaceName(); }
            }
        }
        if ((dirtyFlags & 0x72L) != 0) {
            if ((dirtyFlags & 0x62L) != 0) {
                if (lock != null) { lockName = lock.getName(); }
            }
        }

        // Every value that comes from the view model is computed in this one block, because all of
        // them are applied together under the same 0x44 mask below.
        if ((dirtyFlags & 0x44L) != 0) {
            // With a null view model every listener stays null and every boolean stays false, so
            // the next block clears the click listeners, hides every gated view and removes the
            // arrow.
            if (viewModel != null) {
                // bind stores the current view model and returns the listener itself, so reusing
                // one instance across passes avoids allocating.
                if (editListener == null) { editListener = new EditClickListener(); }
                viewModelOnWifiSetupClicked = editListener.bind(viewModel);
                if (deleteListener == null) { deleteListener = new DeleteClickListener(); }
                viewModelOnGeoLocationClicked = deleteListener.bind(viewModel);
                if (timezoneListener == null) { timezoneListener = new TimezoneClickListener(); }
                viewModelOnEditLockNameClicked = timezoneListener.bind(viewModel);
                if (placeListener == null) { placeListener = new PlaceClickListener(); }
                viewModelOnFirmwareUpdateClicked = placeListener.bind(viewModel);
                viewModelAutoUnlockListener = viewModel.getAutoUnlockListener();
                viewModelCanEdit = viewModel.canEditSettings();
                viewModelIsOwner = viewModel.isOwner();
                if (nameListener == null) { nameListener = new NameClickListener(); }
                viewModelOnEditPlaceNameClicked = nameListener.bind(viewModel);
                if (autoUnlockListener == null) { autoUnlockListener = new AutoUnlockClickListener(); }
                viewModelOnTimezoneClicked = autoUnlockListener.bind(viewModel);
                if (reminderListener == null) { reminderListener = new ReminderClickListener(); }
                viewModelOnWifiFirmwareUpdateClicked = reminderListener.bind(viewModel);
                if (scheduleListener == null) { scheduleListener = new ScheduleClickListener(); }
                viewModelOnBackClicked = scheduleListener.bind(viewModel);
                if (historyListener == null) { historyListener = new HistoryClickListener(); }
                viewModelOnRecalibrateClicked = historyListener.bind(viewModel);
                if (autoLockListener == null) { autoLockListener = new AutoLockClickListener(); }
                viewModelOnDeleteLockClicked = autoLockListener.bind(viewModel);
                viewModelHasDeviceFeature = viewModel.supportsRemoteConfig();
                viewModelCanSetupWifi = viewModel.canSetupWifi();
                if (deviceListener == null) { deviceListener = new DeviceClickListener(); }
                viewModelOnAssistClicked = deviceListener.bind(viewModel);
            }
            // These bits go only into the local copy; the field was already cleared above, so they
            // don't survive this pass, and no later test in this method reads them.
            if ((dirtyFlags & 0x44L) != 0) {
                if (viewModelCanEdit) {
                    dirtyFlags = dirtyFlags | 0x100L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x80L;
                }
            }
            if ((dirtyFlags & 0x44L) != 0) {
                if (viewModelIsOwner) {
                    dirtyFlags = dirtyFlags | 0x400L | 0x10000L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x200L | 0x8000L;
                }
            }
            if ((dirtyFlags & 0x44L) != 0) {
                if (viewModelHasDeviceFeature) {
                    dirtyFlags = dirtyFlags | 0x4000L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x2000L;
                }
            }
            if ((dirtyFlags & 0x44L) != 0) {
                if (viewModelCanSetupWifi) {
                    dirtyFlags = dirtyFlags | 0x1000L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x800L;
                }
            }
            // GONE views take no layout space; for example, canEditSettings false makes the delete
            // and name labels and their dividers GONE.
            viewModelVisibleEdit = viewModelCanEdit ? View.VISIBLE : View.GONE;
            viewModelVisibleOwner = viewModelIsOwner ? View.VISIBLE : View.GONE;
            // Non-owners get a null drawable, which removes any arrow left from an earlier pass
            // where the view model reported an owner.
            if (viewModelIsOwner) {
                viewModelVisibleTimeZone = getDrawableFromResource(timezoneValue, R.drawable.ic_arrow_right);
            }
            viewModelVisibleDevice = viewModelHasDeviceFeature ? View.VISIBLE : View.GONE;
            viewModelVisibleWifi = viewModelCanSetupWifi ? View.VISIBLE : View.GONE;
        }

        // One boolean flips a whole group: canEditSettings drives deleteLabel, deleteDivider,
        // nameLabel and nameDivider; isOwner drives placeLabel, placeDivider, placeRow and
        // reminderRow; supportsRemoteConfig drives autoUnlockLabel and its divider; canSetupWifi
        // drives autoLockDivider and deviceValue.
        if ((dirtyFlags & 0x44L) != 0) {
            this.autoLockLabel.setOnClickListener(viewModelOnBackClicked);
            this.autoLockDivider.setVisibility(viewModelVisibleWifi);
            this.deleteLabel.setOnClickListener(viewModelOnGeoLocationClicked);
            this.deleteLabel.setVisibility(viewModelVisibleEdit);
            this.deleteDivider.setVisibility(viewModelVisibleEdit);
            this.placeLabel.setOnClickListener(viewModelOnWifiFirmwareUpdateClicked);
            this.placeLabel.setVisibility(viewModelVisibleOwner);
            this.placeDivider.setVisibility(viewModelVisibleOwner);
            this.nameLabel.setOnClickListener(viewModelOnDeleteLockClicked);
            this.nameLabel.setVisibility(viewModelVisibleEdit);
            this.nameDivider.setVisibility(viewModelVisibleEdit);
            this.placeRow.setOnClickListener(viewModelOnEditLockNameClicked);
            this.placeRow.setVisibility(viewModelVisibleOwner);
            this.nameRow.setOnClickListener(viewModelOnTimezoneClicked);
            this.timezoneRow.setOnClickListener(viewModelOnEditPlaceNameClicked);
            this.reminderRow.setVisibility(viewModelVisibleOwner);
            this.scheduleLabel.setOnClickListener(viewModelOnRecalibrateClicked);
            this.historyRow.setOnClickListener(viewModelOnFirmwareUpdateClicked);
            this.autoUnlockLabel.setOnClickListener(viewModelOnAssistClicked);
            this.autoUnlockLabel.setVisibility(viewModelVisibleDevice);
            this.autoUnlockDivider.setVisibility(viewModelVisibleDevice);
            this.deviceValue.setOnClickListener(viewModelOnWifiSetupClicked);
            this.deviceValue.setVisibility(viewModelVisibleWifi);
            // Gives the switch both the view model's checked-change listener and switchListener,
            // which is the path by which a toggle is written back into lockSettings.
            SwitchWrapper.setupSwitch(autoUnlockSwitch, viewModelAutoUnlockListener, switchListener);
            TextViewBindingAdapter.setDrawableRight(timezoneValue, viewModelVisibleTimeZone);
        }

        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(versionLabel, autoLockSettings$version);
        }

        if ((dirtyFlags & 0x52L) != 0) {
            // The Lock's place name is shown in timezoneLabel; mask 0x52 means lock replacement,
            // fieldId 24 or a full refresh.
            TextViewBindingAdapter.setText(timezoneLabel, lockPlaceName);
        }

        if ((dirtyFlags & 0x62L) != 0) {
            // The lock name is shown in placeValue; mask 0x62 means lock replacement, fieldId 21
            // or a full refresh.
            TextViewBindingAdapter.setText(placeValue, lockName);
        }

        // These labels come from string resources, not from any input, so they are set only on a
        // full refresh.
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapter.setText(autoUnlockLabel, autoUnlockLabel.getResources().getString(R.string.auto_lock));
            SwitchWrapper.setLabel(autoUnlockSwitch, autoUnlockSwitch.getResources().getString(R.string.auto_unlock));
        }

        if ((dirtyFlags & 0x41L) != 0) {
            // With no LockSettings bound, the switch is set unchecked from the false default.
            SwitchWrapper.setWrapperChecked(autoUnlockSwitch, autoLockSettings$autoUnlock);
        }

        if ((dirtyFlags & 0x42L) != 0) {
            // The lock's timezone reaches timezoneValue only on lock replacement or a full
            // refresh, because no lock property bit is mapped to it.
            TextViewBindingAdapter.setText(timezoneValue, lockTimezone);
        }
    }
    /**
     * Attached to placeRow and forwards clicks to onEditLockNameClicked. bind returns null for a
     * null view model, and the caller passes that result straight to setOnClickListener, which
     * clears the listener; the same holds for every listener class below.
     */
    public static class TimezoneClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public TimezoneClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onEditLockNameClicked(view);
        }
    }
    /**
     * Attached to autoUnlockLabel and forwards clicks to onAssistClicked.
     */
    public static class DeviceClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public DeviceClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onAssistClicked(view);
        }
    }
    /**
     * Attached to nameLabel and forwards clicks to onDeleteLockClicked.
     */
    public static class AutoLockClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public AutoLockClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onDeleteLockClicked(view);
        }
    }
    /**
     * Attached to scheduleLabel and forwards clicks to onRecalibrateClicked.
     */
    public static class HistoryClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public HistoryClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onRecalibrateClicked(view);
        }
    }
    /**
     * Attached to autoLockLabel and forwards clicks to onBackClicked.
     */
    public static class ScheduleClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public ScheduleClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onBackClicked(view);
        }
    }
    /**
     * Attached to placeLabel and forwards clicks to onWifiFirmwareUpdateClicked.
     */
    public static class ReminderClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public ReminderClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onWifiFirmwareUpdateClicked(view);
        }
    }
    /**
     * Attached to nameRow and forwards clicks to onTimezoneClicked.
     */
    public static class AutoUnlockClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public AutoUnlockClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onTimezoneClicked(view);
        }
    }
    /**
     * Attached to timezoneRow and forwards clicks to onEditPlaceNameClicked.
     */
    public static class NameClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public NameClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onEditPlaceNameClicked(view);
        }
    }
    /**
     * Attached to historyRow and forwards clicks to onFirmwareUpdateClicked.
     */
    public static class PlaceClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public PlaceClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onFirmwareUpdateClicked(view);
        }
    }
    /**
     * Attached to deleteLabel and forwards clicks to onGeoLocationClicked.
     */
    public static class DeleteClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public DeleteClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onGeoLocationClicked(view);
        }
    }
    /**
     * Attached to deviceValue and forwards clicks to onWifiSetupClicked.
     */
    public static class EditClickListener implements android.view.View.OnClickListener{
        private LockSettingsViewModel viewModel;
        public EditClickListener bind(LockSettingsViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onWifiSetupClicked(view);
        }
    }
}
