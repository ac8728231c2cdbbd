/*
 * Stand-in for Realm's io.realm.RealmChangeListener: told after each committed transaction.
 */
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
