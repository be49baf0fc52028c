/*
 * Lists the people of a place, owners first and then guests, each with an owner or guest label, a
 * name and an avatar. Colors and avatar drawing depend on the person's TTL: a value above zero is
 * shown green, otherwise grey. Tapping an avatar shows a dialog for a person whose single key is
 * 0. Otherwise, it opens the current user's own profile, or another person's profile with a guest
 * copy of the place.
 */
package com.sysania.fridaylock.views.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.UserHeaderBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.presenters.PersonViewModel;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.utils.ApModelMapper;
import com.sysania.fridaylock.views.activities.PersonProfileActivity;
import com.sysania.fridaylock.views.activities.ProfileActivity;
import com.sysania.fridaylock.views.widgets.AvatarGenerator;
import com.sysania.fridaylock.views.widgets.ProgressAvatarTransformation;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {
    private final Place place;
    private final List<Person> persons;
    private Activity activity;
    private MaterialDialog dialog;

    public PersonAdapter(Place place, Activity activity) {
        this.place = place;
        this.activity = activity;
        this.persons = new ArrayList<>();
        // Owners are added before guests, so the first positions are the owners. Each Person
        // object is changed in place to record its role.
        addPersons(place.getOwners(), true);
        addPersons(place.getGuests(), false);
    }

    private void addPersons(ArrayList<Person> persons, boolean isOwner) {
        for (Person person : persons) {
            person.setOwner(isOwner);
            this.persons.add(person);
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        UserHeaderBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_person, parent, false);
        return new PersonViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder viewHolder, int i) {
        Person person = persons.get(i);
        viewHolder.bind(person);
        // The header label is made visible on every bind, so it shows for both owners and guests.
        viewHolder.binding.tvHeader.
                setText(statusSpannable(person.getTTL(), viewHolder.binding.getRoot()
                        .getContext(), person.isOwner() ? R.string.owner : R.string.guest));
        viewHolder.binding.tvHeader.setVisibility(View.VISIBLE);
        viewHolder.binding.tvUserName.setText(colorizeText(person.getTTL(), getDisplayName(person)));
    }

    private String getDisplayName(Person person) {
        // Falls back from first name to last name to an empty string, so a person with neither
        // shows a blank name.
        return !TextUtils.isEmpty(person.getFirstName()) ? person.getFirstName() : !TextUtils.isEmpty(person.getLastName()) ? person.getLastName() : "";
    }

    private Spannable statusSpannable(float ttl, Context context, int status) {
        return colorizeText(ttl, context.getString(status));
    }

    private Spannable colorizeText(float ttl, String status) {
        Spannable spannable = new SpannableString(status);
        // A TTL above 0 colors the whole text green, and 0 or below colors it grey. For example, a
        // TTL of 0.5 gives green.
        spannable.setSpan(
                new ForegroundColorSpan(
                        App.getInstance().getResources().getColor(ttl > 0f ? R.color.green_text_color : R.color.grey_text)),
                0,
                spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {
        private final UserHeaderBinding binding;

        PersonViewHolder(UserHeaderBinding binding) {
            super(binding.rootLayout);
            this.binding = binding;
        }

        void bind(Person person) {
            // A recycled holder reuses its PersonViewModel and only swaps the person.
            if (binding.getUser() == null) {
                binding.setUser(new PersonViewModel(person));
            } else {
                binding.getUser().setPerson(person);
            }
            bindPhoto(person);
            // The listener is set again on each bind, so it captures the person currently shown in
            // this row.
            binding.imgAvatar.setOnClickListener(view -> {
                // The profile is read at tap time. If it is null, the person is treated as someone
                // other than the current user.
                Profile profile = App.getSessionService().getProfile();
                if (person.getKeys().size() == 1 && person.getKeys().get(0).getKey() == 0) {
                    showOwnerDialog();
                } else {
                    Bundle activityOptions = null;
                    // The shared-element transition is used only on API 23 and up; older versions
                    // start the activity with null options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, view, activity.getString(R.string.transition_avatar)).toBundle();
                    }
                    if (profile != null && profile.getUsername().equals(person.getUsername())) ProfileActivity.start(activity, activityOptions);
                    else PersonProfileActivity.start(activity, ApModelMapper.copyPlaceForGuest(place, person), activityOptions);
                }
            });
        }

        /**
         * The generated placeholder is built once and cached on the Person, so later binds reuse
         * it. It reflects the role and TTL at the time it was first built.
         */
        private void bindPhoto(Person person) {
            if (person.getPlaceholder() == null) {
                person.setPlaceholder(new BitmapDrawable(activity.getResources(),
                        new ProgressAvatarTransformation(activity, person.isOwner(), person.getTTL())
                                .cropCircle(AvatarGenerator.createAvatar(activity, person.getCapitals(), person.getTTL()))));
            }
            // The cache signature combines photo, role and TTL, so a change to any of them loads a
            // freshly transformed image instead of a cached one with the old transformation.
            GlideHelper.with(activity).load(person.getPhoto())
                    .signature(digest -> digest.update((person.getPhoto() + person.isOwner() + person.getTTL()).getBytes()))
                    .transform(new ProgressAvatarTransformation(activity, person.isOwner(), person.getTTL()))
                    .placeholder(person.getPlaceholder())
                    .error(person.getPlaceholder()).into(binding.imgAvatar);
        }
    }

    private void showOwnerDialog() {
        buildDialog().show();
    }

    /**
     * The dialog is built on first use and reused for every later tap.
     */
    private MaterialDialog buildDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.modify_access)
                    .titleGravity(GravityEnum.CENTER)
                    .content(R.string.unable_to_modify_owner)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText(R.string.ok)
                    .build();
        }
        return dialog;
    }
}
