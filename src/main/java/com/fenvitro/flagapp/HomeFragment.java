/*
 * Builds the home screen: a RecyclerView of HomeAdapter cards and a settings button that opens
 * AlertPreferenceActivity. Card taps arrive as row numbers and are turned into HomeScreenAction
 * values for the host's OnFragmentInteractionListener. A Realm change listener is registered in
 * onAttach and removed in onDetach, and it rebinds every card when stored data changes.
 * onDestroyView tells the adapter to stop its own updates once the cards are gone.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.content.Intent;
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

/**
 * Home tab: the today, gallery and shop cards of HomeAdapter, and the settings button.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface; a tap on a card asks the host to
 * show that card's tab.
 */
public class HomeFragment extends Fragment {

    /**
     * The tab a home card asks for, one value per card row.
     */
    public enum HomeScreenAction {
        Alerts, Gallery, Shop
    }

    /**
     * Host activity, set in onAttach and null after onDetach; rowClicked checks it for that
     * reason.
     */
    private OnFragmentInteractionListener _listener;

    /**
     * Null until onCreateView runs.
     */
    private HomeAdapter _adapter;

    /**
     * After a download the cards are bound again, so the today card and the gallery card show the
     * new data. Null-safe because the listener is added in onAttach, before the view exists.
     */
    private RealmChangeListener _realmListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            if (_adapter != null) {
                _adapter.notifyDataSetChanged();
            }
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        _adapter = new HomeAdapter((AppCompatActivity) getActivity());
        // HomeAdapter numbers its rows 0 today, 1 gallery and 2 shop.
        _adapter.setListener(new HomeAdapter.HomeAdapterRowClickedListener() {
            @Override
            public void rowClicked(int row) {
                // A tap that arrives after the host has detached is dropped.
                if (_listener == null) {
                    return;
                }
                switch (row) {
                    case 0:
                        _listener.onFragmentInteraction(HomeScreenAction.Alerts);
                        break;
                    case 1:
                        _listener.onFragmentInteraction(HomeScreenAction.Gallery);
                        break;
                    // Row 2, and any later row, maps to Shop.
                    default:
                        _listener.onFragmentInteraction(HomeScreenAction.Shop);
                        break;
                }
            }
        });
        recyclerView.setAdapter(_adapter);

        view.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open as a separate activity, not as a tab.
                startActivity(new Intent(getActivity(), AlertPreferenceActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the adapter to end whatever updates it runs for its cards. _adapter is never null
        // here, because onCreateView always sets it.
        _adapter.stopUpdates();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with the removal in onDetach, as in AlertFragment.
        Realm realm = Realm.getInstance(activity);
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
     * Reverses onAttach: the Realm listener is removed first, then the host reference is cleared.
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
        public void onFragmentInteraction(HomeScreenAction action);
    }

}
