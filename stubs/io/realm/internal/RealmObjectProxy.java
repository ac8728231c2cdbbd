/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy: the marker of the generated proxy
 * classes whose fields live in a table row.
 */
package io.realm.internal;

public interface RealmObjectProxy {
}
