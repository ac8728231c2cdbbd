/*
 * Stand-in for Realm's io.realm.internal.ColumnType (the Realm database for Android is served by
 * no registry here). Only the column kinds that this app's tables use.
 */
package io.realm.internal;

public enum ColumnType {
    INTEGER, STRING, DATE, LINK_LIST
}
