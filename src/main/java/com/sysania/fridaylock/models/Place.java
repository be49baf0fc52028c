/*
 * Holds one place as Gson reads it from JSON (activity, guests, owners, locks, counts and name)
 * and carries it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order with the same flag bytes, or every later
 * field is misread. copy builds a new Place with fresh outer lists. splitByLocks uses copy to
 * produce one Place per lock, with guests and owners narrowed by Person.trimToLock. equals and
 * hashCode cover the same seven fields, so copied or split places compare by content.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Place entity
 */
public class Place extends android.databinding.BaseObservable implements Parcelable {

    /**
     * Android uses this creator to rebuild Place objects and arrays from a Parcel; it hands each
     * one to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
    @Expose
    @SerializedName("activity")
    private List<Activity> activity = new ArrayList<>();
    @Expose
    @SerializedName("guests")
    private ArrayList<Person> guests = new ArrayList<>();
    @Expose
    @SerializedName("guests_count")
    private Integer guestsCount;
    @Expose
    @SerializedName("locks")
    private ArrayList<Lock> locks = new ArrayList<>();
    @Expose
    @SerializedName("owners")
    private ArrayList<Person> owners = new ArrayList<>();
    @Expose
    @SerializedName("owners_count")
    private Integer ownersCount;
    @Expose
    @SerializedName("place_name")
    private String placeName;

    public Place() {

    }

    /**
     * Returns the generic type List<Place>. The anonymous TypeToken subclass keeps the type
     * argument at runtime, so Gson can deserialize a JSON array into Place objects.
     */
    public static Type getListTokenType() {
        return new com.google.gson.reflect.TypeToken<List<Place>>() {
        }.getType();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Before each list a flag byte of
     * 1 means a value follows and 0 means null, so bytes 00 then 01 leave activity null and then
     * read the guests list.
     */
    private Place(Parcel in) {
        if (in.readByte() == 0x01) {
            activity = new ArrayList<>();
            in.readList(activity, Activity.class.getClassLoader());
        } else {
            activity = null;
        }
        if (in.readByte() == 0x01) {
            guests = new ArrayList<>();
            in.readList(guests, Person.class.getClassLoader());
        } else {
            guests = null;
        }
        // Counts use the same flag: 0x00 gives null without consuming an int, and any other byte
        // means the next int is the value.
        guestsCount = in.readByte() == 0x00 ? null : in.readInt();
        if (in.readByte() == 0x01) {
            locks = new ArrayList<>();
            in.readList(locks, Lock.class.getClassLoader());
        } else {
            locks = null;
        }
        if (in.readByte() == 0x01) {
            owners = new ArrayList<>();
            in.readList(owners, Person.class.getClassLoader());
        } else {
            owners = null;
        }
        ownersCount = in.readByte() == 0x00 ? null : in.readInt();
        // placeName needs no flag because readString returns null when writeString wrote null.
        placeName = in.readString();
    }

    public List<Activity> getActivity() {
        return activity;
    }

    public void setActivity(List<Activity> activity) {
        this.activity = activity;
    }

    public ArrayList<Person> getGuests() {
        return guests;
    }

    public void setGuests(ArrayList<Person> guests) {
        this.guests = guests;
    }

    public Integer getGuestsCount() {
        return guestsCount;
    }

    public void setGuestsCount(Integer guestsCount) {
        this.guestsCount = guestsCount;
    }

    public ArrayList<Lock> getLocks() {
        return locks;
    }

    public void setLocks(ArrayList<Lock> locks) {
        this.locks = locks;
    }

    public ArrayList<Person> getOwners() {
        return owners;
    }

    public void setOwners(ArrayList<Person> owners) {
        this.owners = owners;
    }

    public Integer getOwnersCount() {
        return ownersCount;
    }

    public void setOwnersCount(Integer ownersCount) {
        this.ownersCount = ownersCount;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag byte before each nullable value lets the reader tell null apart from an empty list
     * or a zero count.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (activity == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(activity);
        }
        if (guests == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(guests);
        }
        if (guestsCount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(guestsCount);
        }
        if (locks == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(locks);
        }
        if (owners == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(owners);
        }
        if (ownersCount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(ownersCount);
        }
        dest.writeString(placeName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, a subclass of Place can compare equal on content.
        if (!(o instanceof Place)) return false;

        Place place = (Place) o;

        if (activity != null ? !activity.equals(place.activity) : place.activity != null)
            return false;
        if (guests != null ? !guests.equals(place.guests) : place.guests != null) return false;
        if (guestsCount != null ? !guestsCount.equals(place.guestsCount) : place.guestsCount != null)
            return false;
        if (locks != null ? !locks.equals(place.locks) : place.locks != null) return false;
        if (owners != null ? !owners.equals(place.owners) : place.owners != null) return false;
        if (ownersCount != null ? !ownersCount.equals(place.ownersCount) : place.ownersCount != null)
            return false;
        return placeName != null ? placeName.equals(place.placeName) : place.placeName == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, and a null field
        // contributes 0, so equal places always hash alike.
        int result = activity != null ? activity.hashCode() : 0;
        result = 31 * result + (guests != null ? guests.hashCode() : 0);
        result = 31 * result + (guestsCount != null ? guestsCount.hashCode() : 0);
        result = 31 * result + (locks != null ? locks.hashCode() : 0);
        result = 31 * result + (owners != null ? owners.hashCode() : 0);
        result = 31 * result + (ownersCount != null ? ownersCount.hashCode() : 0);
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        return result;
    }

    /**
     * The activity, guests and owners lists are new ArrayLists holding the same element objects.
     * Adding or removing items on the copy leaves this place untouched, but edits to an element
     * are shared. These three lists must be non-null, since the ArrayList copy constructor throws
     * NullPointerException on null.
     */
    public Place copy() {
        Place newPlace = new Place();
        newPlace.setPlaceName(this.placeName);
        newPlace.setActivity(new ArrayList<>(this.activity));
        newPlace.setGuestsCount(this.guestsCount);
        newPlace.setGuests(new ArrayList<>(this.guests));
        newPlace.setLocks(Lock.copyList(this.locks));
        newPlace.setOwnersCount(this.ownersCount);
        newPlace.setOwners(new ArrayList<>(this.owners));
        return newPlace;
    }

    /**
     * Produces one Place per lock: a place with locks A and B yields two places, one holding only
     * A and one only B, each with guests and owners filtered by that lock's code. No locks gives
     * an empty list, and locks must not be null.
     */
    public ArrayList<Place> splitByLocks() {
        ArrayList<Place> dividedPlaces = new ArrayList<>();
        for (Lock lock : locks) {
            // This local list shadows the field. From here to the end of the loop, locks means the
            // single-lock list, while guests and owners still read this place's fields.
            ArrayList<Lock> locks = new ArrayList<>();
            locks.add(lock);
            Place newPlace = this.copy();
            newPlace.setLocks(locks);
            newPlace.setGuests(Person.trimToLock(guests, lock.getCode()));
            // Owners go through the three-argument trimToLock with true, while guests use the
            // two-argument form.
            newPlace.setOwners(Person.trimToLock(owners, lock.getCode(), true));

            dividedPlaces.add(newPlace);
        }

        return dividedPlaces;
    }

}
