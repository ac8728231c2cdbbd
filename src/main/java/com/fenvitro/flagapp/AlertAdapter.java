/*
 * Binds a list of alerts to RecyclerView rows, filling each row through populateAlertView, which
 * the detail screen also calls on its own view. Each row shows a date or date range, an upper-case
 * title, the description and a state abbreviation. Its disclosure arrow appears when the alert has
 * a URL or the description is cut off.
 */
package com.fenvitro.flagapp;

import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder>{

    /**
     * Looks up the row's child views once so that binding does not repeat findViewById; it works
     * on any view that contains these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View alertView;
        public TextView dateLabel;
        public TextView titleLabel;
        public TextView descriptionLabel;
        public TextView stateLabel;
        public ImageView detailDisclosureIndicator;
        public View linePiece;

        public ViewHolder(View itemView) {
            super(itemView);

            alertView = itemView;

            dateLabel = (TextView) alertView.findViewById(R.id.dateLabel);
            titleLabel = (TextView) alertView.findViewById(R.id.titleLabel);
            descriptionLabel = (TextView) alertView.findViewById(R.id.descriptionLabel);
            stateLabel = (TextView) alertView.findViewById(R.id.stateLabel);
            detailDisclosureIndicator = (ImageView) alertView.findViewById(R.id.detailDisclosureIndicator);
            linePiece = alertView.findViewById(R.id.linePiece);
        }


    }



    private ArrayList<Alert> _alerts;
    public ArrayList<Alert> getAlerts(){ return _alerts; }
    /**
     * Replaces the whole list and redraws every row; getItemCount reads this list directly, so it
     * must be set before the RecyclerView asks for items.
     */
    public void setAlerts(ArrayList<Alert> alerts){
        _alerts = alerts;
        this.notifyDataSetChanged();
    }

    @Override
    public AlertAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        Alert alert = _alerts.get(i);

        populateAlertView(viewHolder, alert);

        // The connector line is shown on every row except the last, so nothing trails below the
        // final alert.
        if (_alerts.indexOf(alert) != _alerts.size() - 1 ) {
            viewHolder.linePiece.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linePiece.setVisibility(View.GONE);
        }

        final TextView descriptionLabel = viewHolder.descriptionLabel;
        // Rows are reused, so the arrow is reset to hidden here and turned on only by the URL
        // check below or by the deferred ellipsis check.
        viewHolder.detailDisclosureIndicator.setVisibility(View.GONE);

        // During bind the label has no Layout yet, so the ellipsis check waits for the next global
        // layout pass, and then removes its listener.
        ViewTreeObserver vto = descriptionLabel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                descriptionLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isTextTruncated(descriptionLabel)) {
                    viewHolder.detailDisclosureIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        if (alert.getUrl() != null && !alert.getUrl().equals("")) {
            viewHolder.detailDisclosureIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true when any line of the laid-out text is ellipsized. Before layout, getLayout is
     * null and the answer is false, which is why binding defers the check.
     */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            for (int i=0; i < lines; i++) {
                if (layout.getEllipsisCount(i) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return _alerts.size();
    }

    public static void populateAlertView(ViewHolder viewHolder, Alert alert){
        viewHolder.titleLabel.setText(alert.getTitle().toUpperCase());
        // "MMMM d" gives the full month name and day, such as March 7, so a multi-day alert reads
        // March 7 - March 9.
        DateFormat format = new SimpleDateFormat("MMMM d");


        if (Alert.spansMultipleDays(alert)) {
            String firstDate = format.format(Alert.firstOccurrence(alert).getDate());
            String lastDate = format.format(Alert.lastOccurrence(alert).getDate());
            String dateString = String.format("%s - %s", firstDate, lastDate);
            viewHolder.dateLabel.setText(dateString);

        } else {

            String dateString = format.format(Alert.currentOccurrence(alert).getDate());

            viewHolder.dateLabel.setText(dateString);
        }

        viewHolder.descriptionLabel.setText(alert.getAlertDescription());

        // INVISIBLE, unlike GONE, keeps the label's space in the layout.
        if (!alert.getStates().isEmpty()) {
            // bestState needs a Context, taken here from NetworkHelper.getInstance() because this
            // static method has none of its own.
            viewHolder.stateLabel.setText(Alert.bestState(alert, NetworkHelper.getInstance().getApplicationContext()).getAbbrev());
            viewHolder.stateLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.stateLabel.setText("");
            viewHolder.stateLabel.setVisibility(View.INVISIBLE);
        }

    }
}
