/*
 * Realm model of a US state as a pair of name and abbreviation, with plain accessors and no
 * behaviour of its own.
 */
package com.fenvitro.flagapp;

import io.realm.RealmObject;

/**
 * Realm-stored US state: its full name and its two-letter abbreviation.
 */
public class State extends RealmObject {

    private String name;
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

    private String abbrev;
    public String getAbbrev() { return this.abbrev; }
    public void setAbbrev(String abbrev) { this.abbrev = abbrev; }

}
