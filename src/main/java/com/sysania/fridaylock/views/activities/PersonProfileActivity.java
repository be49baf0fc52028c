/*
 * Profile screen for one Place. start puts the Place under "Place" and uses the options bundle
 * only when one is given. onCreate hands the Place, or a new empty Place when the extra is
 * missing, to PersonProfileViewModel. Activity results also go to that view model.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.presenters.PersonProfileViewModel;

public class PersonProfileActivity extends BaseActivity {

    private PersonProfileViewModel presenter;

    public static void start(Context context, Place place, @Nullable Bundle options) {
        Intent starter = new Intent(context, PersonProfileActivity.class);
        starter.putExtra("Place", place);

        // A null options bundle takes the plain startActivity overload.
        if (options != null) {
            context.startActivity(starter, options);
        } else {
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PersonProfileViewModel(this, getPlaceFromIntent());
    }

    private Place getPlaceFromIntent() {
        // A missing extra yields a new Place rather than null.
        return getIntent().hasExtra("Place") ? (Place) getIntent().getParcelableExtra("Place") : new Place();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

}
