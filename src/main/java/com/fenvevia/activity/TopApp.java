/*
 * Application subclass holding one ContactPersons list for the whole process; any component can
 * read it or replace it through getPersons and setPersons.
 */
package com.fenvevia.activity;

import android.app.Application;

import com.fenvevia.entity.ContactPersons;

import java.util.ArrayList;
import java.util.List;

public class TopApp extends Application {
    public List<ContactPersons> Persons = new ArrayList<ContactPersons>();
    public List<ContactPersons> getPersons() {
        return Persons;
    }

    public void setPersons(List<ContactPersons> persons) {
        Persons = persons;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
