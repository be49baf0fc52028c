/*
 * Drives the phone-number login screen. The constructor sets the activity content to
 * activity_login and wires a PhoneEntryPresenter whose callbacks show errors, show or hide a
 * progress dialog and, once the phone is accepted, open the code-entry screen. The presenter reads
 * the number as the calling code in phoneTitle joined to the typed digits. The country list is
 * loaded once and shared with the picker dialog, whose click position indexes that same list. The
 * isVerify extra from the launching intent decides whether EnterCodeActivity is started for a
 * result, which the host must forward to onActivityResult.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PhoneNumberBinding;
import com.sysania.fridaylock.presenters2.PhoneEntryPresenter;
import com.sysania.fridaylock.contracts.TextCallbacks;
import com.sysania.fridaylock.models.CountryModel;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.EnterCodeActivity;
import com.sysania.fridaylock.views.fragments.CountryPickerDialog;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

public class LoginViewModel extends MainThreadHelper {

    private final ScreenHost host;

    private final PhoneNumberBinding binding;
    private final PhoneEntryPresenter loginForm;
    private CountryPickerDialog countryDialog;
    private ArrayList<CountryModel> countries = new ArrayList<>();
    /**
     * Read from the launching intent's "isVerify" extra, defaulting to false, and passed on to
     * EnterCodeActivity under the same key.
     */
    private boolean isVerify = false;

    public LoginViewModel(ScreenHost host) {
        this.host = host;
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_login);
        loginForm = PhoneEntryPresenter.create(new TextCallbacks() {
            @Override
            public void showError(String message) {
                LoginViewModel.this.showMessage(message);
            }

            @Override
            public void showLoading() {
                ProgressDialog.showProgress(host.getHostActivity(), R.string.validate_phone);
            }

            @Override
            public void hideLoading() {
                ProgressDialog.dismiss();
            }

            @Override
            public void onPhoneAccepted() {
                // Opening the next screen goes through postOnMain rather than starting the activity
                // inside the presenter callback.
                postOnMain(LoginViewModel.this::openEnterCode);
            }

            @Override
            public String getPhoneText() {
                return LoginViewModel.this.getFullPhoneNumber();
            }
        });

        GlideHelper.withFragment(host.getHostContext())
                .load(R.drawable.ic_logo)
                .into(binding.clearButton);

        binding.setViewModel(this);
        isVerify = host.getHostActivity().getIntent().getBooleanExtra("isVerify", false);
        // Filled before setupCountryDialog, which hands this same list instance to the dialog so
        // click positions line up with it.
        countries.addAll(AppUtils.loadCountries(host.getHostContext()));
        setupCountryDialog();
    }

    private void setupCountryDialog() {
        // A picker the system brought back (say, the screen turned while it was open) keeps none of
        // its fields, so it is given the list and listener again.
        Object restored = host.getHostFragmentManager().findFragmentByTag("dialog");
        countryDialog = restored instanceof CountryPickerDialog ? (CountryPickerDialog) restored : new CountryPickerDialog();
        countryDialog.setCountries(countries);
        // The dialog is dismissed before the selection is applied to the inputs.
        countryDialog.setItemClickListener((parent, view, position, id) -> {
            countryDialog.dismiss();
            onCountrySelected(position);
        });
    }

    private void onCountrySelected(int position) {
        // position indexes the shared countries list, so position 0 is the first country loaded
        // from AppUtils.
        CountryModel country = countries.get(position);
        binding.countryCodeInput.setText(country.getCountryName());
        binding.phoneTitle.setText(country.getCallingCode());
    }

    private String getFullPhoneNumber() {
        // No separator is added: a phoneTitle of "+44" and an input of "7700" give "+447700".
        return getCountryCode().concat(getPhoneNumberInput());
    }

    private String getPhoneNumberInput() {
        return binding.phoneInput.getText().toString();
    }

    private String getCountryCode() {
        return binding.phoneTitle.getText().toString();
    }

    public boolean isVerifying() {
        return isVerify;
    }

    public String getSimCountryName() {
        String countryName = "";
        if (AppUtils.hasSimCard(host.getHostContext())) {
            // Temporarily switch to English so the country name matches the country list
            Locale locale = Locale.getDefault();
            Locale.setDefault(Locale.ENGLISH);
            // The Locale has no language, only the SIM's ISO country code, so getDisplayCountry
            // yields the country name in the English default set just above.
            countryName = new Locale("", getTelephonyManager().getSimCountryIso()).getDisplayCountry();
            Locale.setDefault(locale);
        }
        return countryName;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) host.getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns "" when there is no SIM or no country name; otherwise the result comes from
     * findCallingCode, which returns null if no loaded country has that exact name.
     */
    public String getSimCallingCode() {
        String countryName = getSimCountryName();
        if (!countryName.isEmpty()) {
            return findCallingCode(countryName);
        }
        return "";
    }

    /**
     * Linear scan with exact, case-sensitive equals on the country name; the first match wins.
     */
    private String findCallingCode(String countryName) {
        for (CountryModel country : countries) {
            if (country.getCountryName().equals(countryName)) {
                return country.getCallingCode();
            }
        }
        return null;
    }

    public void onBackClick(View view) {
        if (host.getHostActivity() != null) {
            host.getHostActivity().onBackPressed();
        }
    }

    public View.OnClickListener getCountryClickListener() {
        // Shows the picker under the "dialog" tag, the same tag setupCountryDialog looks up to
        // reuse a restored instance.
        return view -> countryDialog.show(host.getHostFragmentManager(), "dialog");
    }

    public TextView.OnEditorActionListener getEditorActionListener() {
        return loginForm.createEditorListener();
    }


    private void showMessage(String message) {
        ErrorDialog.showError(host.getHostActivity(), message);
    }

    private void openEnterCode() {
        if (host.getHostActivity() != null) {
            Intent intent = new Intent(host.getHostContext(), EnterCodeActivity.class);
            intent.putExtra("isVerify", isVerify);
            if (isVerify) {
                // Request code 111 is the one onActivityResult checks before finishing this
                // screen.
                host.getHostActivity().startActivityForResult(intent, 111);
            } else {
                host.getHostActivity().startActivity(intent);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 111 acts: this activity reports RESULT_OK to its own caller
        // and finishes. Any other result leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                host.getHostActivity().setResult(Activity.RESULT_OK);
                host.getHostActivity().finish();
            }
        }
    }
}
