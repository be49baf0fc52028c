/*
 * Turns a Place's locks into display rows (APModel) and prepares single-guest copies of a place.
 * buildApModels walks the place's locks in order, and for each one resolveAccessType picks the
 * owners or the guests list by the lock's access type. It then takes the access string of a person
 * holding a key whose key value equals the lock id. copyPlaceForGuest goes the other way: it
 * narrows a copied place to one guest and rewrites lock ids from that guest's keys by matching
 * lock codes.
 */
package com.sysania.fridaylock.utils;

import com.sysania.fridaylock.models.APModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockKey;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Converting Place model to APModel list
 */
public final class ApModelMapper {
    /**
     * Converting places/locks to AP models
     *
     * @return Array of AP models
     */
    public static ArrayList<APModel> buildApModels(Place place) {
        ArrayList<APModel> apModels = new ArrayList<>();
        for (Lock lock: place.getLocks()) {
            APModel apModel = new APModel();
            // The row name joins place and lock name with one space, so "Home" and "Front" give
            // "Home Front".
            apModel.setLockName(place.getPlaceName() + " " + lock.getName());

            // This is null when no key holder for the lock is found, and the row keeps that null.
            String accessTypeStr = resolveAccessType(place, lock);
            apModel.setAccessTypeStr(accessTypeStr);

            apModel.setLockId(lock.getId());
            apModel.setLockCode(lock.getCode());
            apModels.add(apModel);
        }
        return apModels;
    }

    private static Person findOwnerOf(Place place, Lock lock) {
        Person owner = null;
        for (Person person : place.getOwners()) {
            if (person.getKeys() == null) {
                continue;
            }
            for (LockKey lockKey : person.getKeys()) {
                // The break leaves only this person's key loop, so the outer loop goes on and the
                // last matching person in list order is returned.
                if (lockKey.getKey() == lock.getId()) {
                    owner = person;
                    break;
                }
            }
        }
        return owner;
    }

    private static Person findGuestOf(Place place, Lock lock) {
        Person guest = null;

        for (Person person : place.getGuests()) {
            if (person.getKeys() == null) {
                continue;
            }
            for (LockKey lockKey : person.getKeys()) {
                if (lockKey.getKey() == lock.getId()) {
                    guest = person;
                    break;
                }
            }
        }
        return guest;
    }

    private static String resolveAccessType(Place place, Lock lock) {
        String result = null;

        // The lock's access type must be non-null; any value other than "owner" is looked up among
        // the guests.
        if (lock.getAccessType().equals("owner")) {
            Person owner = findOwnerOf(place, lock);
            if (owner != null) {
                result = owner.getAccessTypeStr();
            }
        } else {
            Person guest = findGuestOf(place, lock);
            if (guest != null) {
                result = guest.getAccessTypeStr();
            }
        }

        return result;
    }

    public static List<String> getLockCodes(ArrayList<Lock> locks) {
        ArrayList<String> lockCodes = new ArrayList<>();
        for (Lock lock : locks) {
            lockCodes.add(lock.getCode());
        }
        return lockCodes;
    }

    public static List<Integer> getLockIds(ArrayList<Lock> locks) {
        ArrayList<Integer> lockIds = new ArrayList<>();
        for (Lock lock : locks) {
            lockIds.add(lock.getId());
        }
        return lockIds;
    }

    /**
     * Copies a place object with the person passed set to the guest
     * For locks it scans through the person's keys
     * If a match found, the id of the lock is set
     */
    public static Place copyPlaceForGuest(Place place, Person person) {
        Place newPlace = place.copy();

        ArrayList<Person> guests = new ArrayList<>();
        guests.add(person);
        newPlace.setGuests(guests);

        // The person's key list must be non-null, because assignLockIds iterates it without a
        // check.
        assignLockIds(person, newPlace);
        return newPlace;
    }

    private static void assignLockIds(Person person, Place place) {
        ArrayList<Lock> locks = new ArrayList<>();
        for (Lock lock : place.getLocks()) {
            for (LockKey lockKey : person.getKeys()) {
                // A lock is kept when its code equals a key's lock field, and its id becomes that
                // key's value. Locks with no matching key are left out of the new list.
                if (lock.getCode().equals(lockKey.getLock())) {
                    lock.setId(lockKey.getKey());
                    locks.add(lock);
                }
            }

            place.setLocks(locks);
        }
    }
}
