/*
 * Plain Realm model holding an int album id, a title and an ordered list of Photo links.
 * AlbumRealmProxy overrides these accessors, so on a stored album reads and writes go to its table
 * row.
 */
package com.fenvitro.flagapp;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-stored photo album with its photos in order.
 */
public class Album extends RealmObject {

    private int albumId;
    public int getAlbumId() { return this.albumId; }
    public void setAlbumId(int albumId) { this.albumId = albumId; }

    private String title;
    public String getTitle() { return this.title; }
    public void setTitle(String title) { this.title = title; }

    private RealmList<Photo> photos;
    public RealmList<Photo> getPhotos() { return this.photos; }
    public void setPhotos(RealmList<Photo> photos) { this.photos = photos; }

}
