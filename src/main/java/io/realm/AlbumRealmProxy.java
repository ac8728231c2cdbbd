/*
 * Maps Album onto a Realm table, class_Album, with the columns albumId, title and a photos link
 * list pointing at class_Photo. initTable creates the table when it is absent. validateTable
 * checks an existing table and stores each column's index in the static INDEX_ fields that every
 * accessor reads, so it must run before any getter or setter. copyOrUpdate and copy bring an Album
 * from outside this Realm in, sharing the cache map with PhotoRealmProxy so that each source
 * object is copied only once.
 */
package io.realm;

import com.fenvitro.flagapp.Album;
import com.fenvitro.flagapp.Photo;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Map;

/**
 * A proxy whose fields live in one row of the class_Album table; its photos are links to rows of
 * class_Photo.
 */
public class AlbumRealmProxy extends Album
    implements RealmObjectProxy {

    /**
     * Each scalar accessor first checks that the Realm is still valid for use, then reads the row
     * at the validated column index; the stored long is narrowed to int.
     */
    @Override
    public int getAlbumId() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_ALBUMID);
    }

    @Override
    public void setAlbumId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_ALBUMID, value);
    }

    @Override
    public String getTitle() {
        realm.checkIfValid();
        return row.getString(INDEX_TITLE);
    }

    @Override
    public void setTitle(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TITLE, value);
    }

    @Override
    public RealmList<Photo> getPhotos() {
        // Wraps the row's link list in a new RealmList on each call, so changes made through the
        // returned list go to the stored links.
        return new RealmList<Photo>(Photo.class, row.getLinkList(INDEX_PHOTOS), this.realm);
    }

    @Override
    public void setPhotos(RealmList<Photo> value) {
        // As AlertRealmProxy's lists: null keeps the links, anything else replaces them.
        LinkView links = row.getLinkList(INDEX_PHOTOS);
        if (value != null) {
            links.clear();
            // Only each object's row index is stored, so every linked photo must already be a row
            // in this Realm.
            for (RealmObject linkedObject : value) {
                links.add(linkedObject.row.getIndex());
            }
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        // The columns are created only when the table is absent; an existing table is returned as
        // it is, whatever its columns.
        if (!transaction.hasTable("class_Album")) {
            table = transaction.getTable("class_Album");
            table.addColumn(ColumnType.INTEGER, "albumId");
            table.addColumn(ColumnType.STRING, "title");
            // The link column needs its target table, so class_Photo is created first if it is
            // missing.
            if (!transaction.hasTable("class_Photo")) {
                PhotoRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "photos", transaction.getTable("class_Photo"));
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_Album");
        }
        return table;
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Album")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Album class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Album");
        // Exactly three columns are expected, albumId, title and photos; any extra or missing
        // column counts as a schema change.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        // Indexes are found by name, so column order in the file does not matter; -1 means the
        // name is absent.
        INDEX_ALBUMID = table.getColumnIndex("albumId");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_PHOTOS = table.getColumnIndex("photos");
        if (INDEX_ALBUMID == -1 || table.getColumnType(INDEX_ALBUMID) != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'albumId'");
        }
        if (INDEX_TITLE == -1 || table.getColumnType(INDEX_TITLE) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        // The link list must also point at class_Photo, not merely exist.
        if (INDEX_PHOTOS == -1 || table.getColumnType(INDEX_PHOTOS) != ColumnType.LINK_LIST
                || !table.getLinkTarget(INDEX_PHOTOS).equals(transaction.getTable("class_Photo"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photos'");
        }
    }

    /**
     * An object in no Realm, or in a Realm with a different path, is copied; the update flag is
     * only passed along.
     */
    public static Album copyOrUpdate(Realm realm, Album object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already in a Realm with the same file path is returned as is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static Album copy(Realm realm, Album newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // A new row is created before any field is copied, and the cache entry is written at once,
        // so a repeated reference to the same source album during this copy reuses the new row.
        Album realmObject = realm.createObject(Album.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setAlbumId(newObject.getAlbumId());
        // A null title is stored as an empty string.
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");

        RealmList<Photo> photosList = newObject.getPhotos();
        if (photosList != null) {
            RealmList<Photo> photosRealmList = realmObject.getPhotos();
            for (int i = 0; i < photosList.size(); i++) {
                Photo photosItem = photosList.get(i);
                // The cache maps source objects to their copies, so a photo listed twice, or
                // already copied for another album, is linked again rather than duplicated.
                Photo cachephotos = (Photo) cache.get(photosItem);
                if (cachephotos != null) {
                    photosRealmList.add(cachephotos);
                } else {
                    photosRealmList.add(PhotoRealmProxy.copyOrUpdate(realm, photosItem, update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Set by validateTable and zero until it runs.
     */
    private static long INDEX_ALBUMID;
    private static long INDEX_TITLE;
    private static long INDEX_PHOTOS;
}
