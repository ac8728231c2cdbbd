/*
 * Stand-in for the Realm database for Android (io.realm.Realm), which no registry here serves.
 * One in-memory store per file path (the default realm in the context's files folder), shared by
 * every instance for that path. Before a class is first used its proxy's initTable and
 * validateTable run; objects come back as proxies over table rows.
 */
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<String, Store>();

    private static class Store {
        final ImplicitTransaction transaction;
        final Set<Class<?>> validated = new HashSet<Class<?>>();
        final List<RealmChangeListener> listeners = new ArrayList<RealmChangeListener>();

        Store(String path) {
            transaction = new ImplicitTransaction(path);
        }
    }

    private final Store _store;

    private Realm(Store store) {
        _store = store;
    }

    /**
     * Every call gets an instance over the same shared store, and nothing ties it to the thread
     * that made it, where Realm throws IllegalStateException when an instance is used on another
     * thread.
     */
    public static Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        synchronized (STORES) {
            Store store = STORES.get(path);
            if (store == null) {
                store = new Store(path);
                STORES.put(path, store);
            }
            return new Realm(store);
        }
    }

    public String getPath() {
        return _store.transaction.getPath();
    }

    /** A store lives as long as the process, so an instance never becomes invalid. */
    public void checkIfValid() {
    }

    /** The store outlives its instances, so closing one has nothing to release here. */
    public void close() {
    }

    /**
     * Nothing is locked or checked here, so writes go through with no transaction open, where
     * Realm throws IllegalStateException for a write made outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (RealmChangeListener listener : new ArrayList<RealmChangeListener>(_store.listeners)) {
            listener.onChange();
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        if (!_store.listeners.contains(listener)) {
            _store.listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener listener) {
        _store.listeners.remove(listener);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        Table table = table(clazz);
        return new RealmQuery<E>(this, clazz, table, table.getRowIndices());
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, table(clazz).addRow().getIndex());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        table(clazz);
        try {
            Method copyOrUpdate = proxyClass(clazz).getMethod("copyOrUpdate", Realm.class, clazz, boolean.class, Map.class);
            return (E) invoke(copyOrUpdate, this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A proxy over the given row of the class's table. */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Row row = table(clazz).getRow(rowIndex);
        try {
            @SuppressWarnings("unchecked")
            E proxy = (E) proxyClass(clazz).newInstance();
            proxy.realm = this;
            proxy.row = row;
            return proxy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class's table, after its proxy has created (if missing) and validated it. */
    private Table table(Class<?> clazz) {
        ImplicitTransaction transaction = _store.transaction;
        if (!_store.validated.contains(clazz)) {
            try {
                Class<?> proxy = proxyClass(clazz);
                invoke(proxy.getMethod("initTable", ImplicitTransaction.class), transaction);
                invoke(proxy.getMethod("validateTable", ImplicitTransaction.class), transaction);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            _store.validated.add(clazz);
        }
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    /** Calls a static proxy method; what it throws, such as RealmMigrationNeededException, goes on as it is. */
    private static Object invoke(Method method, Object... args) throws IllegalAccessException {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true, clazz.getClassLoader());
    }
}
