/*
 * Binds a settings layout to a SettingsPresenter and a list of Place objects. setModel sets dirty
 * bit 0x1, setPlaces sets 0x2 and invalidateAll sets 0x4, all in mDirtyFlags under the binding's
 * lock. executeBindings snapshots and clears the flags. Under mask 0x5 it rewires six text views
 * to six cached listener classes, each forwarding taps to one presenter method, and sets the
 * visibility of fourthText and the divider from the presenter. Under mask 0x6 it passes the list
 * to PlaceContainerView.setPlaces. The two masks let a list change skip the listeners and a
 * presenter change skip the container.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.SettingsPresenter;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.PlaceContainerView;

import java.util.ArrayList;

public class PlaceListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the toolbar frame and the header text are found by id, at slots 9 and 10. Slots 0 to 8
     * are found through binding tags, and only those get setTag(null).
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final CustomTextView headerText;
    @NonNull
    private final CustomTextView firstText;
    @NonNull
    private final CustomTextView secondText;
    @NonNull
    private final CustomTextView thirdText;
    @NonNull
    private final CustomTextView fourthText;
    @NonNull
    private final View divider;
    @NonNull
    private final CustomTextView fifthText;
    @NonNull
    private final PlaceContainerView placeContainer;
    /**
     * The initializer's -1 is replaced with 0x4 by the constructor's invalidateAll. Bits: 0x1
     * presenter, 0x2 places, 0x4 full rebind.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each listener is created on the first pass that has a presenter and reused afterwards.
     */
    private FirstClickListener mFirstListener;
    private SecondClickListener mSecondListener;
    private ThirdClickListener mThirdListener;
    private FourthClickListener mFourthListener;
    private FifthClickListener mFifthListener;
    private SixthClickListener mSixthListener;
    /**
     * The list is not registered as an observable, so changes made inside it set no dirty bit.
     * Only a new setPlaces call updates the container.
     */
    @Nullable
    private ArrayList<Place> places;
    @Nullable
    private SettingsPresenter handler;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final CustomTextView sixthText;
    @NonNull
    public final FrameLayout frame;

    static {
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.customTextView3, 10);
    }

    public PlaceListBinding(@NonNull final android.databinding.DataBindingComponent component, @NonNull final View view) {
        // One observable slot, used by setModel for the presenter; places has none.
        super(component, view, 1);

        // 11 is the slot count, 0 to 10. Every cast below depends on the layout putting the
        // matching view type in that slot.
        Object[] bindings = mapBindings(component, view, 11, sIncludes, sViewsWithIds);
        this.headerText = (CustomTextView) bindings[10];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.firstText = (CustomTextView) bindings[1];
        this.firstText.setTag(null);
        this.secondText = (CustomTextView) bindings[3];
        this.secondText.setTag(null);
        this.thirdText = (CustomTextView) bindings[4];
        this.thirdText.setTag(null);
        this.fourthText = (CustomTextView) bindings[5];
        this.fourthText.setTag(null);
        this.divider = (View) bindings[6];
        this.divider.setTag(null);
        this.fifthText = (CustomTextView) bindings[7];
        this.fifthText.setTag(null);
        this.placeContainer = (PlaceContainerView) bindings[8];
        this.placeContainer.setTag(null);
        this.sixthText = (CustomTextView) bindings[2];
        this.sixthText.setTag(null);
        this.frame = (FrameLayout) bindings[9];
        this.setRootTag(view);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 falls inside both the 0x5 and 0x6 masks, so one full pass redoes the
            // listeners, the visibility and the places.
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id. The list and the presenter arrive only through setPlaces and
        // setModel.
        return false;
    }

    public void setPlaces(@Nullable final ArrayList<Place> places) {
        // Stored without registration. Bit 0x2 makes the next pass push the list to the container.
        this.places = places;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(25);
        super.requestRebind();
    }

    public void setModel(@Nullable final SettingsPresenter handler) {
        // Registers the presenter in slot 0 so its change notifications reach onFieldChange.
        this.updateRegistration(0, handler);
        this.handler = handler;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return localFieldId == 0 && this.onModelChange((SettingsPresenter) object, fieldId);
    }

    private boolean onModelChange(final SettingsPresenter settingsPresenter, final int fieldId) {
        // Only field id 0 sets bit 0x1, which rewires the listeners and visibility but leaves the
        // places untouched.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags = 0L;
        // The local names do not follow the classes: listener is First, listener1 Third, listener2
        // Fourth, listener3 Second, listener4 Fifth and listener5 Sixth.
        FirstClickListener listener = null;
        ThirdClickListener listener1 = null;
        FourthClickListener listener2 = null;
        SecondClickListener listener3 = null;
        FifthClickListener listener4 = null;
        SixthClickListener listener5 = null;
        // 0 is View.VISIBLE. A dirty pass with a null presenter keeps it, so fourthText and the
        // divider are shown.
        int visibility = 0;
        synchronized (this) {
            // The snapshot and clear happen under the lock, so bits set during the pass wait for
            // the next one.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ArrayList<Place> places = this.places;
        final SettingsPresenter handler = this.handler;
        // Example: setPlaces alone leaves 0x2. 0x2 & 0x6 is 2, so the container is updated, and
        // 0x2 & 0x5 is 0, so the listeners and visibility are left alone.
        final long placesDirty = mDirtyFlags & 0x6L;
        final long handlerDirty = mDirtyFlags & 0x5L;
        if (handlerDirty != 0L) {
            FirstClickListener firstClickListener;
            if (handler != null) {
                if (this.mFirstListener == null) {
                    firstClickListener = new FirstClickListener();
                    this.mFirstListener = firstClickListener;
                } else {
                    firstClickListener = this.mFirstListener;
                }
                listener = firstClickListener.withHandler(handler);
                // Read only on a dirty pass with a presenter. The one value drives both fourthText
                // and the divider.
                visibility = handler.getVerifiedVisibility();
                SecondClickListener mSecondListener;
                if (this.mSecondListener == null) {
                    mSecondListener = new SecondClickListener();
                    this.mSecondListener = mSecondListener;
                } else {
                    mSecondListener = this.mSecondListener;
                }
                listener3 = mSecondListener.withHandler(handler);
                ThirdClickListener mThirdListener;
                if (this.mThirdListener == null) {
                    mThirdListener = new ThirdClickListener();
                    this.mThirdListener = mThirdListener;
                } else {
                    mThirdListener = this.mThirdListener;
                }
                listener1 = mThirdListener.withHandler(handler);
                FourthClickListener mFourthListener;
                if (this.mFourthListener == null) {
                    mFourthListener = new FourthClickListener();
                    this.mFourthListener = mFourthListener;
                } else {
                    mFourthListener = this.mFourthListener;
                }
                listener2 = mFourthListener.withHandler(handler);
                FifthClickListener mFifthListener;
                if (this.mFifthListener == null) {
                    mFifthListener = new FifthClickListener();
                    this.mFifthListener = mFifthListener;
                } else {
                    mFifthListener = this.mFifthListener;
                }
                listener4 = mFifthListener.withHandler(handler);
                SixthClickListener mSixthListener;
                if (this.mSixthListener == null) {
                    mSixthListener = new SixthClickListener();
                    this.mSixthListener = mSixthListener;
                } else {
                    mSixthListener = this.mSixthListener;
                }
                listener5 = mSixthListener.withHandler(handler);
            }
        }
        // Listener class numbers do not match their views. Fifth goes to firstText and calls
        // onCloseClick, Third goes to secondText and calls onProfileClick, and so on: sixthText
        // adds a lock, thirdText shows the policy, fourthText opens support and fifthText logs
        // out. Rewire by the called method, not the class name.
        if (handlerDirty != 0L) {
            this.firstText.setOnClickListener(listener4);
            this.secondText.setOnClickListener(listener1);
            this.thirdText.setOnClickListener(listener);
            this.fourthText.setOnClickListener(listener3);
            this.fourthText.setVisibility(visibility);
            this.divider.setVisibility(visibility);
            this.fifthText.setOnClickListener(listener2);
            this.sixthText.setOnClickListener(listener5);
        }
        if (placesDirty != 0L) {
            // places may be null here and is passed on as it is.
            PlaceContainerView.setPlaces(this.placeContainer, places);
        }
    }

    /**
     * Attached to sixthText and calls onAddLockClick. Like each listener class here, withHandler
     * returns null for a null presenter and the listener itself otherwise.
     */
    public static class SixthClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public SixthClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onAddLockClick(view);
        }
    }

    /**
     * Attached to firstText and calls onCloseClick.
     */
    public static class FifthClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public FifthClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onCloseClick(view);
        }
    }

    /**
     * Attached to fifthText and calls onPrivacyClick.
     */
    public static class FourthClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public FourthClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onPrivacyClick(view);
        }
    }

    /**
     * Attached to secondText and calls onProfileClick.
     */
    public static class ThirdClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public ThirdClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onProfileClick(view);
        }
    }

    /**
     * Attached to fourthText, whose visibility the presenter also sets, and calls onSupportClick.
     */
    public static class SecondClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public SecondClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onSupportClick(view);
        }
    }

    /**
     * Attached to thirdText and calls onRefreshPolicyClick.
     */
    public static class FirstClickListener implements View.OnClickListener {
        private SettingsPresenter handler;

        public FirstClickListener withHandler(final SettingsPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onRefreshPolicyClick(view);
        }
    }
}
