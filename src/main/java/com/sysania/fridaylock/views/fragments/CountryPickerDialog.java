/*
 * Dialog listing country names. Callers hand it the countries and a click listener before showing
 * it, and onCreateView maps each CountryModel to its display name for an ArrayAdapter.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerDialog extends DialogFragment {

    /**
     * Must be set through setCountries before the view is created, because onCreateView reads its
     * size without a null check.
     */
    private ArrayList<CountryModel> countries;
    /**
     * Receives list clicks directly; the clicked position matches the index in countries because
     * names are added in list order.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_countries, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        List<String> countryNames = new ArrayList<>(countries.size());
        for (CountryModel country : countries) {
            countryNames.add(country.getCountryName());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, countryNames);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // Removes the dialog title bar; requestFeature works only before the window content is
        // set, which DialogFragment does after onCreateView returns.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return v;
    }

    public void setCountries(ArrayList<CountryModel> countries) {
        this.countries = countries;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
