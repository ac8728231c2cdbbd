/*
 * Drives a fixed three-card home list: card 0 shows today's flag status, card 1 a self-advancing
 * photo gallery, and card 2 a shop card with nothing bound. Each card's click becomes a row number
 * for the registered listener. Binding the today card stores its holder, which refreshFlagStatus
 * and updateLastUpdatedLabel then fill, and starts a one-second loop that keeps the last-updated
 * text current. Binding the gallery starts a five-second paging loop on a second Handler. Both
 * loops repost themselves until stopUpdates or the next bind of the same card removes them.
 */
package com.fenvitro.flagapp;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private AppCompatActivity _activity;
    /**
     * Each card's loop has its own Handler, so rebinding one card can clear its callbacks without
     * stopping the other.
     */
    private Handler _galleryHandler;
    private Handler _lastUpdatedHandler;

    public HomeAdapterRowClickedListener getListener() {
        return _listener;
    }

    public void setListener(HomeAdapterRowClickedListener listener) {
        _listener = listener;
    }

    /**
     * Null until setListener is called, and clicks are ignored while it is null.
     */
    public HomeAdapterRowClickedListener _listener;

    public HomeAdapter(AppCompatActivity activity) {
        super();
        _activity = activity;
        _galleryHandler = new Handler();
        _lastUpdatedHandler = new Handler();
    }

    /**
     * Set in bindTodayHolder; until then refreshFlagStatus and updateLastUpdatedLabel do nothing.
     */
    private TodayHolder _todayHolder;

    public void refreshFlagStatus(){

        if (_todayHolder != null) {
            Alert alert = Alert.alertOfTheDay(_activity);

            // default to full staff
            boolean halfStaff = false;
            if (alert != null) {
                // Half staff only when today's alert has the Half status. No alert, or any other
                // status, shows full staff in blue.
                halfStaff = (Alert.FlagStatus.Half.getValue() == alert.getStatus());
            }
            DateFormat df = new SimpleDateFormat("MMM d, yyyy");
            String dateString = df.format(new Date());

            // Title
            _todayHolder.titleLabel.setText("Flag Status " + dateString);

            // Status
            String statusText = "Fly At " + (halfStaff ? "Half Staff" : "Full Staff");

            if (halfStaff)
                _todayHolder.statusLabel.setTextColor(_activity.getResources().getColor(R.color.red_text));
            else
                _todayHolder.statusLabel.setTextColor(_activity.getResources().getColor(R.color.blue_text));

            // The underline span covers the whole status string, from 0 to its length.
            SpannableString underlinedStatusText = new SpannableString(statusText);
            underlinedStatusText.setSpan(new UnderlineSpan(), 0, underlinedStatusText.length(), 0);
            _todayHolder.statusLabel.setText(underlinedStatusText);

            // Alert
            _todayHolder.alertLabel.setText("(No Flag Events Today)");
            // Cleared and hidden first, so a state left from an earlier refresh does not stay when
            // the new alert lists none.
            _todayHolder.stateLabel.setText("");
            _todayHolder.stateLabel.setVisibility(View.GONE);

            if (alert != null) {
                _todayHolder.alertLabel.setText(alert.getTitle());
                // Shown only when the alert lists states, using the one that Alert.bestState picks
                // for this activity.
                if (alert.getStates().size() > 0) {
                    _todayHolder.stateLabel.setText(Alert.bestState(alert, _activity).getAbbrev());
                    _todayHolder.stateLabel.setVisibility(View.VISIBLE);
                }
            }

            // Additional
            _todayHolder.additionalLabel.setText("");
            Realm realm = Realm.getInstance(_activity);
            // Counts the upcoming alerts that fall today and those on other days, skipping the
            // alert already shown as today's.
            ArrayList<Alert> upcomingAlerts = Alert.upcomingAlerts(realm.allObjects(Alert.class));

            // sort the alerts into "today" and "upcoming"
            int todayAlertCount = 0;
            int upcomingAlertCount = 0;

            for (Alert curAlert : upcomingAlerts) {
                if ((alert != null) && (curAlert.getAlertId() == alert.getAlertId()))
                    continue;

                Occurrence upcomingEvent = Alert.currentOccurrence(curAlert);
                // compareToDay gives 0 when the alert's current occurrence falls on today's date;
                // any other value counts as upcoming.
                int diff = Occurrence.compareToDay(upcomingEvent, new Date());
                if (diff == 0) {
                    todayAlertCount++;
                } else {
                    upcomingAlertCount++;
                }
            }
            // The Realm is needed only for the counting loop, so it is closed once both counts are
            // taken.
            realm.close();

            // With a main alert shown, the count reads as extra, e.g. +2 Additional Alerts;
            // without one it reads 2 Additional Alerts.
            String plusSign = "";
            if (alert != null) {
                plusSign = "+";
            }

            // Same-day alerts win over upcoming ones: 1 today and 3 later gives 1 Additional
            // Alert, and the upcoming count is not shown.
            if (todayAlertCount > 0) {
                String additionalString = "";

                if (todayAlertCount > 1) {
                    additionalString = "s";
                }

                String additionalText = plusSign + todayAlertCount + " Additional Alert" + additionalString;
                _todayHolder.additionalLabel.setText(additionalText);
            } else if (upcomingAlertCount > 0) {
                String additionalString = "";

                if (upcomingAlertCount > 1) {
                    additionalString = "s";
                }

                String additionalText = plusSign + upcomingAlertCount + " Upcoming Alert" + additionalString;
                _todayHolder.additionalLabel.setText(additionalText);
            }

            updateLastUpdatedLabel();
        }
    }

    public void updateLastUpdatedLabel(){
        if ((_todayHolder != null) && (_todayHolder.lastUpdatedLabel != null)){

            String res = "Never";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_todayHolder.lastUpdatedLabel.getContext());

            // check if the preferences are set for something other than the default
            long lastUpdated = prefs.getLong("AlertsLastUpdated", 0);
            // 0 is the default when AlertsLastUpdated was never stored, and it leaves the text at
            // Never.
            if (lastUpdated != 0) {
                // calculate the time elapsed since the specified date
                long elapsed =  (new Date()).getTime() - lastUpdated;
                // Each unit is the whole number of the unit before it, truncated. For example,
                // 7,500,000 ms is 7,500 s, 125 minutes, 2 hours and 0 days, giving 2 hours ago.
                int seconds =  (int)(elapsed / 1000);
                int minutes = seconds / 60;
                int hours = minutes / 60;
                int days = hours / 24;

                // Under one minute reads Just Now. Otherwise the largest nonzero unit is shown,
                // with an s only when it is above 1.
                if (minutes == 0){
                    res = "Just Now";
                } else if (hours == 0){
                    res = minutes + " minute" + ((minutes > 1) ? "s" : "") + " ago";
                } else if (days == 0) {
                    res = hours + " hour" + ((hours > 1) ? "s" : "") + " ago";
                } else {
                    res = days + " day" + ((days > 1) ? "s" : "") + " ago";
                }
            }

            _todayHolder.lastUpdatedLabel.setText("Updated " + res);
        }
    }

    @Override
    public void onClick(View v) {
        if (_listener != null) {
            // today_card and gallery_card map to rows 0 and 1; every other view id, the shop card
            // included, gives row 2.
            switch (v.getId()) {
                case R.id.today_card:
                    _listener.rowClicked(0);
                    break;
                case R.id.gallery_card:
                    _listener.rowClicked(1);
                    break;
                default:
                    _listener.rowClicked(2);
                    break;
            }
        }
    }

    public interface HomeAdapterRowClickedListener {
        void rowClicked(int row);
    }
    public static class GalleryHolder extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public GalleryHolder(View itemView) {
            super(itemView);
            this.viewPager = (ViewPager)itemView.findViewById(R.id.galleryCardViewPager);
        }

    }

    public static class ShopHolder extends RecyclerView.ViewHolder {
        public ShopHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so positions 0, 1 and 2 always get the today,
        // gallery and shop holders.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // Every card view sends its clicks to this adapter's onClick.
        switch(viewType) {
            case 0:
                v = LayoutInflater.from(_activity).inflate(R.layout.today_card, viewGroup, false);
                v.setOnClickListener(this);
                viewHolder = new TodayHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(_activity).inflate(R.layout.gallery_card, viewGroup, false);
                v.setOnClickListener(this);
                viewHolder = new GalleryHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(_activity).inflate(R.layout.shop_card, viewGroup, false);
                v.setOnClickListener(this);
                viewHolder = new ShopHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch(getItemViewType(position)) {
            case 0:
                bindTodayHolder((TodayHolder)viewHolder);
                break;
            case 1:
                bindGalleryHolder((GalleryHolder) viewHolder);
                break;
            case 2:
                bindShopHolder((ShopHolder)viewHolder);
                break;
        }
    }

    private void bindTodayHolder(final TodayHolder viewHolder) {
        _todayHolder = viewHolder;

        // Callbacks from an earlier bind are removed first, so rebinding never leaves two
        // one-second loops running.
        _lastUpdatedHandler.removeCallbacksAndMessages(null);
        _lastUpdatedHandler.postDelayed(new Runnable() {
            public void run() {
                updateLastUpdatedLabel();
                // The Runnable reposts itself, so the label refreshes every second until the
                // callbacks are removed (stopUpdates).
                _lastUpdatedHandler.postDelayed(this, 1000);
            }
        }, 1000);
        refreshFlagStatus();
    }

    private void bindGalleryHolder(final GalleryHolder viewHolder) {
        Realm realm = Realm.getInstance(_activity);
        // Copied into a list so the pager adapter can index the photos by page position.
        final ArrayList<Photo> photos = new ArrayList<Photo>(realm.allObjects(Photo.class));
        viewHolder.viewPager.setAdapter(new FragmentStatePagerAdapter(_activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages use home-screen mode, so photos here are plain images without zoom or tap
                // handling.
                return GalleryPhotoFragment.newInstance(photos.get(position).getPhotoId(), true);
            }

            @Override
            public int getCount() {
                // At most five pages, from the first five photos in query order: 3 photos give 3
                // pages, and 8 photos give 5.
                return photos.size() <= 5 ? photos.size() : 5;
            }
        });
        viewHolder.viewPager.setCurrentItem(0);

        _galleryHandler.removeCallbacksAndMessages(null);
        _galleryHandler.postDelayed(new Runnable() {
            public void run() {

                final ViewPager pager = viewHolder.viewPager;

                // On the last page the pager wraps to page 0, so with 5 pages it goes 0, 1, 2, 3,
                // 4, 0, one step every five seconds.
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1)
                    pager.setCurrentItem(0);
                else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }

                _galleryHandler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    /** Ends the one-second and five-second loops; HomeFragment calls it when its view goes. */
    public void stopUpdates() {
        _lastUpdatedHandler.removeCallbacksAndMessages(null);
        _galleryHandler.removeCallbacksAndMessages(null);
    }

    public void bindShopHolder(ShopHolder holder) {
    }

    public static class TodayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleLabel;
        public TextView statusLabel;
        public TextView alertLabel;
        public TextView stateLabel;
        public TextView additionalLabel;
        public TextView lastUpdatedLabel;
        public ImageButton refreshButton;

        public TodayHolder(View itemView) {
            super(itemView);
            this.titleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
            this.statusLabel = (TextView) itemView.findViewById(R.id.statusLabel);
            this.alertLabel = (TextView) itemView.findViewById(R.id.alertLabel);
            this.stateLabel = (TextView) itemView.findViewById(R.id.stateLabel);
            this.additionalLabel = (TextView) itemView.findViewById(R.id.additionalLabel);
            this.lastUpdatedLabel = (TextView) itemView.findViewById(R.id.lastUpdatedLabel);
            this.refreshButton = (ImageButton) itemView.findViewById(R.id.refreshButton);
            // The refresh button is handled by the holder, apart from the card click that goes to
            // the adapter.
            this.refreshButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // spin the refresh button until the alert download reports back
            final Animation rotation = AnimationUtils.loadAnimation(v.getContext(), R.anim.refresh);
            // The spin repeats with no end until the download callback runs.
            rotation.setRepeatCount(Animation.INFINITE);
            v.startAnimation(rotation);
            NetworkHelper.getInstance().downloadAlerts(new NetworkHelper.OnNetworkThingHappenListener() {
                @Override
                public void onNetworkThingHappen(boolean result) {
                    // Replaces the infinite repeat count whether or not the download succeeded, so
                    // the spin stops looping.
                    rotation.setRepeatCount(Animation.ABSOLUTE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always three cards, one for each of the three view types.
        return 3;
    }
}
