/*
 * Lists one assets folder through ResourceAdapter and opens its rows in ResourceActivity. The
 * folder path comes from the "path" argument read in onCreate, which runs before onCreateView
 * builds the adapter; with no arguments the default folder stays. Taps arrive through
 * RecyclerItemClickListener as adapter positions. They are mapped back to file names by
 * subtracting the number of leading rows that are not files, so a nested folder opens in another
 * ResourceActivity holding another ResourceFragment.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Info tab: the files and folders of one assets folder, "FlagInfo" unless newInstance names
 * another. A tap opens ResourceActivity with the row's asset path, or with "holidays" for the
 * holiday row.
 * Activities that contain this fragment must implement the
 * {@link ResourceFragment.OnFragmentInteractionListener} interface.
 */
public class ResourceFragment extends Fragment {
    /**
     * Bundle key for the folder path; it is the same string as the activity's extra key.
     */
    private static final String ARG_PARAM_PATH = "path";

    private OnFragmentInteractionListener _listener;

    private ResourceAdapter _adapter;

    /**
     * Default folder, used when the fragment is created without arguments, as
     * FlagAppViewPagerAdapter does.
     */
    private String _path = "FlagInfo";

    /**
     * The path goes into the arguments Bundle, which the fragment keeps when it is recreated,
     * unlike a constructor parameter.
     */
    public static ResourceFragment newInstance(String path) {
        ResourceFragment fragment = new ResourceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    public ResourceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _path = getArguments().getString(ARG_PARAM_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        _adapter = new ResourceAdapter(_path);
        recyclerView.setAdapter(_adapter);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView recyclerView, View child, int position) {
                        // Rows beyond the files are the adapter's holiday row, which comes first.
                        int offset = _adapter.getItemCount() - _adapter.getFiles().size();

                        Intent intent = new Intent(getActivity(), ResourceActivity.class);
                        if (position < offset) {
                            intent.putExtra("path", ResourceActivity.HOLIDAYS);
                        } else {
                            // Joins the folder and the entry with "/". For example, folder
                            // "FlagInfo" and file "a.html" give "FlagInfo/a.html", which
                            // ResourceActivity lists if it is a folder and otherwise shows as a
                            // page.
                            intent.putExtra("path", _path + "/" + _adapter.getFiles().get(position - offset));
                        }
                        startActivity(intent);
                    }
                }));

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
        // Drops the host reference when the fragment leaves the activity.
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
