/*
 * Retrofit description of the server's HTTP endpoints: each annotation gives verb and path, @Body
 * parameters become the request body, @Path fills the {id} segment and @Query appends lock_key.
 * Each method returns a Retrofit Call that does nothing until executed or enqueued. Paths start
 * with a slash, so Retrofit resolves them against the host of the base URL, dropping any path part
 * the base URL carries.
 */
package com.sysania.fridaylock.net;

import com.sysania.fridaylock.models.AppSettingsRequest;
import com.sysania.fridaylock.models.CanUpdateFirmwareResponse;
import com.sysania.fridaylock.models.CheckFirmwareResponse;
import com.sysania.fridaylock.models.EnvelopeRouteResponse;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.InvitationResponse;
import com.sysania.fridaylock.models.InvitationValidationResponse;
import com.sysania.fridaylock.models.LockRegistrationResponse;
import com.sysania.fridaylock.models.LockUpdateResponse;
import com.sysania.fridaylock.models.LoginResponse;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileResponse;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.models.ValidationResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestAPI {
    /**
     * The RequestBody is passed as given, so the caller chooses its content type and encoding for
     * the token request.
     */
    @POST("/oauth2/token/")
    Call<LoginResponse> login(@Body RequestBody body);

    /**
     * Call<Void> discards the response body, so only the status reaches the caller.
     */
    @POST("/oauth2/revoke_token/")
    Call<Void> logout(@Body RequestBody body);

    @GET("/api_2112/v1/places/")
    Call<PlacesResponse> getPlaces();

    /**
     * Parsed into PlacesResponse like getPlaces, so activity data must fit that model's shape.
     */
    @GET("/api_2112/v1/activities/")
    Call<PlacesResponse> getActivities();

    /**
     * ResponseBody skips conversion, leaving the caller to read and close the raw body.
     */
    @GET("/api_2112/v1/locksmessages/")
    Call<ResponseBody> requestMessages();

    /**
     * A null lockKey drops the lock_key parameter, giving the same request as requestMessages.
     */
    @GET("/api_2112/v1/locksmessages/")
    Call<ResponseBody> requestMessagesByLock(@Query("lock_key") String lockKey);

    @POST("/api_2112/v1/locksmessages/")
    Call<EnvelopeRouteResponse> routeToServer(@Body RequestBody body);

    @POST("/api_2112/v1/check_firmware_version/")
    Call<CheckFirmwareResponse> checkFirmware(@Body RequestBody body);

    @POST("/api_2112/v1/get_firmware_update/")
    Call<CanUpdateFirmwareResponse> canUpdateFirmware(@Body RequestBody body);

    @POST("/api_2112/v1/invitation_code_check/")
    Call<InvitationValidationResponse> validateInvitationCode(@Body RequestBody body);

    @POST("/api_2112/v1/phone_number_check/")
    Call<ValidationResponse> validatePhone(@Body RequestBody body);

    @POST("/api_2112/v1/invitations/")
    Call<InvitationResponse> sendInvite(@Body InvitationRequestModel profileUpdateRequest);

    @PUT("/api_2112/v1/userprofile/")
    Call<UserProfileResponse> updateAp(@Body UserProfileUpdateRequest profileUpdateRequest);

    @GET("/api_2112/v1/profile/")
    Call<ProfileResponse> getProfile();

    @PUT("/api_2112/v1/profile/")
    Call<ProfileResponse> updateProfile(@Body ProfileUpdateRequest profileUpdateRequest);

    @POST("/api_2112/v1/locks/")
    Call<LockUpdateResponse> addLock(@Body RequestBody body);

    @PUT("/api_2112/v1/locks/{id}/")
    Call<LockUpdateResponse> updateLock(@Path("id") int lockId, @Body RequestBody body);

    @DELETE("/api_2112/v1/locks/{id}/")
    Call<LockUpdateResponse> deleteLock(@Path("id") int lockId);

    @PUT("/api_2112/v1/appsettings/")
    Call<LockUpdateResponse> updateAppSettings(@Body AppSettingsRequest body);

    @POST("/api_2112/v1/registerlock/")
    Call<LockRegistrationResponse> registerLock(@Body RequestBody body);
}
