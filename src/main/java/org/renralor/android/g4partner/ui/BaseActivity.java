/*
 * Builds the toolbar menu shared by subclasses and handles its items. The menu resource depends on
 * a stored new-message flag, and the first item is shown only when mainFragment is set. Resume,
 * pause and setMainFragment invalidate the menu so it is rebuilt with current values. Items open a
 * category search, the message screen or the alert list.
 */
package org.renralor.android.g4partner.ui;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class BaseActivity extends AppCompatActivity {

    private boolean mainFragment = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PrefsSaveUtil pref = new PrefsSaveUtil(this);
        if (pref.isNewMessage()) {
            getMenuInflater().inflate(R.menu.new_message, menu);
        } else {
            getMenuInflater().inflate(R.menu.message, menu);
        }
        if (mainFragment) {
            // Both menu resources must put the toggled item at index zero.
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Rebuilding on resume picks up a new-message flag changed while the activity was away.
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        super.onResume();

    }

    @Override
    protected void onPause() {
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDohanybolt: {
                PoiKat pk = new PoiKat();
                pk.setId(83);
                ((MainActivity) this).replaceFragment(SearchPartnerFragment.getInstance(pk));
                return true;
            }
            case R.id.menuNewMessage: {
                Intent msgIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task before
                // it starts with the message extra.
                msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                msgIntent.putExtra("intent_message", true);
                startActivity(msgIntent);
                return true;
            }
            case R.id.menuAlertList:{
                Intent alertIntent = new Intent(this, DetailActivity.class);
                alertIntent.putExtra(DetailActivity.ALERTS, true);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);
                return true;
            }
        }
        super.onOptionsItemSelected(item);
        return false;
    }

    public boolean isMainFragment() {
        return mainFragment;
    }

    public void setMainFragment(boolean mainFragment) {
        this.mainFragment = mainFragment;
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
    }
}
