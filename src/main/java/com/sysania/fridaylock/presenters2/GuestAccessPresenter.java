/*
 * Edits one guest's access to a place; the guest is the first entry in the place's guest list. The
 * lock selection, key type, notify option and access window are read from the view when a request
 * is built. Granting and removal both build a profile update request, attach a one-time listener
 * and send it. On success the places list is refreshed, and the view gets onGuestUpdated when that
 * refresh reports back. Restricted and recurring windows arrive as Intent extras, are parsed on
 * the shared handler and stored on the guest, and later requests copy them from there.
 */
package com.sysania.fridaylock.presenters2;

import android.content.Intent;
import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.contracts.GuestView;
import com.sysania.fridaylock.utils.ApModelMapper;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.TimeOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

public class GuestAccessPresenter extends BasePresenter {

    private static final String TAG = "at";

    private final Person guest;
    private final Place place;
    private final GuestView view;

    private GuestAccessPresenter(Place place, GuestView view) {
        this.place = place;
        this.view = view;
        // Precondition: the place has at least one guest, otherwise get(0) throws; buildRequest
        // reads the same first entry again.
        guest = place.getGuests().get(0);
    }

    public static GuestAccessPresenter create(Place place, GuestView view) {
        return new GuestAccessPresenter(place, view);
    }

    public Person getGuest() {
        return guest;
    }

    public boolean isOwner() {
        // Uses contains on the owners list, so the result follows how Person defines equality.
        return place.getOwners().contains(guest);
    }

    public void applyAccess(boolean grant) {
        if (grant) {
            grantAccess();
        } else {
            removeGuest();
        }
    }

