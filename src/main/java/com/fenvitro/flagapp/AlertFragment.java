/*
 * Lists alerts in a swipe-to-refresh RecyclerView, showing either every Holiday alert or the
 * alerts due within the next month, depending on the holidayMode argument. refreshData queries
 * Realm, sorts through Alert.sort and hands the list to the adapter. It runs when the view is
 * built and again on every Realm change while the fragment is attached. Pulling down asks
 * NetworkHelper to download alerts. Tapping a row opens the detail screen when its description is
 * cut off, otherwise the alert's URL.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AlertFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AlertFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */


public class AlertFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean _holidayMode;

    private OnFragmentInteractionListener _listener;

    private AlertAdapter _adapter;

    /**
     * Reloads the list whenever the Realm it is registered with reports a change; it is added in
     * onAttach and removed in onDetach.
     */
    private RealmChangeListener _realmListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            refreshData();
        }
    };

    private SwipeRefreshLayout _refreshLayout;


    /**
     * The flag goes into the arguments bundle, which Android keeps when it recreates the fragment,
     * so onCreate can read it back.
     */
    public static AlertFragment newInstance(boolean holidayMode) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putBoolean("holidayMode", holidayMode);
        fragment.setArguments(args);
        return fragment;
    }
    public AlertFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, holidayMode stays false and the fragment shows upcoming alerts.
            _holidayMode = getArguments().getBoolean("holidayMode");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutMan = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutMan);

        // The adapter must exist before refreshData runs at the end of this method and before any
        // Realm change calls it.
        _adapter = new AlertAdapter();
        recyclerView.setAdapter(_adapter);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView recyclerView, View child, int position) {

                        // position indexes the adapter's current list, in the order Alert.sort
                        // produced.
                        Alert alert = _adapter.getAlerts().get(position);

                        TextView descriptionLabel = (TextView) child.findViewById(R.id.descriptionLabel);

                        // A truncated description means the row cannot show the whole text, so the
                        // tap opens the detail screen. Only otherwise does it go straight to the
                        // URL, and a row with neither does nothing.
                        if (AlertAdapter.isTextTruncated(descriptionLabel)){

                            Intent intent = new Intent(getActivity(), AlertDetailActivity.class);
                            intent.putExtra("alertId", alert.getAlertId());
                            getActivity().startActivity(intent);


                        } else {


                            if (alert.getUrl() != null && !alert.getUrl().equals("")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getUrl()));
                                startActivity(intent);
                            }

                        }

                    }
                }));


        _refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        _refreshLayout.setColorSchemeResources(R.color.dark_blue_background);
        _refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped whether or not the download succeeded; the list itself is
                // not reloaded in this callback.
                NetworkHelper.getInstance().downloadAlerts(new NetworkHelper.OnNetworkThingHappenListener() {
                    @Override
                    public void onNetworkThingHappen(boolean success) {
                        _refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        refreshData();

        return view;
    }

    /**
     * Holiday mode takes every Holiday alert regardless of date; otherwise upcomingAlerts filters
     * all alerts to the coming month. Either way the result is sorted by date, priority and title
     * before the adapter redraws.
     */
    public void refreshData(){
        Realm realm = Realm.getInstance(this.getActivity());
        ArrayList<Alert> alerts;

        if (_holidayMode) {
            alerts = new ArrayList<>(realm.where(Alert.class).equalTo("type", Alert.AlertType.Holiday.getValue()).findAll());

        } else {

            RealmResults<Alert> results = realm.where(Alert.class).findAll();
            alerts = Alert.upcomingAlerts(results);
        }

        alerts = Alert.sort(alerts, getActivity());

        _adapter.setAlerts(alerts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Realm realm = Realm.getInstance(this.getActivity());
        realm.addChangeListener(_realmListener);

        try {
            // The cast enforces the class comment's contract; an activity without the interface
            // fails here, with its own name in the message.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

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
