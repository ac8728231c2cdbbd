/*
 * Full-screen pager over one album's photos, opened at the photo named in the intent. The album
 * and photo ids come from the "album" and "photo" extras and are looked up in a Realm that stays
 * open until onDestroy, since the album object is read throughout. Each page change updates the
 * title, the credit label and the share target, and a tap on a photo fragment toggles fullscreen.
 * The share intent points to a JPEG copy of the current photo, written to the external cache once
 * the image loader returns its bitmap.
 */
package com.fenvitro.flagapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GalleryAlbumActivity extends AppCompatActivity implements GalleryPhotoFragment.OnFragmentInteractionListener {
    private ViewPager _viewPager;
    private Album _album;
    private TextView _photoCreditLabel;
    private FragmentStatePagerAdapter _adapter;
    private ShareActionProvider _shareActionProvider;
    private MenuItem _item;
    /**
     * A boxed Boolean, set to false in onCreate before anything reads it.
     */
    private Boolean _fullscreen;
    private Realm _realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_album);
        _realm = Realm.getInstance(this);

        // If the extra is missing, 0 is used as the album id.
        int albumId = getIntent().getIntExtra("album", 0);
        _album = _realm.where(Album.class).equalTo("albumId", albumId).findFirst();

        _viewPager = (ViewPager)findViewById(R.id.viewPager);
        _photoCreditLabel = (TextView)findViewById(R.id.photoCreditLabel);
        _fullscreen = false;

        _adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a new fragment for the photo at that position, looked up by its
                // id.
                return GalleryPhotoFragment.newInstance(_album.getPhotos().get(position).getPhotoId(), false);
            }

            @Override
            public int getCount() {
                return _album.getPhotos().size();
            }
        };

        _viewPager.setAdapter(_adapter);

        int photoId = getIntent().getIntExtra("photo", 0);
        Photo photo = _album.getPhotos().where().equalTo("photoId", photoId).findFirst();

        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Photo photo = _album.getPhotos().get(position);
                setTitle(photo.getTitle());
                updateCreditLabel(photo);
                updateShareItem(photo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // indexOf gives the requested photo's position in the album list. The title, credit and
        // share target are then set directly for that photo.
        _viewPager.setCurrentItem(_album.getPhotos().indexOf(photo));

        setTitle(photo.getTitle());
        updateCreditLabel(photo);
        updateShareItem(photo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _realm.close();
    }

    public void updateCreditLabel(Photo photo) {
        if (_photoCreditLabel != null) {
            // Fullscreen hides the credit label regardless of the photo.
            if (_fullscreen) {
                _photoCreditLabel.setVisibility(View.GONE);
            } else if (photo.getCredit() != null && !photo.getCredit().equals("")) {
                _photoCreditLabel.setText("photo credit: " + photo.getCredit());
                _photoCreditLabel.setVisibility(View.VISIBLE);
            } else {
                _photoCreditLabel.setVisibility(View.GONE);
            }
        }
    }

    public Boolean getFullscreen() {
        return _fullscreen;
    }

    public void setFullscreen(Boolean fullscreen) {
        _fullscreen = fullscreen;
        if (_fullscreen) {
            getSupportActionBar().hide();
            findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);

        } else {
            getSupportActionBar().show();
            findViewById(android.R.id.content).setBackgroundColor(this.getResources().getColor(R.color.dark_blue_background));
        }

        // The credit is re-evaluated for the current page so the label follows the mode.
        updateCreditLabel(_album.getPhotos().get(_viewPager.getCurrentItem()));
    }

    @Override
    public void onFragmentInteraction(GalleryPhotoFragment frag) {
        // Each tap flips the mode.
        if (getFullscreen()) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_photo, menu);

        // The share intent is supplied by updateShareItem, once the image has loaded.
        _shareActionProvider = new ShareActionProvider(this);
        _item = menu.findItem(R.id.action_share);
        MenuItemCompat.setActionProvider(_item, _shareActionProvider);
        // An image that was cached answered before the menu existed, so its page asks again.
        updateShareItem(_album.getPhotos().get(_viewPager.getCurrentItem()));

        // Whether the menu is shown is left to the superclass's result.
        return super.onCreateOptionsMenu(menu);
    }

    private void updateShareItem(final Photo photo) {
        NetworkHelper.getInstance().getImageLoader().get(photo.getUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Save to the external cache so it can be shared
                Bitmap bitmap = response.getBitmap();

                // With no bitmap, nothing is written and the share intent stays as it was.
                if (bitmap == null) {
                    Log.i(getClass().getSimpleName(), "Null bitmap");
                } else if (photo.getPhotoId() == _album.getPhotos().get(_viewPager.getCurrentItem()).getPhotoId()) {
                    try {
                        // One fixed file is overwritten for each page, and only for the page shown,
                        // so the share intent points at the photo on screen. Quality 100 is the
                        // highest JPEG quality.
                        String tempFilePath = getExternalCacheDir().getPath() + "/photo.jpg";
                        OutputStream out = new FileOutputStream(tempFilePath);
                        boolean success;
                        // The inner try/finally closes the stream even if compress throws.
                        try {
                            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }


                        // If compress returns false, the previous share intent is kept.
                        if (!success) {
                            Log.i(getClass().getSimpleName(), "Failed to create bitmap");
                        } else {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // The stream extra is a file URI for the cached JPEG.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(tempFilePath)));
                            _shareActionProvider.setShareIntent(shareIntent);
                            Log.i(getClass().getSimpleName(), tempFilePath);
                        }
                    } catch (Exception e) {
                        // Any exception, including I/O failures, is printed and the share intent
                        // is left unchanged.
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
