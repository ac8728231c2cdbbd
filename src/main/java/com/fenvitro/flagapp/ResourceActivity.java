/*
 * Chooses from the "path" extra what to show full screen: AlertFragment in holiday mode, a nested
 * ResourceFragment, or a WebView on the asset file. Both fragment cases go through showFragment
 * into android.R.id.content. The activity implements both fragments' listener interfaces so that
 * their onAttach casts succeed, and its callback does nothing.
 */
package com.fenvitro.flagapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.IOException;

/**
 * Opens one info row, started with a String extra "path": HOLIDAYS shows every holiday, an assets
 * folder shows its list, and any other asset path shows that html page.
 */
public class ResourceActivity extends AppCompatActivity implements AlertFragment.OnFragmentInteractionListener, ResourceFragment.OnFragmentInteractionListener {

    /**
     * Reserved path value that ResourceFragment sends for its holiday row.
     */
    public static final String HOLIDAYS = "holidays";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String path = getIntent().getStringExtra("path");

        // The "path" extra is required.
        if (path.equals(HOLIDAYS)) {
            setTitle("List of Flag Holidays");
            showFragment(AlertFragment.newInstance(true), savedInstanceState);
            return;
        }

        setTitle(ResourceAdapter.displayNameForFileAtPath(path));

        // As in ResourceAdapter.fileName, a path that lists nothing is a file.
        String[] files = new String[0];
        try {
            // A folder gives its entries, and a file gives none. If listing fails, the empty array
            // stays in place and the path is shown as a page.
            files = getAssets().list(path);
        } catch (IOException e) {
            Log.e("ResourceActivity", e.toString());
        }

        if (files != null && files.length > 0) {
            showFragment(ResourceFragment.newInstance(path), savedInstanceState);
        } else {
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl("file:///android_asset/" + path);
        }
    }

    private void showFragment(Fragment fragment, Bundle savedInstanceState) {
        // After a restart the fragment manager brings back the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
