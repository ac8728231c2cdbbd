/*
 * Adapter for one horizontal row of photos. Each item is a NetworkImageView that shows a
 * placeholder drawable and then loads the photo's URL through the shared image loader. setPhotos
 * must be called before use, because the count and bind both read the list.
 */
package com.fenvitro.flagapp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends RecyclerView.Adapter<GalleryPhotoAdapter.ViewHolder> {
    private ArrayList<Photo> _photos;

    public ArrayList<Photo> getPhotos() {
        return _photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        _photos = photos;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView photoView;

        public ViewHolder(View photoView) {
            super(photoView);
            // The cast requires the root view of gallery_photo_layout to be a NetworkImageView.
            this.photoView = (NetworkImageView)photoView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_photo_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The placeholder is set once per holder and shows until the image at the URL has loaded.
        holder.photoView.setDefaultImageResId(R.drawable.placeholder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Photo photo = _photos.get(position);
        // Each bind points the view at this position's URL, using the loader shared through
        // NetworkHelper.
        holder.photoView.setImageUrl(photo.getUrl(), NetworkHelper.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        return _photos.size();
    }
}
