/*
 * Implements the app's server API by turning each call into a Retrofit request on the RestAPI held
 * by RetrofitHolder and passing the asynchronous result to a ConvertCallback. String parameters
 * arrive as JSON text and are re-encoded by toFormBody as a url-encoded form, while request model
 * objects are handed to RestAPI as they are. Each result goes through one of three enqueue helpers
 * that differ in how they report errors. enqueueModel, which most calls use, builds its error text
 * with getErrorMessage, and that step may also ask the core service to log in again.
 */
package com.sysania.fridaylock.net;

import android.text.TextUtils;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.models.AppSettingsRequest;
import com.sysania.fridaylock.models.BaseModel;
import com.sysania.fridaylock.models.EnvelopeMessagesResponse;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.utils.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockApiClient implements ApiClient {
    private static final String LOG_TAG = "j";

    /**
     * RetrofitHolder keeps its API and client in static fields, so reset and cancelAll through
     * this holder act on the same instance every caller uses.
     */
    private final RetrofitHolder retrofitHolder = new RetrofitHolder();

    private RestAPI getApi() {
        return retrofitHolder.getApi();
    }

    /**
     * The params string must be the text of a JSON object, and its top-level fields become the
     * form fields sent to the server.
     */
    @Override
    public void login(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().login(toFormBody(params)), callback);
    }

    @Override
    public void logout(final String params, final ConvertCallback callback) {
        enqueueEmpty(getApi().logout(toFormBody(params)), callback);
    }

    @Override
    public void updateAppSettings(final AppSettingsRequest params, final ConvertCallback callback) {
        enqueueModel(getApi().updateAppSettings(params), callback);
    }

    @Override
    public void validateInvitationCode(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().validateInvitationCode(toFormBody(params)), callback);
    }

    @Override
    public void validatePhone(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().validatePhone(toFormBody(params)), callback);
    }

    @Override
    public void revalidatePhone(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().validatePhone(toFormBody(params)), callback);
    }

    @Override
    public void registerLock(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().registerLock(toFormBody(params)), callback);
    }

    @Override
    public void routeToServer(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().routeToServer(toFormBody(params)), callback);
    }

    /**
     * The reply is a bare list rather than a BaseModel, so it goes through enqueueMessages instead
     * of enqueueModel.
     */
    @Override
    public void requestMessagesByLock(final String lockId, final ConvertCallback callback) {
        enqueueMessages(getApi().requestMessagesByLock(lockId), callback);
    }

    @Override
    public void updateLock(final int lockId, final String params, final ConvertCallback callback) {
        enqueueModel(getApi().updateLock(lockId, toFormBody(params)), callback);
    }

    @Override
    public void deleteLock(final int lockId, final ConvertCallback callback) {
        enqueueModel(getApi().deleteLock(lockId), callback);
    }

    /**
     * Rebuilds the API against the session's current target address; getApi alone keeps using the
     * address it was first built with.
     */
    @Override
    public void reset() {
        retrofitHolder.reset();
    }

    /**
     * Calls cancelled this way end in each helper's onFailure, so enqueueModel callers get the
     * connectivity message.
     */
    @Override
    public void cancelAll() {
        retrofitHolder.cancelAll();
    }

    @Override
    public void addLock(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().addLock(toFormBody(params)), callback);
    }

    @Override
    public void checkFirmware(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().checkFirmware(toFormBody(params)), callback);
    }

    @Override
    public void canUpdateFirmware(final String params, final ConvertCallback callback) {
        enqueueModel(getApi().canUpdateFirmware(toFormBody(params)), callback);
    }

    @Override
    public void sendInvite(final InvitationRequestModel params, final ConvertCallback callback) {
        enqueueModel(getApi().sendInvite(params), callback);
    }

    @Override
    public void getProfile(final ConvertCallback callback) {
        enqueueModel(getApi().getProfile(), callback);
    }

    @Override
    public void updateProfile(final ProfileUpdateRequest params, final ConvertCallback callback) {
        enqueueModel(getApi().updateProfile(params), callback);
    }

    @Override
    public void updateUserProfile(final UserProfileUpdateRequest params, final ConvertCallback callback) {
        enqueueModel(getApi().updateAp(params), callback);
    }

    @Override
    public void getPlaces(final ConvertCallback callback) {
        enqueueModel(getApi().getPlaces(), callback);
    }

    @Override
    public void getActivities(final ConvertCallback callback) {
        enqueueModel(getApi().getActivities(), callback);
    }

    // Converts a flat JSON object into an url-encoded form body
    private RequestBody toFormBody(final String params) {
        try {
            // Each top-level primitive value is written as its plain text, then URL-encoded,
            // e.g. {"phone":"+1 555","pin":12} becomes phone=%2B1+555&pin=12.
            // Nested objects go out as their unquoted JSON text.
            final JsonObject json = GsonHolder.getGson().fromJson(params, JsonObject.class);
            final StringBuilder res = new StringBuilder();
            // Fields are written in the order they appear in the JSON text.
            for (final Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (res.length() > 0) {
                    res.append("&");
                }

                // Quote characters are removed from keys, and from the JSON text of nested objects
                // or arrays, before encoding; URLEncoder writes spaces as +.
                res.append(e.getKey().replaceAll("\"", ""))
                        .append("=")
                        .append(URLEncoder.encode(e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                                : e.getValue().toString().replaceAll("\"", ""), "UTF-8"));
            }
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), res.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorException(LOG_TAG, "urlEncode()", e);
            // The fallback sends the raw JSON text under the form media type.
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
        }
    }

    /**
     * Only a 2xx reaches the callback, as onResponse(null). Error statuses and network failures
     * never call it, so callers must not wait for an error.
     */
    private void enqueueEmpty(final Call<Void> call, final ConvertCallback callback) {
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {
                // failures are ignored
            }
        });
    }

    /**
     * Exactly one of onResponse or onError runs per call. A 2xx still counts as an error when the
     * body is missing or its noErrors() is false.
     */
    private <T extends BaseModel> void enqueueModel(final Call<T> call,  final ConvertCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> call, final Response<T> response) {
                if (response.isSuccessful()) {
                    if (response.body() == null || !response.body().noErrors()) {
                        callback.onError(getErrorMessage(response));
                        return;
                    }
                    callback.onResponse(response.body());
                } else {
                    callback.onError(getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {
                // No connection, a timeout and cancellation through cancelAll all end here with
                // one fixed user-facing message; the throwable's own text is not passed on.
                callback.onError("Please ensure your device has internet access and try again");
            }
        });
    }

    /**
     * The server is expected to answer with a bare JSON array, which is wrapped as {"list": ...}
     * so Gson can fill EnvelopeMessagesResponse; a body of [{...},{...}] is parsed as {
     * "list":[{...},{...}]}. Unlike enqueueModel, this helper accepts a null callback, skips
     * getErrorMessage and reports a non-2xx with the HTTP status message.
     */
    private void enqueueMessages(final Call<ResponseBody> call, final ConvertCallback<BaseModel> callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (callback != null) {
                    try {
                        if (response.isSuccessful()) {
                            callback.onResponse(GsonHolder.getGson().fromJson("{ \"list\":" + response.body().string() + "}", EnvelopeMessagesResponse.class));
                        } else {
                            callback.onError(response.message());
                        }
                    } catch (Exception e) {
                        // A missing body, an unreadable stream or invalid JSON all land here and
                        // are reported with the raw response line, not the exception.
                        callback.onError("Cannot parse " + response.raw().toString());
                    }
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                if (callback != null) {
                    // The throwable's own message is passed on here, and it may be null.
                    callback.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Takes the first non-empty message from three sources in turn: the parsed body's getError(),
     * then the error body read as ErrorBody, then the HTTP status message. For a 401 whose error
     * body is {"message":"Forbidden"}, there is no parsed body, so step one yields nothing, step
     * two yields Forbidden, and the re-login below is triggered.
     */
    private <T extends BaseModel> String getErrorMessage(final Response<T> response) {
        String errMsg = "";
        if (response.body() != null) {
            errMsg = response.body().getError();
        }

        if (TextUtils.isEmpty(errMsg) && response.errorBody() != null) {
            try {
                // The error body stream can be read only once, so it is read into a string before
                // parsing. A body that is not JSON throws, which leaves the message empty, so the
                // status text is used.
                final String body = response.errorBody().string();
                errMsg = GsonHolder.getGson().fromJson(body, ErrorBody.class).getMessage();
            } catch (Exception e) {
                Logger.logErrorException(LOG_TAG, "getErrorMessage()", e);
            }
        }

        if (TextUtils.isEmpty(errMsg)) {
            errMsg = response.message();
        }

        // Matched by substring on whichever message was chosen above. On an authentication failure
        // the core service logs in again.
        if (errMsg.contains("Authentication credentials were not provided") || errMsg.contains("Forbidden")) {
            App.getCoreService().requestCompletion(null);
        }

        return errMsg;
    }

    /**
     * Gson fills this from an error body. getMessage prefers error over message, so
     * {"error":"e","message":"m"} gives e and {"message":"m"} gives m.
     */
    private class ErrorBody {
        private String error;
        private String message;

        public String getMessage() {
            return TextUtils.isEmpty(error) ? message : error;
        }
    }
}
