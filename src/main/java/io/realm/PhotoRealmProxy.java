/*
 * Maps a Photo's id, title, credit and url onto a row of a Realm table, checks that table's
 * layout, and copies plain Photo objects into it. validateTable fills the four static column
 * indexes that all accessors share, so it has to run before any of them. equals and hashCode
 * identify a proxy by Realm file path, table name and row index, never by field values, so two
 * proxies that read the same row compare equal.
 */
package io.realm;

import com.fenvitro.flagapp.Photo;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Map;

/**
 * A proxy whose fields live in one row of the class_Photo table. Two proxies of the same row are
 * equal, so a queried photo is found in its album's list.
 */
public class PhotoRealmProxy extends Photo
    implements RealmObjectProxy {

    @Override
    public int getPhotoId() {
        realm.checkIfValid();
        // The column holds a long and the cast keeps its low 32 bits; the setter widens the int,
        // so a stored id reads back unchanged.
        return (int) row.getLong(INDEX_PHOTOID);
    }

    @Override
    public void setPhotoId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_PHOTOID, value);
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
    public String getCredit() {
        realm.checkIfValid();
        return row.getString(INDEX_CREDIT);
    }

    @Override
    public void setCredit(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CREDIT, value);
    }

    @Override
    public String getUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_URL);
    }

    @Override
    public void setUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_URL, value);
    }

    /**
     * Adds the four columns in the order photoId, title, credit, url only when the table is new;
     * an existing table is returned as it is.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_Photo")) {
            table = transaction.getTable("class_Photo");
            table.addColumn(ColumnType.INTEGER, "photoId");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "credit");
            table.addColumn(ColumnType.STRING, "url");
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_Photo");
        }
        return table;
    }

    /**
     * All four indexes are looked up before any is checked, so on success every INDEX field is
     * set. A column that is absent (-1) or has the wrong type fails with that field's name. A
     * count other than four fails earlier, with the count.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Photo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Photo class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Photo");
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        INDEX_PHOTOID = table.getColumnIndex("photoId");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_CREDIT = table.getColumnIndex("credit");
        INDEX_URL = table.getColumnIndex("url");
        if (INDEX_PHOTOID == -1 || table.getColumnType(INDEX_PHOTOID) != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'photoId'");
        }
        if (INDEX_TITLE == -1 || table.getColumnType(INDEX_TITLE) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        if (INDEX_CREDIT == -1 || table.getColumnType(INDEX_CREDIT) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'credit'");
        }
        if (INDEX_URL == -1 || table.getColumnType(INDEX_URL) != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url'");
        }
    }

    public static Photo copyOrUpdate(Realm realm, Photo object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already in a Realm with the same file path is returned as is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * The cache records the source against the new proxy. A null title, credit or url is stored as
     * an empty string, so a copied row never holds null there.
     */
    public static Photo copy(Realm realm, Photo newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Photo realmObject = realm.createObject(Photo.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setPhotoId(newObject.getPhotoId());
        realmObject.setTitle(newObject.getTitle() != null ? newObject.getTitle() : "");
        realmObject.setCredit(newObject.getCredit() != null ? newObject.getCredit() : "");
        realmObject.setUrl(newObject.getUrl() != null ? newObject.getUrl() : "");
        return realmObject;
    }

    /**
     * Folds path, table name and row index with the 17/31 scheme, using 0 for a null name. The
     * long index is folded as rowIndex ^ (rowIndex >>> 32), so row 5 adds 5 and a higher word
     * above zero changes the result too.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they are of the same class and match on Realm path, table name
     * and row index; field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoRealmProxy aPhoto = (PhotoRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aPhoto.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aPhoto.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aPhoto.row.getIndex()) return false;

        return true;
    }

    private static long INDEX_PHOTOID;
    private static long INDEX_TITLE;
    private static long INDEX_CREDIT;
    private static long INDEX_URL;
}
