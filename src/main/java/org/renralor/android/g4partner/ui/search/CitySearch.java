/*
 * Offers the cities that have partners, in Hungarian alphabetical order, and opens the partner
 * list of the chosen city.
 */
package org.renralor.android.g4partner.ui.search;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.SearchPartnerFragment;

/**
 * Search tab "Város": the partners of one city.
 */
public class CitySearch extends ChoiceSearch {

    /**
     * The same list object the dialog was built from, so indexes line up.
     */
    private List<String> cities = new ArrayList<>();

    @Override
    int getTitle() {
        return R.string.search_choose_city;
    }

    @Override
    List<String> loadChoices() {
        // The list is sorted in place and returned as is, so the dialog order and the index used
        // in getResultFragment agree.
        cities = databaseActions.getUsedCities();
        // Hungarian order, so accented initials sit among their base letters.
        Collections.sort(cities, Collator.getInstance(new Locale("hu", "HU")));
        return cities;
    }

    @Override
    BaseFragment getResultFragment(int which) {
        return SearchPartnerFragment.getInstance(cities.get(which));
    }
}
