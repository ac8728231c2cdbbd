/*
 * RecyclerView adapter that lists the files in an asset folder by readable display names. Entries
 * whose names contain "_files" are dropped. For the "FlagInfo" folder a fixed "List of Flag
 * Holidays" row is added at position 0, and every other row shifts down by one. Display names are
 * made by removing the extension from files, keeping only the last path part and cutting any
 * leading "...) " prefix.
 */
package com.fenvitro.flagapp;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {

    public ArrayList<String> getFiles() {
        return _files;
    }

    private ArrayList<String> _files;
    private String _path;

    /**
     * Set only by the constructor, and true only when the path is exactly "FlagInfo"; both
     * onBindViewHolder and getItemCount depend on it.
     */
    private Boolean _includeHolidayList;

    public ResourceAdapter(String path) {
        // Filter the list by removing all html extra components
        _path = path;
        ArrayList<String> files = this.listFiles(path);
        _files = new ArrayList<>();
        for (String file : files) {
            // Removes any name that contains "_files" anywhere, not only ones that end with it.
            if (!file.contains("_files")) {
                _files.add(file);
            }
        }

        if (path.equals("FlagInfo")) {
            _includeHolidayList = true;
        } else {
            _includeHolidayList = false;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView resourceLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            resourceLabel = (TextView)itemView.findViewById(R.id.resourceLabel);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.resource_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (_includeHolidayList) {

            if (position == 0) {
                viewHolder.resourceLabel.setText("List of Flag Holidays");
            } else {
                // Subtracts one because row 0 is the holiday list, so row 1 shows _files[0].
                viewHolder.resourceLabel.setText(displayNameForFileAtPath(_path+"/"+_files.get(position-1)));
            }
        } else {
            viewHolder.resourceLabel.setText(displayNameForFileAtPath(_path+"/"+_files.get(position)));
        }
    }


    @Override
    public int getItemCount() {
        if (_includeHolidayList) {
            // One more than the file count, to make room for the extra holiday-list row.
            return _files.size() + 1;
        } else {
            return _files.size();
        }

    }

    private ArrayList<String> listFiles(String dirFrom){
        String[] fileList;
        ArrayList<String> fileArrayList = new ArrayList<>();
        // Reads assets through the NetworkHelper singleton, so the adapter can only be built after
        // the Application has been created.
        Resources res = NetworkHelper.getInstance().getApplicationContext().getResources();
        AssetManager am = res.getAssets();
        fileList = new String[0];
        try {
            // If listing fails, the empty array set above is kept, so the adapter shows no files
            // instead of failing.
            fileList = am.list(dirFrom);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileList != null){
            for(int i=0; i<fileList.length; i++) {
                fileArrayList.add(fileList[i]);
            }
        }
        return fileArrayList;
    }
    public static String displayNameForFileAtPath(String path) {
        String displayName = fileName(path);
        // Requires ") " after the first character. For example, "1) Etiquette" becomes
        // "Etiquette", while a name that starts with ") " is left unchanged.
        if (displayName.indexOf(") ") > 0) {
            displayName = displayName.substring(displayName.indexOf(") ") + 2, displayName.length());
        }
        return displayName;
    }

    public static String fileName(String path){
        String filename = path;
        AssetManager am = NetworkHelper.getInstance().getApplicationContext().getAssets();
        try {
            // An empty listing is treated as a file, and only then is the extension removed; a
            // folder keeps any dots in its name. For example, "FlagInfo/1) Etiquette.html" becomes
            // "FlagInfo/1) Etiquette".
            if (am.list(filename).length == 0) {
                if (filename.indexOf(".") > 0) {
                    filename = filename.substring(0, filename.lastIndexOf("."));
                }
            }
        } catch (IOException e) {
            Log.e("ResourceActivity", e.toString());
        }
        // Keeps only the text after the last "/", so "FlagInfo/1) Etiquette" gives "1) Etiquette".
        if (filename.indexOf("/") > 0) {
            filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
        }
        return filename;
    }

}
