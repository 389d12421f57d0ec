/*
 * Picks its layout from the launching intent. With a POI extra, it hosts a DetailFragment for that
 * parcel. Otherwise it fills a RecyclerView with Traffipax rows read from the database. In the
 * list case, preferences supply both the filter switches and the current location. The adapter
 * also gets every TraffiKat row, read once here.
 */
package org.renralor.android.g4partner.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.ui.adapter.TraffiAdapter;
import org.renralor.android.g4partner.ui.misc.MarginDecoration;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Stand-alone host for one partner's DetailFragment (POI extra), or the list of the active road
 * events (TRAFFI) or of the active alerts (ALERTS), nearest first.
 */
public class DetailActivity extends BaseActivity {

    public static final String POI = "poi";
    public static final String TRAFFI = "traffi";
    public static final String ALERTS = "alerts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(POI)) {
            setContentView(R.layout.activity_detail);
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the one already in detailContainer, and replacing it again would discard
            // that restored fragment for a new one.
            if (savedInstanceState == null) {
                PoiReszletek poi = getIntent().getParcelableExtra(POI);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailContainer, DetailFragment.newInstance(poi))
                        .commit();
            }
        } else {
            setContentView(R.layout.activity_detail_list);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Without the ALERTS extra, or with it set to false, the list shows road events.
            boolean alerts = getIntent().getBooleanExtra(ALERTS, false);
            getSupportActionBar().setTitle(alerts ? R.string.detail_alert_list_title : R.string.detail_traffi_list_title);

            PrefsSaveUtil prefs = new PrefsSaveUtil(this);
            DatabaseActions databaseActions = new DatabaseActions(getApplicationContext());
            // The road events use the same filter switches as the warning service.
            List<Traffipax> traffis = alerts ? databaseActions.getActiveAlerts()
                    : databaseActions.getActiveTraffis(prefs.isShowOfficial(), prefs.isShowReport(), prefs.isShowPolice(),
                    prefs.isShowFrequent(), prefs.isShowNkh(), prefs.isShowTengelySuly());

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvDetailList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new MarginDecoration(this));
            // The location and the category rows are read at creation and passed in once.
            recyclerView.setAdapter(new TraffiAdapter(this, traffis, prefs.getCurrentLocation(), databaseActions.getAll(TraffiKat.class)));
            // The empty-text view is set only here, from the list size at creation.
            findViewById(R.id.tvDetailListEmpty).setVisibility(traffis.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
