/*
 * Lists "all banks" first, then each bank/ATM category read from the database. The chosen index is
 * mapped back either to the all-banks result or to that bank's category.
 */
package org.renralor.android.g4partner.ui.search;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.SearchPartnerFragment;

/**
 * Search tab "Bank/ATM": every bank and ATM, or those of one bank.
 */
public class BankCategorySearch extends ChoiceSearch {

    /**
     * Replaced on each loadChoices. getResultFragment indexes into the list loaded for the dialog
     * that is showing.
     */
    private List<PoiKat> banks = new ArrayList<>();

    @Override
    int getTitle() {
        return R.string.search_choose_bank;
    }

    @Override
    List<String> loadChoices() {
        banks = databaseActions.getAllBankATMPoikat();
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.search_all_banks));
        for (PoiKat bank : banks) {
            names.add(bank.getKategoria());
        }
        return names;
    }

    @Override
    BaseFragment getResultFragment(int which) {
        // Index 0 is the extra "all banks" entry, so the banks are shifted by one. For example,
        // which = 2 gives banks.get(1).
        return which == 0 ? SearchPartnerFragment.getInstanceAllBank() : SearchPartnerFragment.getInstance(banks.get(which - 1));
    }
}
