/*
 * Resolves data-binding objects for a fixed set of layouts. Given a root view and the integer id
 * of the layout it was inflated from, the single-view getDataBinder checks that the view's tag is
 * the exact string for that same layout. It then builds the binding class that the table pairs
 * with that layout. getLayoutId runs the same table backwards, from tag string to layout id, and
 * the multi-view getDataBinder never resolves anything. The class holds no state, so its methods
 * can be called in any order and any number of times, but the two switches are parallel tables
 * that stay correct only while every layout appears in both with identical tag text.
 */
package android.databinding;

import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.EnterCodeBinding;
import com.sysania.fridaylock.binding.DevicesBinding;
import com.sysania.fridaylock.binding.PlaceItemBinding;
import com.sysania.fridaylock.binding.InvitationBinding;
import com.sysania.fridaylock.binding.LockPlaceBinding;
import com.sysania.fridaylock.binding.UsersListBinding;
import com.sysania.fridaylock.binding.InstallProgressBinding;
import com.sysania.fridaylock.binding.RemoveShellBinding;
import com.sysania.fridaylock.binding.CreateAccountBinding;
import com.sysania.fridaylock.binding.WifiPasswordBinding;
import com.sysania.fridaylock.binding.ActivityItemBinding;
import com.sysania.fridaylock.binding.LockItemBinding;
import com.sysania.fridaylock.binding.UserHeaderBinding;
import com.sysania.fridaylock.binding.LockCheckBinding;
import com.sysania.fridaylock.binding.WifiInfoBinding;
import com.sysania.fridaylock.binding.LockSwitchItemBinding;
import com.sysania.fridaylock.binding.AccessPointItemBinding;
import com.sysania.fridaylock.binding.EmailLabelBinding;
import com.sysania.fridaylock.binding.EmailEditBinding;
import com.sysania.fridaylock.binding.LockInfoBinding;
import com.sysania.fridaylock.binding.LockListBinding;
import com.sysania.fridaylock.binding.WifiSegmentBinding;
import com.sysania.fridaylock.binding.LockSettingsBinding;
import com.sysania.fridaylock.binding.PagerHeaderBinding;
import com.sysania.fridaylock.binding.LogoInputBinding;
import com.sysania.fridaylock.binding.WelcomeEnterCodeBinding;
import com.sysania.fridaylock.binding.FirmwareUpdateBinding;
import com.sysania.fridaylock.binding.PagerBinding;
import com.sysania.fridaylock.binding.WebViewBinding;
import com.sysania.fridaylock.binding.HomePagerBinding;
import com.sysania.fridaylock.binding.LockEditBinding;
import com.sysania.fridaylock.binding.LockDetailsBinding;
import com.sysania.fridaylock.binding.PhoneNumberBinding;
import com.sysania.fridaylock.binding.PersonShareBinding;
import com.sysania.fridaylock.binding.ProfileBinding;
import com.sysania.fridaylock.binding.SchedulePickerBinding;
import com.sysania.fridaylock.binding.LoopScheduleBinding;
import com.sysania.fridaylock.binding.PlaceListBinding;
import com.sysania.fridaylock.binding.NameEntryBinding;
import com.sysania.fridaylock.binding.WelcomeBinding;
import com.sysania.fridaylock.binding.LockModesBinding;
import com.sysania.fridaylock.binding.ListBinding;
import com.sysania.fridaylock.binding.InviteCodeBinding;
import com.sysania.fridaylock.binding.WifiSegmentsBinding;
import com.sysania.fridaylock.binding.LockDetailBinding;
import com.sysania.fridaylock.binding.ChargeBatteryBinding;
import com.sysania.fridaylock.binding.ContactInputBinding;
import com.sysania.fridaylock.binding.WifiSettingsBinding;

