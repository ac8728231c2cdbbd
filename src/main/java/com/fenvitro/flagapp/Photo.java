/*
 * Realm model for one gallery photo: an integer id, a title, a credit line and the image url.
 * Albums refer to these rows through their photos link list, so one photo row can appear in
 * several albums.
 */
package com.fenvitro.flagapp;

import io.realm.RealmObject;

/**
 * Realm-stored gallery photo. url is the full address the image loads from.
 */
public class Photo extends RealmObject {

    private int photoId;
    public int getPhotoId() { return this.photoId; }
    public void setPhotoId(int photoId) { this.photoId = photoId; }

    private String title;
    public String getTitle() { return this.title; }
    public void setTitle(String title) { this.title = title; }

    private String credit;
    public String getCredit() { return this.credit; }
    public void setCredit(String credit) { this.credit = credit; }

    private String url;
    public String getUrl() { return this.url; }
    public void setUrl(String url) { this.url = url; }

}
