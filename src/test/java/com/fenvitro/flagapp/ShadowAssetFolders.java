/*
 * Lists asset folders the way a device does. The shadow takes Robolectric's listing of nested file
 * paths and keeps only each entry's first path segment. A TreeSet then removes duplicates and
 * sorts the result.
 */
package com.fenvitro.flagapp;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists a folder's nested files by their remaining path ("Guides/Folding.html");
 * a device lists each child once by its name ("Guides"), sorted.
 * Registered for every run in robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        // A null listing is passed on unchanged.
        if (names == null) {
            return null;
        }
        TreeSet<String> children = new TreeSet<>();
        for (String name : names) {
            // A name with no slash is kept whole. For example, "Guides/Folding.html" and
            // "Guides/Index.html" both reduce to the single entry "Guides".
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
