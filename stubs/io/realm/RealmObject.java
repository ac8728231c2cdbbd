/*
 * Stand-in for Realm's io.realm.RealmObject. A plain instance is unmanaged and keeps its fields;
 * the Realm hands out proxies (io.realm.*RealmProxy) whose realm and row are set.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected Row row;
    protected Realm realm;

    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
