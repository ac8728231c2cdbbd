/*
 * Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException: a stored schema that
 * does not match the classes.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(canonicalRealmPath + ": " + detailMessage);
    }
}
