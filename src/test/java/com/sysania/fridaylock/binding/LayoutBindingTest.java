/*
 * Checks that layouts inflate to the generated binding classes the data-binding mapper assigns to
 * them, inside a themed AppCompat activity. It also checks that the lock list's page indicator is
 * laid out wide enough. The first test walks a fixed table of layout ids and binding classes. It
 * collects every mismatch or exception and asserts once at the end, so a single run names every
 * broken layout. The second test seeds a backend with two locks at two places, opens the lock list
 * signed in, waits for both pages, and compares the indicator's measured width with what its
 * circles need.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.widgets.CustomCirclePagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each layout the binding table (android.databinding.DataBinderMapperImpl) names inflates to its binding class. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    /**
     * Each row pairs a layout resource id with the exact binding class the mapper must return for
     * it; a row counts as correct only if both ways of binding give that class.
     */
    private static final Object[][] TABLE = {
            {R.layout.activity_battery_info, PagerHeaderBinding.class},
            {R.layout.activity_wifi_fw, WifiSegmentsBinding.class},
            {R.layout.fragment_found_device_list, DevicesBinding.class},
            {R.layout.layout_unconfirmed, LockSwitchItemBinding.class},
            {R.layout.activity_settings, PlaceListBinding.class},
            {R.layout.fragment_contacts_list, ContactInputBinding.class},
            {R.layout.item_wifi_scan_result, WifiInfoBinding.class},
            {R.layout.fragment_charge_battery, ChargeBatteryBinding.class},
            {R.layout.activity_assist_lock_settings, LockSettingsBinding.class},
            {R.layout.activity_sign_up, NameEntryBinding.class}, {R.layout.fragment_history, PlaceItemBinding.class},
            {R.layout.activity_person_profile, PersonShareBinding.class},
            {R.layout.fragment_wifi_password, WifiPasswordBinding.class},
            {R.layout.activity_enter_code, LogoInputBinding.class},
            {R.layout.item_shared_lock, LockCheckBinding.class},
            {R.layout.fragment_product_setup, InstallProgressBinding.class},
            {R.layout.activity_recurring_time_picker, SchedulePickerBinding.class},
            {R.layout.profile_email_item, EmailLabelBinding.class},
            {R.layout.activity_instructions, WebViewBinding.class},
            {R.layout.activity_fw_update, FirmwareUpdateBinding.class},
            {R.layout.activity_support, LockModesBinding.class}, {R.layout.activity_timezone, ListBinding.class},
            {R.layout.activity_enter_pin_code, WelcomeEnterCodeBinding.class},
            {R.layout.profile_ap_item, AccessPointItemBinding.class},
            {R.layout.item_person, UserHeaderBinding.class}, {R.layout.fragment_invite, InvitationBinding.class},
            {R.layout.fragment_calibrate_open_close, LockDetailBinding.class},
            {R.layout.activity_lock_list, HomePagerBinding.class},
            {R.layout.fragment_enable_wifi, WifiSettingsBinding.class},
            {R.layout.settings_place_item, LockListBinding.class},
            {R.layout.fragment_setup_finished, CreateAccountBinding.class},
            {R.layout.fragment_lock_list, UsersListBinding.class},
            {R.layout.fragment_remove_shell, RemoveShellBinding.class},
            {R.layout.fragment_enter_setup_code, EnterCodeBinding.class},
            {R.layout.activity_history, PagerBinding.class}, {R.layout.item_lock, LockItemBinding.class},
            {R.layout.profile_removable_email_item, EmailEditBinding.class},
            {R.layout.fragment_location_name, LockPlaceBinding.class},
            {R.layout.activity_restricted_time_picker, LoopScheduleBinding.class},
            {R.layout.activity_lock_name_settings, LockEditBinding.class},
            {R.layout.settings_lock_item, LockInfoBinding.class}, {R.layout.wifi_fw_item, WifiSegmentBinding.class},
            {R.layout.activity_welcome, InviteCodeBinding.class}, {R.layout.activity_splash, WelcomeBinding.class},
            {R.layout.activity_login, PhoneNumberBinding.class}, {R.layout.activity_profile, ProfileBinding.class},
            {R.layout.activity_lock_settings, LockDetailsBinding.class},
            {R.layout.item_activity, ActivityItemBinding.class}
    };

    /**
     * Inflated with a parent under the app's theme, and bound once by layout id (inflate) and once by the root's
     * tag (bind, the path the list widgets take): a wrong tag, id or view class fails here.
     */
    @Test
    public void everyLayoutInflatesToItsBinding() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, so views that read theme attributes during
        // inflation find them.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The parent supplies layout params for each root, but since attachToRoot is false it
        // stays empty and can be reused for every row.
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        for (Object[] row : TABLE) {
            // The resource entry name is read before the try, so it can label a row even when
            // inflation throws.
            String name = activity.getResources().getResourceEntryName((Integer) row[0]);
            try {
                // Binds by layout id through the mapper's table.
                ViewDataBinding inflated = DataBindingUtil.inflate(inflater, (Integer) row[0], parent, false);
                // Inflates plainly and binds from the root view's tag, the path adapters and list
                // widgets take; a wrong or missing tag shows up here and not above.
                ViewDataBinding bound = DataBindingUtil.bind(inflater.inflate((Integer) row[0], parent, false));
                // Class identity, not instanceof, so a subclass or a neighbouring layout's binding
                // still counts as a failure.
                if (inflated.getClass() != row[1] || bound.getClass() != row[1]) {
                    failed.add(name + " gave " + inflated.getClass().getSimpleName() + "/" + bound.getClass().getSimpleName());
                }
            } catch (RuntimeException e) {
                // Catching per row keeps one broken layout from hiding the rest; the exception
                // text goes into the report.
                failed.add(name + ": " + e);
            }
        }
        // Comparing with an empty list makes a failing assertion print every collected problem at
        // once.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The lock list's page dots (one a place) measure wide enough for the circles they draw, 2 radii apart. */
    @Test
    public void pageDotsOnTheLockListFitTheirCircles() throws Exception {
        // This test starts its own backend and stops it in the finally block, since the class has
        // no teardown.
        StandInBackend backend = Host.backend();
        try {
            // Two locks at two different places give the pager two pages, so the indicator has two
            // dots to draw.
            backend.addLock("+15550002222", "0B0B0C01", "KEY1", "Front", "Home");
            backend.addLock("+15550002222", "0B0B0C02", "KEY2", "Shed", "Garden");
            App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550002222"));
            // The session is marked logged in, with a verified profile, before the screen is
            // built.
            App.getSessionService().setLoggedIn();
            Profile verified = new Profile();
            verified.setVerified(true);
            App.getSessionService().setProfile(verified);
            LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
            ViewPager pager = home.findViewById(R.id.view_pager);
            CustomCirclePagerIndicator dots = home.findViewById(R.id.indicator);
            // Waits until the adapter reports two pages and the pager holds two child views,
            // meaning the pages exist and the indicator has been measured for them.
            Host.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
            // Two circles take 2 × 2r and the gap between them another 2r, plus both paddings;
            // with radius 5 and padding 10 on each side that is 20 + 20 + 10 = 50.
            float needed = dots.getPaddingLeft() + dots.getPaddingRight() + 2 * 2 * dots.getRadius() + 2 * dots.getRadius();
            assertTrue("width " + dots.getWidth() + ", circles need " + needed, dots.getWidth() >= needed);
        } finally {
            backend.stop();
        }
    }
}
