/*
 * Lists ATM points of interest near the current location, limited to the ATM ids stored in
 * preferences. The list is loaded lazily and cached in data. The filter menu item opens AtmDialog,
 * whose callback reloads the list from preferences and pushes it to the inherited adapter.
 */
package org.renralor.android.g4partner.ui;

import android.support.annotation.UiThread;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.traffipax.AtmDialog;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class ATMFragment extends BasePartnerFragment implements AtmDialog.AtmDialogListener {

    List<PoiReszletek> data;

    @Override
    List<PoiReszletek> getData() {
        // Loaded only on the first call; later calls return the cached list until the filter
        // callback replaces it.
        if (data == null) {
            data = databaseActions.getATMByCategory(new PrefsSaveUtil(getContext()).getCurrentLocation(), new PrefsSaveUtil(getContext()).getAtmIdsToShow());
        }
        return data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuFilter: {
                AtmDialog dialog = new AtmDialog();
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "atmDialog");
                return true;
            }
        }
        // Other items go to the superclass, but false is returned whatever it returns.
        super.onOptionsItemSelected(item);
        return false;
    }

    @UiThread
    protected void dataSetChanged() {
        partnerAdapter.setPois(getData());
        partnerAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectedBankAtmPoikatChanged(List<Integer> selectedAtms) {
        // The ids come from preferences, not from selectedAtms, so this reads whatever selection
        // is stored at call time.
        data = databaseActions.getATMByCategory(new PrefsSaveUtil(getContext()).getCurrentLocation(), new PrefsSaveUtil(getContext()).getAtmIdsToShow());
        dataSetChanged();
    }
}
