/*
 * Feeds a vertical gallery with one row per album id, each showing a title and a horizontal list
 * of that album's photos read from Realm, followed by a final upload row. setAlbumIds must be
 * called before the adapter is used, because the count and view types read the id list. A photo
 * tap is traced back to its album through a parallel list of per-row photo adapters, and the album
 * and photo ids go to the listener, as does a tap on the upload button.
 */
package com.fenvitro.flagapp;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Integer> _albumIds;
    /**
     * This list runs parallel to _albumIds: index i holds the photo adapter last bound for album
     * i, or null if that row has not been bound yet.
     */
    private ArrayList<GalleryPhotoAdapter> _photoAdapters;
    private OnGalleryItemSelectedListener _listener;
    private AppCompatActivity _context;

    public GalleryAdapter(AppCompatActivity context) {
        _context = context;
    }

    public ArrayList<Integer> getAlbumIds() {
        return _albumIds;
    }

    public void setAlbumIds(ArrayList<Integer> albumIds) {
        _albumIds = albumIds;
        // The list is filled with nulls so that set(position, ...) in bindAlbumHolder works for
        // every index. An ArrayList created with only a capacity has size 0.
        _photoAdapters = new ArrayList<>(albumIds.size());
        for (int i = 0; i < albumIds.size(); ++i) {
            _photoAdapters.add(null);
        }
        notifyDataSetChanged();
    }

    public OnGalleryItemSelectedListener getListener() {
        return _listener;
    }

    public void setListener(OnGalleryItemSelectedListener listener) {
        _listener = listener;
    }

    // Album and Upload Button Cell
    public interface OnGalleryItemSelectedListener {
        public void onAlbumPhotoSelected(int albumId, int photoId);
        public void onUploadButtonSelected();
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public TextView titleLabel;
        public RecyclerView recyclerView;

        public AlbumHolder(View albumView) {
            super(albumView);
            titleLabel = (TextView)albumView.findViewById(R.id.titleLabel);
            recyclerView = (RecyclerView)albumView.findViewById(R.id.recyclerView);
        }
    }

    public static class UploadHolder extends RecyclerView.ViewHolder {
        public ImageButton imageButton;

        public UploadHolder(View uploadView) {
            super(uploadView);
            imageButton = (ImageButton)uploadView.findViewById(R.id.uploadButton);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 ids: positions 0 to 2 are albums (type 0) and position 3 is the upload
        // row (type 1).
        if (position <= (_albumIds.size()-1))
            return 0;
        else // Upload Photo Cateogory
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            // Gallery Album Cell
            case 0: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_layout, parent, false);
                AlbumHolder albumHolder = new AlbumHolder(view);
                holder = albumHolder;

                LinearLayoutManager man = new LinearLayoutManager(view.getContext());
                man.setOrientation(LinearLayoutManager.HORIZONTAL);
                albumHolder.recyclerView.setLayoutManager(man);
                // Added once per row view, not on every bind, so a tap is reported once.
                albumHolder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(albumHolder.recyclerView.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View child, int position) {
                        if (_listener != null) {
                            GalleryPhotoAdapter photoAdapter = (GalleryPhotoAdapter)recyclerView.getAdapter();

                            // indexOf compares adapters by identity, because GalleryPhotoAdapter
                            // does not override equals, and so finds the row's album index. The
                            // position is an index within that row's photo list.
                            _listener.onAlbumPhotoSelected(_albumIds.get(_photoAdapters.indexOf(photoAdapter)), photoAdapter.getPhotos().get(position).getPhotoId());
                        }
                    }
                }));
                // Implemented in onBind
                break;
            }
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_photo_layout, parent, false);
                holder = new UploadHolder(view);
                // Implemented in onBind
                break;
            }
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                bindAlbumHolder((AlbumHolder)holder, position);
                break;
            case 1:
                bindUploadHolder((UploadHolder)holder);
                break;
            default:
                break;
        }
    }

    public void bindAlbumHolder(AlbumHolder holder, int position) {
        Realm realm = Realm.getInstance(holder.recyclerView.getContext());
        // Looks up the first album stored with this row's id, and reads its title and photos
        // below.
        Album album = realm.where(Album.class).equalTo("albumId", _albumIds.get(position).intValue()).findFirst();
        holder.titleLabel.setText(album.getTitle());
        // A new adapter is built on every bind so a recycled row shows this album's photos. It is
        // recorded at this position so photo taps map back to the right album.
        GalleryPhotoAdapter adapter = new GalleryPhotoAdapter();
        adapter.setPhotos(new ArrayList<Photo>(album.getPhotos()));
        holder.recyclerView.setAdapter(adapter);
        _photoAdapters.set(position, adapter);

    }

    public void bindUploadHolder(UploadHolder holder) {
        // The click listener is set on each bind and replaces the previous one.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle screen transition
                if (_listener != null) {
                    _listener.onUploadButtonSelected();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra 1 accounts for the upload row after the albums.
        return _albumIds.size() + 1;
    }
}
