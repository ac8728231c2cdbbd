/*
 * Shows one alert in full, found by the alertId extra. It reuses the list row's binding and adds a
 * Learn More button that opens the alert's URL.
 */
package com.fenvitro.flagapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import io.realm.Realm;

public class AlertDetailActivity extends ActionBarActivity {

    private Alert _alert;
    /**
     * Kept open until onDestroy because _alert is a managed object that the button's click handler
     * reads again later.
     */
    private Realm _realm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);

        // The launching intent must carry the alertId extra.
        int alertId = getIntent().getExtras().getInt("alertId");


        _realm = Realm.getInstance(this);
        _alert = _realm.where(Alert.class).equalTo("alertId", alertId).findFirst();

        this.setTitle(_alert.getTitle());

        AlertAdapter.ViewHolder viewHolder = new AlertAdapter.ViewHolder(this.findViewById(R.id.alertView));

        AlertAdapter.populateAlertView(viewHolder, _alert);

        // Lifts the row's line limit so the whole description shows, and hides the list connector.
        viewHolder.descriptionLabel.setMaxLines(Integer.MAX_VALUE);
        viewHolder.linePiece.setVisibility(View.GONE);

        final Button learnMoreButton = (Button) findViewById(R.id.learnMoreButton);

        if (_alert.getUrl() != null && !_alert.getUrl().equals("")) {

            learnMoreButton.setVisibility(View.VISIBLE);

            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_alert.getUrl()));
                    startActivity(intent);
                }
            });


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes, returning to whichever screen launched this one; true is
        // returned for every item.
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }
}
