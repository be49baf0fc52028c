/*
 * Manages the access-token lifecycle against the server. ensureLoggedIn picks either a full
 * password-grant login or a refresh-token grant from the stored state. Both paths end in
 * finishLogin, which stores the tokens before it notifies the listener. A failed refresh falls
 * back to a full login, which regenerates the crypto key and sends its public key. After a full
 * login, and after push registration, the device id is sent to the server as app settings.
 */
package com.sysania.fridaylock.core;

import android.text.TextUtils;
import android.util.Base64;

import com.sysania.fridaylock.core.base.BaseController;
import com.sysania.fridaylock.core.base.LoggingCallback;
import com.sysania.fridaylock.core.callbacks.ActionCallback;
import com.sysania.fridaylock.core.callbacks.ActionListener;
import com.sysania.fridaylock.gcm.RegistrationManager;
import com.sysania.fridaylock.models.AppSettingsRequest;
import com.sysania.fridaylock.models.ConvertModel;
import com.sysania.fridaylock.models.LoginModel;
import com.sysania.fridaylock.models.LoginResponse;
import com.sysania.fridaylock.models.LogoutResponse;
import com.sysania.fridaylock.models.RefreshTokenModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.crypto.CryptoManager;

class AuthController extends BaseController implements ActionCallback {
    private static final String TAG = "h";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String GRANT_PASSWORD = "password";
    private static final String GRANT_REFRESH_TOKEN = "refresh_token";

    /**
     * A full login happens only when storage is not logged in and holds no refresh token. Every
     * other case refreshes, including a session that is already logged in, so each call renews the
     * token.
     */
    @Override
    public void ensureLoggedIn(ActionListener listener) {
        postBackground(() -> {
            if (!getStorage().isLoggedIn()) {
                AppUtils.syncWithServer();
                if (TextUtils.isEmpty(getStorage().getRefreshToken())) {
                    login(listener);
                } else {
                    refreshToken(listener);
                }
            } else {
                refreshToken(listener);
            }
        });
    }

    @Override
    public void registerForPush() {
        // The push registration id is handed to sendAppSettings as soon as registration completes.
        postBackground(() -> RegistrationManager.getInstance().register(this::sendAppSettings));
    }

    @Override
    public void logout(String token, final ActionListener actionListener) {
        // The listener is called only on a successful response, because only onResponse is
        // overridden here.
        getApi().logout(token, new LoggingCallback<LogoutResponse>() {

            @Override
            public void onResponse(LogoutResponse logoutResponse) {
                actionListener.onComplete();
            }
        });
    }

    private void sendAppSettings(String registrationId) {
        AppSettingsRequest request = new AppSettingsRequest();
        request.setDeviceId(AppUtils.getAndroidId());
        // A null or empty id, as passed after login, leaves the request carrying only the device
        // id.
        if (!TextUtils.isEmpty(registrationId)) {
            request.setRegistrationId(registrationId);
        }
        getApi().updateAppSettings(request, new ModelCallback());
    }

    private void storeLoginTokens(LoginResponse response) {
        // The header token is stored with the Bearer prefix included, ready to use as is.
        getStorage().setHeaderToken("Bearer " + response.getAccessToken());
        getStorage().setRefreshToken(response.getRefreshToken());
        // The absolute expiry is the current time in milliseconds plus expiresIn, added without
        // conversion; for example, 1000 plus 3600 gives 4600.
        getStorage().setTokenExpTime(System.currentTimeMillis() + response.getExpiresIn());
    }

    private void login(final ActionListener listener) {
        // The key is reset and then initialised, so each full login gets a fresh key pair whose
        // public key is sent Base64-encoded on a single line.
        CryptoManager.getInstance().resetKey();
        CryptoManager.getInstance().initStoredKey();
        String publicKey = Base64.encodeToString(CryptoManager.getInstance().getPublicKey(), Base64.NO_WRAP);
        LoginModel loginModel = new LoginModel(CLIENT_SECRET, GRANT_PASSWORD, publicKey);
        getApi().login(loginModel.toJson(), new LoggingCallback<LoginResponse>() {

            @Override
            public void onResponse(LoginResponse loginResponse) {
                postBackground(() -> {
                    // the new token is stored first, so the settings request carries it
                    finishLogin(loginResponse, listener);
                    sendAppSettings(null);
                });
            }

            // a failed login wipes the stored session but keeps the selected API target
            @Override
            public void onError(String errorCode){
                String plannedApi = getStorage().getTargetApi();
                getStorage().clearStorage();
                getStorage().setTargetApi(plannedApi);
            }
        });
    }

    private void finishLogin(LoginResponse loginResponse, ActionListener listener) {
        storeLoginTokens(loginResponse);
        // The listener may be null, and the tokens are stored either way.
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * A refresh uses the same login endpoint with the refresh_token grant. On failure it retries
     * as a full login, and a failed full login clears storage instead of retrying, which ends the
     * chain.
     */
    private void refreshToken(final ActionListener listener) {
        RefreshTokenModel loginModel = new RefreshTokenModel(CLIENT_SECRET, GRANT_REFRESH_TOKEN, getStorage().getRefreshToken());
        getApi().login(loginModel.toJson(), new LoggingCallback<LoginResponse>() {

            @Override
            public void onResponse(final LoginResponse loginResponse) {
                postBackground(() -> finishLogin(loginResponse, listener));
            }

            @Override
            public void onError(String errorCode) {
                Logger.logError(TAG, "Token refresh failed with : " + errorCode);
                postBackground(() -> login(listener));
            }
        });
    }

    /**
     * Successful responses to the settings update are deliberately ignored.
     */
    private class ModelCallback<T extends ConvertModel> extends LoggingCallback<T> {

        @Override
        public void onResponse(T t) {

        }

    }

}
