/*
 * Lists the stored albums in a RecyclerView driven by GalleryAdapter and keeps that list current.
 * onAttach registers a Realm change listener that calls refreshData, which reads every Album and
 * hands the ids to the adapter. The adapter reports taps back through
 * OnGalleryItemSelectedListener, which this fragment implements. A photo tap starts
 * GalleryAlbumActivity with the album and photo ids as extras, and the upload tap opens an email
 * chooser. refreshData writes into _adapter, so it must run after onCreateView has created the
 * adapter.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;

/**
 * Gallery tab: one row per stored album, then the upload row. A tapped photo opens
 * GalleryAlbumActivity on it; the upload button opens an email to send a photo in.
 * Activities that contain this fragment must implement the
 * {@link GalleryFragment.OnFragmentInteractionListener} interface.
 */
public class GalleryFragment extends Fragment implements GalleryAdapter.OnGalleryItemSelectedListener {
    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener _listener;

    /**
     * Created in onCreateView; refreshData and the Realm listener both feed it.
     */
    private GalleryAdapter _adapter;

    /**
     * Any change committed to this Realm reloads the album list.
     */
    private RealmChangeListener _realmListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            refreshData();
        }
    };

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The cast requires the host to be an AppCompatActivity.
        _adapter = new GalleryAdapter((AppCompatActivity) getActivity());
        _adapter.setListener(this);
        // The adapter needs its album ids before the list is laid out.
        refreshData();
        recyclerView.setAdapter(_adapter);

        return view;
    }

    /**
     * Collects the id of every Album row in the Realm's order and passes the list to the adapter;
     * with no albums stored, the adapter gets an empty list.
     */
    public void refreshData() {
        Realm realm = Realm.getInstance(getActivity());
        ArrayList<Integer> albumIds = new ArrayList<>();
        for (Album album : realm.allObjects(Album.class)) {
            albumIds.add(album.getAlbumId());
        }
        _adapter.setAlbumIds(albumIds);
    }

    /**
     * Called by GalleryAdapter for the tapped photo. The ids travel as int extras under the keys
     * "album" and "photo", and the started activity must read them with the same keys.
     */
    @Override
    public void onAlbumPhotoSelected(int albumId, int photoId) {
        Intent intent = new Intent(getActivity(), GalleryAlbumActivity.class);
        intent.putExtra("album", albumId);
        intent.putExtra("photo", photoId);
        startActivity(intent);
    }

    @Override
    public void onUploadButtonSelected() {
        // The same address and chooser as HappinessHelper.giveFeedback; the user attaches the
        // photo in the email app.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        // Only the subject is filled in; the body is left to the user.
        email.putExtra(Intent.EXTRA_SUBJECT, "Flag App Photo Submission");
        // createChooser shows the picker every time rather than going to a default email app.
        startActivity(Intent.createChooser(email, "Choose Email Client"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered here and removed in onDetach, as in AlertFragment.
        Realm realm = Realm.getInstance(this.getActivity());
        realm.addChangeListener(_realmListener);

        try {
            // A host without the interface fails at once, with a message naming the activity.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Undoes onAttach: removing the Realm listener stops a detached fragment from reloading, and
     * the host reference is dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Realm realm = Realm.getInstance(this.getActivity());
        realm.removeChangeListener(_realmListener);
        _listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
