/*
 * Offers every PoiKat category from the database as a choice and opens the partner list of the one
 * picked.
 */
package org.renralor.android.g4partner.ui.search;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.SearchPartnerFragment;

/**
 * Search tab "Kategória": the partners of one category.
 */
public class CategorySearch extends ChoiceSearch {

    /**
     * Kept from the last loadChoices so the dialog index maps back to the same category object.
     */
    private List<PoiKat> poiKats = new ArrayList<>();

    @Override
    int getTitle() {
        return R.string.search_choose_category;
    }

    @Override
    List<String> loadChoices() {
        poiKats = databaseActions.getAll(PoiKat.class);
        List<String> names = new ArrayList<>();
        for (PoiKat poiKat : poiKats) {
            names.add(poiKat.getKategoria());
        }
        return names;
    }

    @Override
    BaseFragment getResultFragment(int which) {
        // No extra entry comes first, so the dialog index is the list index.
        return SearchPartnerFragment.getInstance(poiKats.get(which));
    }
}
