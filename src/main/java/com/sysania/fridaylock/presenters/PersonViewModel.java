/*
 * Observable holder for a Person; the package-private constructor builds one from an
 * UnconfirmedPerson, and setPerson swaps it and calls notifyChange so every bound property
 * refreshes.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.BaseObservable;

import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.UnconfirmedPerson;

public class PersonViewModel extends BaseObservable {

    private Person person;

    public PersonViewModel(Person person) {
        this.person = person;
    }

    PersonViewModel(UnconfirmedPerson person) {
        this.person = new Person();
        this.person.setFirstName(person.getFirstName());
        // An empty string is stored instead of leaving the last name unset.
        this.person.setLastName("");
        this.person.setAccessTypeStr(person.getAccessStr());
    }

    public void setPerson(Person person) {
        this.person = person;
        notifyChange();
    }
}
