/*
 * Shows the shop web page in the Shop tab. The page is loaded again each time onCreateView builds
 * the view, and always from the shop url resource. The host must implement the listener interface,
 * which onAttach checks.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shop tab: the shop's page (R.string.shop_url) in a WebView.
 * Activities that contain this fragment must implement the
 * {@link ShopFragment.OnFragmentInteractionListener} interface.
 */
public class ShopFragment extends Fragment {

    /**
     * Host reference, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener _listener;

    public ShopFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // The WebView comes from the fragment_shop layout.
        WebView webView = (WebView) view.findViewById(R.id.webView);

        // Links and redirects stay in the tab rather than opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The address is a string resource, so it can change without a code change.
        webView.loadUrl(getString(R.string.shop_url));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at once, with a message naming the activity.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host so the detached fragment no longer refers to the activity.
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
