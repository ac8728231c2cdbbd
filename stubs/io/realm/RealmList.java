/*
 * Stand-in for Realm's io.realm.RealmList. Unmanaged (new RealmList<>()) it is a plain list;
 * managed, it is a view on a row's link list, so changes to it change the row.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * remove is not overridden, so AbstractList's remove throws UnsupportedOperationException, where
 * Realm's RealmList removes the element.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private final List<E> _unmanaged;
    private final Class<E> _clazz;
    private final LinkView _links;
    private final Realm _realm;

    public RealmList() {
        _unmanaged = new ArrayList<E>();
        _clazz = null;
        _links = null;
        _realm = null;
    }

    RealmList(Class<E> clazz, LinkView links, Realm realm) {
        _unmanaged = null;
        _clazz = clazz;
        _links = links;
        _realm = realm;
    }

    @Override
    public E get(int location) {
        if (_links == null) {
            return _unmanaged.get(location);
        }
        return _realm.get(_clazz, _links.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return _links == null ? _unmanaged.size() : (int) _links.size();
    }

    /** Managed, the object must already be a row of this Realm. */
    @Override
    public void add(int location, E object) {
        if (_links == null) {
            _unmanaged.add(location, object);
        } else {
            _links.insert(location, object.row.getIndex());
        }
    }

    @Override
    public E set(int location, E object) {
        E old = get(location);
        if (_links == null) {
            _unmanaged.set(location, object);
        } else {
            _links.set(location, object.row.getIndex());
        }
        return old;
    }

    @Override
    public void clear() {
        if (_links == null) {
            _unmanaged.clear();
        } else {
            _links.clear();
        }
    }

    public E first() {
        return get(0);
    }

    public E last() {
        return get(size() - 1);
    }

    /** A query over this managed list's own rows. */
    public RealmQuery<E> where() {
        List<Long> rows = new ArrayList<Long>();
        for (int i = 0; i < _links.size(); i++) {
            rows.add(_links.getTargetRowIndex(i));
        }
        return new RealmQuery<E>(_realm, _clazz, _links.getTargetTable(), rows);
    }
}
