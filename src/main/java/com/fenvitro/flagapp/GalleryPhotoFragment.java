/*
 * Shows one stored photo, looked up by id, either as a plain network image for the home screen or
 * as a zoomable image whose taps are reported to the host activity. newInstance packs the id and
 * the mode into the arguments. onCreate reads them and opens a Realm to load the photo, and
 * onCreateView inflates the layout for that mode and starts the image load. onDestroy closes the
 * Realm, and onAttach and onDetach set and clear the listener that receives taps.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import io.realm.Realm;

public class GalleryPhotoFragment extends Fragment {
    private static final String ARG_PARAM_PHOTO = "photo";
    private static final String ARG_PARAM_HOME_SCREEN_MODE = "homeScreenMode";

    /**
     * Read from the arguments in onCreate and used in onCreateView to choose between the two
     * layouts.
     */
    private Boolean _homeScreenMode;

    private OnFragmentInteractionListener _listener;

    private Photo _photo;

    /**
     * Opened in onCreate and closed in onDestroy, so it stays open while _photo, read through it,
     * is shown.
     */
    private Realm _realm;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param photoId id of the photo to show.
     * @param homeScreenMode whether the fragment is shown on the home screen.
     * @return A new instance of fragment GalleryPhotoFragment.
     */
    public static GalleryPhotoFragment newInstance(int photoId, boolean homeScreenMode) {
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        // The values travel in the arguments Bundle rather than in fields, so a fragment the
        // framework recreates from saved state still gets them.
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_PHOTO, photoId);
        args.putBoolean(ARG_PARAM_HOME_SCREEN_MODE, homeScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _realm = Realm.getInstance(getActivity());
            int photoId = getArguments().getInt(ARG_PARAM_PHOTO);
            // findFirst gives null when no photo has this id, and onCreateView then leaves the
            // image unset.
            _photo = _realm.where(Photo.class).equalTo("photoId", photoId).findFirst();
            _homeScreenMode = getArguments().getBoolean(ARG_PARAM_HOME_SCREEN_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        NetworkImageView imageView = null;

        if (_homeScreenMode) {
            view = inflater.inflate(R.layout.fragment_home_gallery_photo, container, false);
            imageView = (NetworkImageView)view.findViewById(R.id.imageView);
        } else {
            view = inflater.inflate(R.layout.fragment_gallery_photo, container, false);
            TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback zoomImageView = (TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback)view.findViewById(R.id.imageView);
            // Only the zoomable layout reports taps; the home-screen layout has no tap handling
            // here.
            zoomImageView.setOnTapListener(new TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback.OnTapListener() {
                @Override
                public void onTap(TwoLevelDoubleTapZoomNetworkImageViewWithTapCallback imageView) {
                    // The listener is null between onDetach and the next onAttach, so a tap in
                    // that window is dropped.
                    if (_listener != null) {
                        _listener.onFragmentInteraction(GalleryPhotoFragment.this);
                    }
                }
            });
            imageView = zoomImageView;
        }

        // The image is fetched through the shared image loader held by NetworkHelper.
        if (_photo != null)
            imageView.setImageUrl(_photo.getUrl(), NetworkHelper.getInstance().getImageLoader());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_realm != null) {
            _realm.close();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with a ClassCastException that names the activity.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Passes the fragment itself, so the activity can tell which page was tapped.
         */
        public void onFragmentInteraction(GalleryPhotoFragment me);
    }

}