    private void removeGuest() {
        view.showRemoveLoading();
        UserProfileUpdateRequest request = buildRequest(false);
        // The listener is attached before the request is sent, so a result delivered during the
        // send is still seen; it handles the first property change and then detaches itself.
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                view.hideLoading();
                if (request.isSuccess()) {
                    onAccessUpdated();
                }
                // Called on both outcomes; it shows something only when the request carries a
                // non-empty error message.
                reportError(request);
                request.removeOnPropertyChangedCallback(this);
            }
        });
        getRequestSender().sendProfileUpdate(request);
    }

    private void reportError(UserProfileUpdateRequest request) {
        if (!TextUtils.isEmpty(request.getErrorMessage())) {
            view.showError(request.getErrorMessage());
        }
    }

    /**
     * Unlike removal, this shows the general loading indicator and sends the view's selected
     * locks.
     */
    public void grantAccess() {
        view.showLoading();
        UserProfileUpdateRequest request = buildRequest(true);
        observeRequest(request);
        getRequestSender().sendProfileUpdate(request);
    }

    private void observeRequest(UserProfileUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                view.hideLoading();
                if (request.isSuccess()) {
                    onAccessUpdated();
                }
                reportError(request);
            }
        });
    }

    /**
     * The view gets onGuestUpdated on the refresh's first property change, whether or not the
     * refresh succeeded.
     */
    private void onAccessUpdated() {
        PlacesResponse response = new PlacesResponse();
        observeRefresh(response);
        getRequestSender().requestPlaces(response, false);
        getSettingsStore().setProductAdded(true);
    }

    private void observeRefresh(PlacesResponse response) {
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                response.removeOnPropertyChangedCallback(this);
                view.onGuestUpdated();
            }
        });
    }

    private void applyRestricted(String restrictedStart, String restrictedEnd, String restrictedSummary) {
        // If a parse fails, any value not yet formatted stays empty. A bad start leaves both
        // values empty; a bad end keeps the formatted start and leaves the end empty. The guest is
        // updated in every case with the given summary.
        String start, end = "";
        start = "";
        try {
            start = TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(restrictedStart));
            end = TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(restrictedEnd));
        } catch (ParseException e) {
            Logger.logErrorException(TAG, "updateRestricted()", e);
        }
        guest.updateRestricted(start, end, restrictedSummary);
    }

    private UserProfileUpdateRequest buildRequest(boolean grant) {
        Person guest = place.getGuests().get(0);
        UserProfileUpdateRequest request = new UserProfileUpdateRequest();
        request.setPlaceName(place.getPlaceName());
        request.setUserName(guest.getUsername());
        // Keys list the ids of every lock in the place, while the locks field carries the codes of
        // only the chosen locks.
        request.setKeys(ApModelMapper.getLockIds(getLocks()));
        // Granting sends the view's selected locks, the ones the guest keeps. Removing sends none.
        request.setLocks(ApModelMapper.getLockCodes(grant ? view.getSelectedLocks() : new ArrayList<>()));
        request.setTimeZone(TimeZone.getDefault().getID());
        // Key type and notify go out as the strings owner/guest and yes/no.
        request.setKeyType(view.isOwnerSelected() ? "owner" : "guest");
        request.setNotify(view.isNotifyEnabled() ? "yes" : "no");
        applyAccessType(request);

        return request;
    }

    /**
     * Checks unlimited, then recurring, then restricted, and uses the first one the view reports
     * as selected; if none is selected, no access type is set. The recurring and restricted values
     * come from the guest, as last updated by parseRecurring or parseRestricted.
     */
    private void applyAccessType(UserProfileUpdateRequest request) {
        if (view.isUnlimitedSelected()) {
            request.setAccessType("unlimited");
        } else if (view.isRecurringSelected()) {
            request.setAccessType("recurring");
            request.setRecurringDays(guest.getRecurringDays());
            request.setRecurringStart(guest.getRecurringStart());
            request.setRecurringEnd(guest.getRecurringEnd());
        } else if (view.isRestrictedSelected()) {
            request.setAccessType("restricted");
            request.setRestrictedEnd(guest.getRestrictedEnd());
            request.setRestrictedStart(guest.getRestrictedStart());
        }
    }

    public ArrayList<Lock> getLocks() {
        return place.getLocks();
    }

    public String getSelectedLocksText() {
        return getFormattedString(R.string.selected_locks, place.getPlaceName());
    }

    public void applyUnlimited() {
        guest.setUnlimited();
    }

    public String getPhotoUrl() {
        return guest.getPhoto();
    }

    public void onRestrictedResult(Intent data) {
        // Parsing is posted to the shared handler, so it runs after any runnables already queued
        // there.
        post(() -> parseRestricted(data));
    }

    private void parseRestricted(Intent data) {
        // When the extras are null or empty, the guest is left unchanged.
        if (data.getExtras() != null && !data.getExtras().isEmpty()) {
            String start = data.getStringExtra("restricted_start");
            String end = data.getStringExtra("restricted_end");
            boolean oneDay = data.getBooleanExtra("restricted_today", false);
            String summary;
            // For a one-day window, each timestamp must contain a space; the summary uses the
            // second space-separated token of each. Example: start "D 10:00" and end "D 12:00"
            // give the today string, a space, then "10:00 - 12:00". Otherwise the full strings are
            // joined with " - ".
            if (oneDay) {
                summary = getStringRes(R.string.today).concat(" ") + start.split(" ")[1].concat(" - ").concat(end.split(" ")[1]);
            } else {
                summary = start.concat(" - ").concat(end);
            }
            applyRestricted(start, end, summary);
        }
    }

    public void onRecurringResult(Intent data) {
        post(() -> parseRecurring(data));
    }

    private void parseRecurring(Intent data) {
        if (data.getExtras() != null && !data.getExtras().isEmpty()) {
            String start = data.getStringExtra("recurring_start");
            String end = data.getStringExtra("recurring_end");
            String days = data.getStringExtra("recurring_days");

            // Example: days "Mon", start "09:00" and end "17:00" give "Mon - 09:00 - 17:00".
            String recurringSummary = days + " - " + start + " - " + end;
            guest.updateRecurring(start, end, days, recurringSummary);
        }
    }

}