// Maps layout ids and view tags to their generated binding classes.
class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * The class has no fields, and each lookup depends only on its arguments. One instance can
     * therefore serve any number of callers.
     */
    public DataBinderMapperImpl() {}

    /**
     * Returns the binding for a view inflated from layoutId. The view's tag must be exactly
     * "layout/<layout name>_0" for that id. A missing tag throws RuntimeException, and any other
     * tag throws IllegalArgumentException. So a view from one layout, passed with another layout's
     * id, fails instead of being bound with the wrong class. Ids not listed return null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each R.layout value must be a distinct constant, since two equal case labels would not
        // compile. Every case is wrapped in braces so each one can declare its own final tag with
        // the same name.
        switch(layoutId) {
        // This is the first entry of the pattern every case follows: read the tag, reject null,
        // compare it against one literal, then either construct the binding or throw. For example,
        // id R.layout.activity_battery_info with a view tagged "layout/activity_battery_info_0"
        // returns a new PagerHeaderBinding wrapping that view.
        case R.layout.activity_battery_info: {
            // The tag is read once into a local, so the null check, the comparison and the error
            // message below all see the same object, even if the view's tag is replaced
            // afterwards.
            final Object tag = view.getTag();
            // A missing tag gets its own exception type and message, separate from a wrong tag.
            // This lets the two faults be told apart in a crash report.
            if(tag == null) {
                // This is thrown before any comparison, so for a missing tag the message does not
                // name the layout that was requested; only the stack trace shows which case ran.
                throw new RuntimeException("view must have a tag");
            }
            // The literal is the receiver of equals, so a tag that is not a String just fails to
            // match. It reaches the IllegalArgumentException below rather than causing a
            // ClassCastException. Matching is exact and case-sensitive, so a tag with extra spaces
            // or another suffix is rejected too.
            if ("layout/activity_battery_info_0".equals(tag)) {
                // The binding class is chosen by this table, not by the layout name:
                // activity_battery_info yields PagerHeaderBinding. Renaming a layout means
                // updating both the case label and the tag string here, and the matching entry in
                // getLayoutId.
                return new PagerHeaderBinding(component, view);
            }
            // The received tag goes into the message, so the mismatching layout can be identified
            // from the stack trace alone.
            throw new IllegalArgumentException("The tag for activity_battery_info is invalid. Received: " + tag);
        }
        // Mismatch example: a view tagged "layout/wifi_fw_item_0" passed with this id fails the
        // equals below and throws, even though wifi_fw_item is itself a listed layout with its own
        // case.
        case R.layout.activity_wifi_fw: {
            // View.getTag returns whatever object was last set on this root view, so a tag set by
            // other code before binding is what gets checked here.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_wifi_fw_0".equals(tag)) {
                // Each call uses new, so nothing is cached here, and two calls with the same view
                // and id give two distinct binding instances.
                return new WifiSegmentsBinding(component, view);
            }
            // This is reached for any non-null tag other than the literal above, including the
            // right text in another letter case. A non-String tag appears after "Received: "
            // through its toString.
            throw new IllegalArgumentException("The tag for activity_wifi_fw is invalid. Received: " + tag);
        }
        // fragment_found_device_list yields DevicesBinding. Only the id picks the case; the view's
        // tag is checked but never used to choose the class.
        case R.layout.fragment_found_device_list: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_found_device_list_0".equals(tag)) {
                return new DevicesBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_found_device_list is invalid. Received: " + tag);
        }
        // layout_unconfirmed yields LockSwitchItemBinding. Renaming this layout means changing the
        // case label, the tag literal and the message text here, plus the matching case in
        // getLayoutId, and all of them must agree.
        case R.layout.layout_unconfirmed: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/layout_unconfirmed_0".equals(tag)) {
                return new LockSwitchItemBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_unconfirmed is invalid. Received: " + tag);
        }
        // activity_settings yields PlaceListBinding. Case labels are compile-time constants, so an
        // id that matches none of them skips every case and reaches the null return at the end.
        case R.layout.activity_settings: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_settings_0".equals(tag)) {
                return new PlaceListBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        // fragment_contacts_list yields ContactInputBinding. The component argument is passed
        // straight to every constructor and never inspected in this method, so a null component is
        // passed on unchanged.
        case R.layout.fragment_contacts_list: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_contacts_list_0".equals(tag)) {
                return new ContactInputBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_contacts_list is invalid. Received: " + tag);
        }
        // item_wifi_scan_result yields WifiInfoBinding. Row layouts like this one get the same tag
        // check as full screens, so every row view passed in needs its tag as well.
        case R.layout.item_wifi_scan_result: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/item_wifi_scan_result_0".equals(tag)) {
                return new WifiInfoBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for item_wifi_scan_result is invalid. Received: " + tag);
        }
        // fragment_charge_battery yields ChargeBatteryBinding. Because the null tag is rejected
        // first, the equals call below never receives null.
        case R.layout.fragment_charge_battery: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_charge_battery_0".equals(tag)) {
                return new ChargeBatteryBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_charge_battery is invalid. Received: " + tag);
        }
        // activity_assist_lock_settings yields LockSettingsBinding, while activity_lock_settings
        // further down yields LockDetailsBinding; the two settings screens are separate entries
        // with separate tags.
        case R.layout.activity_assist_lock_settings: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_assist_lock_settings_0".equals(tag)) {
                return new LockSettingsBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_assist_lock_settings is invalid. Received: " + tag);
        }
        // activity_sign_up yields NameEntryBinding. Every case ends in either a return or a throw,
        // so a matched case never falls through into the next label.
        case R.layout.activity_sign_up: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_sign_up_0".equals(tag)) {
                return new NameEntryBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_sign_up is invalid. Received: " + tag);
        }
        // Example: a view tagged "layout/activity_history_0" passed with R.layout.fragment_history
        // throws an IllegalArgumentException naming fragment_history, since only the exact
        // fragment tag passes here.
        case R.layout.fragment_history: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_history_0".equals(tag)) {
                // fragment_history binds as PlaceItemBinding, while activity_history binds as
                // PagerBinding. The fragment and the activity of the same name use unrelated
                // bindings.
                return new PlaceItemBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        // activity_person_profile yields PersonShareBinding, while activity_profile yields
        // ProfileBinding; the two profile screens are distinct rows of this table.
        case R.layout.activity_person_profile: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_person_profile_0".equals(tag)) {
                return new PersonShareBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_person_profile is invalid. Received: " + tag);
        }
        // fragment_wifi_password yields WifiPasswordBinding. String.equals returns false for
        // anything that is not a String, so a tag that is another CharSequence type with the same
        // characters still throws.
        case R.layout.fragment_wifi_password: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_wifi_password_0".equals(tag)) {
                return new WifiPasswordBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_wifi_password is invalid. Received: " + tag);
        }
        // activity_enter_code yields LogoInputBinding. The code-entry layouts that sit beside it
        // are listed in the note under activity_enter_pin_code.
        case R.layout.activity_enter_code: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_enter_code_0".equals(tag)) {
                return new LogoInputBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_enter_code is invalid. Received: " + tag);
        }
        // item_shared_lock yields LockCheckBinding, while item_lock yields LockItemBinding; both
        // rows concern locks but bind to different classes.
        case R.layout.item_shared_lock: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/item_shared_lock_0".equals(tag)) {
                return new LockCheckBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for item_shared_lock is invalid. Received: " + tag);
        }
        // fragment_product_setup yields InstallProgressBinding, built around the given view once
        // its tag reads "layout/fragment_product_setup_0".
        case R.layout.fragment_product_setup: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_product_setup_0".equals(tag)) {
                return new InstallProgressBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_product_setup is invalid. Received: " + tag);
        }
        case R.layout.activity_recurring_time_picker: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The whole literal must match, so a tag of "layout/activity_recurring_time_picker"
            // without the trailing "_0" is rejected and reaches the throw below.
            if ("layout/activity_recurring_time_picker_0".equals(tag)) {
                // activity_recurring_time_picker gives SchedulePickerBinding, and
                // activity_restricted_time_picker gives LoopScheduleBinding. The two time pickers
                // do not share a binding class.
                return new SchedulePickerBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_recurring_time_picker is invalid. Received: " + tag);
        }
        // profile_email_item yields EmailLabelBinding. A view tagged for the removable email row,
        // passed with this id, throws instead of receiving EmailEditBinding.
        case R.layout.profile_email_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/profile_email_item_0".equals(tag)) {
                return new EmailLabelBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for profile_email_item is invalid. Received: " + tag);
        }
        // activity_instructions yields WebViewBinding.
        case R.layout.activity_instructions: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_instructions_0".equals(tag)) {
                return new WebViewBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_instructions is invalid. Received: " + tag);
        }
        // activity_fw_update yields FirmwareUpdateBinding. It is kept apart from activity_wifi_fw,
        // which yields WifiSegmentsBinding.
        case R.layout.activity_fw_update: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_fw_update_0".equals(tag)) {
                return new FirmwareUpdateBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_fw_update is invalid. Received: " + tag);
        }
        // activity_support yields LockModesBinding. Changing the class in this case changes what
        // every caller passing this id receives.
        case R.layout.activity_support: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_support_0".equals(tag)) {
                return new LockModesBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_support is invalid. Received: " + tag);
        }
        // activity_timezone yields ListBinding.
        case R.layout.activity_timezone: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_timezone_0".equals(tag)) {
                return new ListBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_timezone is invalid. Received: " + tag);
        }
        case R.layout.activity_enter_pin_code: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_enter_pin_code_0".equals(tag)) {
                // activity_enter_pin_code binds as WelcomeEnterCodeBinding, activity_enter_code as
                // LogoInputBinding, and fragment_enter_setup_code as EnterCodeBinding. Three
                // code-entry layouts map to three distinct classes.
                return new WelcomeEnterCodeBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_enter_pin_code is invalid. Received: " + tag);
        }
        // profile_ap_item yields AccessPointItemBinding. It is another profile row, with a tag
        // distinct from both email rows.
        case R.layout.profile_ap_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/profile_ap_item_0".equals(tag)) {
                return new AccessPointItemBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for profile_ap_item is invalid. Received: " + tag);
        }
        // item_person yields UserHeaderBinding.
        case R.layout.item_person: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/item_person_0".equals(tag)) {
                return new UserHeaderBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for item_person is invalid. Received: " + tag);
        }
        // fragment_invite yields InvitationBinding, while activity_welcome yields
        // InviteCodeBinding; the layout names alone do not show which layout holds which class.
        case R.layout.fragment_invite: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_invite_0".equals(tag)) {
                return new InvitationBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_invite is invalid. Received: " + tag);
        }
        // fragment_calibrate_open_close yields LockDetailBinding, which differs by one letter from
        // LockDetailsBinding, used for activity_lock_settings.
        case R.layout.fragment_calibrate_open_close: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_calibrate_open_close_0".equals(tag)) {
                return new LockDetailBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_calibrate_open_close is invalid. Received: " + tag);
        }
        // activity_lock_list yields HomePagerBinding.
        case R.layout.activity_lock_list: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_lock_list_0".equals(tag)) {
                return new HomePagerBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_lock_list is invalid. Received: " + tag);
        }
        // fragment_enable_wifi yields WifiSettingsBinding.
        case R.layout.fragment_enable_wifi: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_enable_wifi_0".equals(tag)) {
                return new WifiSettingsBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_enable_wifi is invalid. Received: " + tag);
        }
        // settings_place_item and settings_lock_item have separate cases, so either one can be
        // edited without touching the other.
        case R.layout.settings_place_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/settings_place_item_0".equals(tag)) {
                // settings_place_item binds as LockListBinding and settings_lock_item binds as
                // LockInfoBinding. Each item layout pairs with the class shown here, not with the
                // one its name suggests.
                return new LockListBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for settings_place_item is invalid. Received: " + tag);
        }
        // fragment_setup_finished yields CreateAccountBinding.
        case R.layout.fragment_setup_finished: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_setup_finished_0".equals(tag)) {
                return new CreateAccountBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_setup_finished is invalid. Received: " + tag);
        }
        case R.layout.fragment_lock_list: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_lock_list_0".equals(tag)) {
                // fragment_lock_list binds as UsersListBinding, while activity_lock_list binds as
                // HomePagerBinding. Similar layout names here do not mean related bindings.
                return new UsersListBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_lock_list is invalid. Received: " + tag);
        }
        // fragment_remove_shell yields RemoveShellBinding.
        case R.layout.fragment_remove_shell: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_remove_shell_0".equals(tag)) {
                return new RemoveShellBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_remove_shell is invalid. Received: " + tag);
        }
        // fragment_enter_setup_code yields EnterCodeBinding, the third of the code-entry layouts.
        case R.layout.fragment_enter_setup_code: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_enter_setup_code_0".equals(tag)) {
                return new EnterCodeBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_enter_setup_code is invalid. Received: " + tag);
        }
        // activity_history yields PagerBinding, while activity_battery_info at the top of the
        // switch yields PagerHeaderBinding.
        case R.layout.activity_history: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_history_0".equals(tag)) {
                return new PagerBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_history is invalid. Received: " + tag);
        }
        // item_lock yields LockItemBinding. Round trip: getLayoutId("layout/item_lock_0") returns
        // R.layout.item_lock, and passing that id with the same view leads back to this case.
        case R.layout.item_lock: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/item_lock_0".equals(tag)) {
                return new LockItemBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for item_lock is invalid. Received: " + tag);
        }
        // The id picks this case, so a view tagged "layout/profile_email_item_0" passed with it
        // throws an exception naming profile_removable_email_item.
        case R.layout.profile_removable_email_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/profile_removable_email_item_0".equals(tag)) {
                // profile_removable_email_item binds as EmailEditBinding, while profile_email_item
                // binds as EmailLabelBinding. The two email rows are separate layouts with
                // separate tags and classes.
                return new EmailEditBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for profile_removable_email_item is invalid. Received: " + tag);
        }
        // fragment_location_name yields LockPlaceBinding.
        case R.layout.fragment_location_name: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/fragment_location_name_0".equals(tag)) {
                return new LockPlaceBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_location_name is invalid. Received: " + tag);
        }
        // activity_restricted_time_picker yields LoopScheduleBinding.
        case R.layout.activity_restricted_time_picker: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_restricted_time_picker_0".equals(tag)) {
                return new LoopScheduleBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_restricted_time_picker is invalid. Received: " + tag);
        }
        // activity_lock_name_settings yields LockEditBinding.
        case R.layout.activity_lock_name_settings: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_lock_name_settings_0".equals(tag)) {
                return new LockEditBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_lock_name_settings is invalid. Received: " + tag);
        }
        // settings_lock_item yields LockInfoBinding.
        case R.layout.settings_lock_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/settings_lock_item_0".equals(tag)) {
                return new LockInfoBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for settings_lock_item is invalid. Received: " + tag);
        }
        // Example: a view tagged "layout/activity_wifi_fw_0" passed with this id throws, so the
        // wifi list layout and the wifi item layout cannot be bound with each other's class.
        case R.layout.wifi_fw_item: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/wifi_fw_item_0".equals(tag)) {
                // wifi_fw_item binds as WifiSegmentBinding, while its list layout activity_wifi_fw
                // binds as WifiSegmentsBinding. The singular and plural names differ by one
                // letter.
                return new WifiSegmentBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for wifi_fw_item is invalid. Received: " + tag);
        }
        case R.layout.activity_welcome: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_welcome_0".equals(tag)) {
                // activity_welcome binds as InviteCodeBinding, while activity_splash, just below,
                // binds as WelcomeBinding. Editing one of these two entries should not change the
                // other.
                return new InviteCodeBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_welcome is invalid. Received: " + tag);
        }
        // activity_splash yields WelcomeBinding.
        case R.layout.activity_splash: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_splash_0".equals(tag)) {
                return new WelcomeBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        // activity_login yields PhoneNumberBinding.
        case R.layout.activity_login: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_login_0".equals(tag)) {
                return new PhoneNumberBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        // activity_profile yields ProfileBinding.
        case R.layout.activity_profile: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_profile_0".equals(tag)) {
                return new ProfileBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        // activity_lock_settings yields LockDetailsBinding.
        case R.layout.activity_lock_settings: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/activity_lock_settings_0".equals(tag)) {
                return new LockDetailsBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_lock_settings is invalid. Received: " + tag);
        }
        // item_activity yields ActivityItemBinding and is the last entry. A new layout needs a
        // case inside this switch and a matching case in getLayoutId.
        case R.layout.item_activity: {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if ("layout/item_activity_0".equals(tag)) {
                return new ActivityItemBinding(component, view);
            }
            // Like every throw in this method, this one fires before any constructor runs, so a
            // failed lookup creates no binding object.
            throw new IllegalArgumentException("The tag for item_activity is invalid. Received: " + tag);
        }
        }
        // An id outside the table gives null rather than an exception, so the caller can treat
        // that layout as having no binding.
        return null;
    }

    /**
     * No layout here supports binding across several root views. This always returns null,
     * whatever the id and whatever the array holds, including an empty or null array.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // Callers that pass several root views get no binding here, even for an id the single-view
        // method accepts, such as R.layout.item_lock.
        return null;
    }

    /**
     * This is the reverse of the single-view getDataBinder: it maps a view tag back to its layout
     * id. The two switches must list the same layouts with the same tag strings. If a layout is
     * added to only one of them, a tag can resolve to an id that getDataBinder answers with null,
     * or a bound layout can have no id for its tag.
     */
    @Override
    public int getLayoutId(String tag) {
        // A switch on a String calls hashCode on it, so a null tag would throw
        // NullPointerException here. This guard gives null the same 0 that any unlisted tag gets.
        if(tag == null) { return 0; }
        // Case order differs from getDataBinder and carries no meaning in either switch, since
        // each label matches one exact value.
        switch (tag) {
            // Each case returns the id whose getDataBinder case checks the identical literal. For
            // example, this tag gives R.layout.activity_enter_pin_code, which getDataBinder then
            // binds as WelcomeEnterCodeBinding.
            case "layout/activity_enter_pin_code_0": {
                return R.layout.activity_enter_pin_code;
            }
            // A String switch compares hash codes first and then calls equals, so two tags that
            // share a hash code still map only to their own case.
            case "layout/fragment_found_device_list_0": {
                return R.layout.fragment_found_device_list;
            }
            case "layout/activity_assist_lock_settings_0": {
                return R.layout.activity_assist_lock_settings;
            }
            case "layout/fragment_invite_0": {
                return R.layout.fragment_invite;
            }
            // Round trip: this tag gives R.layout.activity_sign_up, and that id with a view
            // carrying this tag yields NameEntryBinding.
            case "layout/activity_sign_up_0": {
                return R.layout.activity_sign_up;
            }
            case "layout/activity_enter_code_0": {
                return R.layout.activity_enter_code;
            }
            // The wifi list and wifi item tags, "layout/activity_wifi_fw_0" and
            // "layout/wifi_fw_item_0", are separate labels that give separate ids.
            case "layout/activity_wifi_fw_0": {
                return R.layout.activity_wifi_fw;
            }
            case "layout/item_lock_0": {
                return R.layout.item_lock;
            }
            // The removable email row has its own label here, separate from
            // "layout/profile_email_item_0", mirroring the two cases in getDataBinder.
            case "layout/profile_removable_email_item_0": {
                return R.layout.profile_removable_email_item;
            }
            case "layout/activity_restricted_time_picker_0": {
                return R.layout.activity_restricted_time_picker;
            }
            // This tag gives R.layout.activity_history, while "layout/fragment_history_0" further
            // down gives R.layout.fragment_history.
            case "layout/activity_history_0": {
                return R.layout.activity_history;
            }
            case "layout/activity_person_profile_0": {
                return R.layout.activity_person_profile;
            }
            case "layout/profile_ap_item_0": {
                return R.layout.profile_ap_item;
            }
            case "layout/fragment_enable_wifi_0": {
                return R.layout.fragment_enable_wifi;
            }
            // Round trip: this tag gives R.layout.settings_place_item, which getDataBinder binds
            // as LockListBinding.
            case "layout/settings_place_item_0": {
                return R.layout.settings_place_item;
            }
            case "layout/activity_instructions_0": {
                return R.layout.activity_instructions;
            }
            // This tag and "layout/fragment_lock_list_0" below are distinct strings, so each
            // resolves to its own layout id.
            case "layout/activity_lock_list_0": {
                return R.layout.activity_lock_list;
            }
            case "layout/activity_settings_0": {
                return R.layout.activity_settings;
            }
            case "layout/activity_login_0": {
                return R.layout.activity_login;
            }
            case "layout/fragment_lock_list_0": {
                return R.layout.fragment_lock_list;
            }
            case "layout/fragment_calibrate_open_close_0": {
                return R.layout.fragment_calibrate_open_close;
            }
            case "layout/item_person_0": {
                return R.layout.item_person;
            }
            case "layout/fragment_enter_setup_code_0": {
                return R.layout.fragment_enter_setup_code;
            }
            case "layout/fragment_remove_shell_0": {
                return R.layout.fragment_remove_shell;
            }
            // Round trip: this tag gives R.layout.activity_battery_info, and getDataBinder turns
            // that id and a matching view into PagerHeaderBinding.
            case "layout/activity_battery_info_0": {
                return R.layout.activity_battery_info;
            }
            case "layout/fragment_contacts_list_0": {
                return R.layout.fragment_contacts_list;
            }
            case "layout/activity_profile_0": {
                return R.layout.activity_profile;
            }
            case "layout/fragment_history_0": {
                return R.layout.fragment_history;
            }
            // Matching is exact, so "layout/profile_email_item_0 " with a trailing space skips
            // this case and falls through to the 0 return.
            case "layout/profile_email_item_0": {
                return R.layout.profile_email_item;
            }
            case "layout/fragment_charge_battery_0": {
                return R.layout.fragment_charge_battery;
            }
            case "layout/activity_lock_settings_0": {
                return R.layout.activity_lock_settings;
            }
            // This tag gives R.layout.activity_welcome, which getDataBinder binds as
            // InviteCodeBinding; "layout/activity_splash_0" gives a different id.
            case "layout/activity_welcome_0": {
                return R.layout.activity_welcome;
            }
            case "layout/activity_fw_update_0": {
                return R.layout.activity_fw_update;
            }
            case "layout/fragment_setup_finished_0": {
                return R.layout.fragment_setup_finished;
            }
            // The two time-picker tags each map to their own id here, and getDataBinder binds
            // those ids as SchedulePickerBinding and LoopScheduleBinding.
            case "layout/activity_recurring_time_picker_0": {
                return R.layout.activity_recurring_time_picker;
            }
            case "layout/fragment_location_name_0": {
                return R.layout.fragment_location_name;
            }
            case "layout/item_shared_lock_0": {
                return R.layout.item_shared_lock;
            }
            case "layout/item_activity_0": {
                return R.layout.item_activity;
            }
            case "layout/activity_support_0": {
                return R.layout.activity_support;
            }
            // Round trip: this tag gives R.layout.fragment_product_setup, which getDataBinder
            // binds as InstallProgressBinding.
            case "layout/fragment_product_setup_0": {
                return R.layout.fragment_product_setup;
            }
            case "layout/activity_timezone_0": {
                return R.layout.activity_timezone;
            }
            case "layout/activity_lock_name_settings_0": {
                return R.layout.activity_lock_name_settings;
            }
            // The tag for layout_unconfirmed follows the same "layout/<name>_0" form as all the
            // others, so it must be changed together with that layout's case in getDataBinder.
            case "layout/layout_unconfirmed_0": {
                return R.layout.layout_unconfirmed;
            }
            case "layout/activity_splash_0": {
                return R.layout.activity_splash;
            }
            case "layout/item_wifi_scan_result_0": {
                return R.layout.item_wifi_scan_result;
            }
            // This tag gives R.layout.wifi_fw_item, which getDataBinder binds as
            // WifiSegmentBinding and not as WifiSegmentsBinding.
            case "layout/wifi_fw_item_0": {
                return R.layout.wifi_fw_item;
            }
            case "layout/fragment_wifi_password_0": {
                return R.layout.fragment_wifi_password;
            }
            case "layout/settings_lock_item_0": {
                // This is the last label; a new layout added to getDataBinder needs a case here
                // too, or its tag falls through to the 0 return below.
                return R.layout.settings_lock_item;
            }
        }
        // Any tag not listed gets 0, including one with the right layout name but another suffix.
        // For example, "layout/item_lock_0" gives R.layout.item_lock, while "layout/item_lock_1"
        // and "" both give 0. 0 is never a valid Android resource id, so callers can test for it.
        return 0;
    }
}
