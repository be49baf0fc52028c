/*
 * Binds the Wi-Fi password form: a hint text built from the network's SSID, plus forget and
 * connect buttons whose clicks go to a WifiPasswordScreen handler. wifiData lives in observed slot
 * 0 with dirty bit 0, and the handler lives in slot 1 with bit 1; bit 2 forces a full rebind.
 * executeBindings recomputes the hint only when bit 0 or 2 is set, and rebinds the two click
 * listeners only when bit 1 or 2 is set. So changing the network never touches the buttons, and
 * changing the handler never rebuilds the text. The password field, check box and other id-mapped
 * views are exposed without any bound values.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.WifiData;
import com.sysania.fridaylock.presenters.WifiPasswordScreen;

public class WifiPasswordBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids map to slots 4 through 9, after the four positional views at 0 to 3, which is why
        // mapBindings is asked for 10 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_wifi, 4);
        sViewsWithIds.put(R.id.password_wrapper, 5);
        sViewsWithIds.put(R.id.ed_text_wifi_password, 6);
        sViewsWithIds.put(R.id.text_show_pass, 7);
        sViewsWithIds.put(R.id.cb_show_pass, 8);
        sViewsWithIds.put(R.id.wifi_pass_divider, 9);
    }

    @NonNull
    public final CheckBox cbShowPass;
    @Nullable
    private WifiData wifiData;
    @NonNull
    public final EditText edPassword;
    /**
     * Reused across passes; each pass with a non-null handler rebinds it to that handler.
     */
    private ConnectClickListener connectListener;
    @NonNull
    private final com.sysania.fridaylock.views.widgets.CustomTextView btnConnect;
    @NonNull
    public final LinearLayout passwordWrapper;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvPasswordHint;
    private ForgetClickListener forgetListener;
    @NonNull
    private final ImageView btnForget;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvShowPass;
    @Nullable
    private WifiPasswordScreen handler;
    @NonNull
    public final View wifiPassDivider;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvWifi;
    // bit 0: wifiData, bit 1: handler, bit 2: rebind everything
    private long dirtyFlags = -1;

    public WifiPasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observed slots: 0 for wifiData and 1 for the handler.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cbShowPass = (CheckBox) bindings[8];
        this.edPassword = (EditText) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.btnForget = (ImageView) bindings[1];
        this.btnForget.setTag(null);
        this.btnConnect = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[2];
        this.btnConnect.setTag(null);
        this.passwordWrapper = (LinearLayout) bindings[5];
        this.tvPasswordHint = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
        this.tvPasswordHint.setTag(null);
        this.tvShowPass = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[7];
        this.tvWifi = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[4];
        this.wifiPassDivider = (View) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is in both masks, 0x5 and 0x6, so a full rebind refreshes the hint and both
            // click listeners.
            dirtyFlags = 0x4L;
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

    public void setWifiData(@Nullable WifiData wifiData) {
        // Registration in slot 0 sends later whole-object changes of the new data to
        // onWifiDataChanged.
        updateRegistration(0, wifiData);
        this.wifiData = wifiData;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    public void setHandler(@Nullable WifiPasswordScreen handler) {
        // The handler is observed too; its whole-object changes set bit 1 through
        // onHandlerChanged, which rebinds the listeners.
        updateRegistration(1, handler);
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onWifiDataChanged((WifiData) object, fieldId);
            case 1:
                return onHandlerChanged((WifiPasswordScreen) object, fieldId);
        }
        return false;
    }

    private boolean onWifiDataChanged(WifiData wifiData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onHandlerChanged(WifiPasswordScreen handler, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WifiData wifiData = this.wifiData;
        WifiPasswordScreen handler = this.handler;
        String ssid = null;
        String passwordHintText = null;
        ForgetClickListener forgetListenerForHandler = null;
        ConnectClickListener connectListenerForHandler = null;
        // Example: flags 0x2 give 0x2 & 0x5 = 0, so the hint is left as it is and only the
        // listeners are rebound.
        if ((dirtyFlags & 0x5L) != 0) {
            if (wifiData != null) {
                ssid = wifiData.getSSID();
            }
            // The hint is formatted even without wifiData; in that case the SSID argument passed
            // to the string resource is null.
            passwordHintText = tvPasswordHint.getResources().getString(R.string.enter_pass_for_net, ssid);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // With a null handler, both listener locals stay null, so the setOnClickListener calls
            // below remove the buttons' handlers.
            if (handler != null) {
                {
                    if (connectListener == null) {
                        connectListener = new ConnectClickListener();
                    }
                    connectListenerForHandler = connectListener.withHandler(handler);
                }
                {
                    if (forgetListener == null) {
                        forgetListener = new ForgetClickListener();
                    }
                    forgetListenerForHandler = forgetListener.withHandler(handler);
                }
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnForget.setOnClickListener(forgetListenerForHandler);
            this.btnConnect.setOnClickListener(connectListenerForHandler);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.tvPasswordHint, passwordHintText);
        }
    }

    public static class ForgetClickListener implements View.OnClickListener {
        private WifiPasswordScreen handler;

        /**
         * Returns null for a null handler, so the result can go straight to setOnClickListener;
         * the field is overwritten in either case.
         */
        public ForgetClickListener withHandler(WifiPasswordScreen handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // The forget button is routed to the handler's onBackClick, using the handler from the
            // latest withHandler call.
            this.handler.onBackClick(view);
        }
    }

    public static class ConnectClickListener implements View.OnClickListener {
        private WifiPasswordScreen handler;

        /**
         * Same contract as ForgetClickListener.withHandler: a null handler yields null, so the
         * button's listener is removed.
         */
        public ConnectClickListener withHandler(WifiPasswordScreen handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // The connect button is routed to the handler's onSaveClick, using the handler from
            // the latest withHandler call.
            this.handler.onSaveClick(view);
        }
    }

}
