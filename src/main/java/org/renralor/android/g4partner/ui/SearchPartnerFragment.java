/*
 * Lists POIs from the local database for one search: a category id, a city, free text or all banks
 * and ATMs. Each factory method stores a single argument key, and `getData()` picks its query by
 * checking those keys in order and caches the list in `data`. Every query is passed the current
 * location saved by `PrefsSaveUtil`.
 */
package org.renralor.android.g4partner.ui;

import android.os.Bundle;

import java.util.List;

import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class SearchPartnerFragment extends BasePartnerFragment {

    /**
     * Argument keys. Each factory method sets exactly one of them, and `getData()` checks them in
     * the order KAT, CITY, FREE, BANK.
     */
    public static String KAT = "kat";
    public static String CITY = "city";
    public static String FREE = "free";
    public static String BANK = "bank";

    /**
     * Filled on the first call to `getData()` and returned as is on later calls, so the database
     * is queried once per fragment instance.
     */
    List<PoiReszletek> data;

    public static SearchPartnerFragment getInstance(PoiKat poiKat){
        Bundle bundle = new Bundle();
        bundle.putInt(KAT, poiKat.getId());
        SearchPartnerFragment fragment = new SearchPartnerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SearchPartnerFragment getInstanceFreeSearch(String name){
        Bundle bundle = new Bundle();
        bundle.putString(FREE, name);
        SearchPartnerFragment fragment = new SearchPartnerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SearchPartnerFragment getInstance(String city){
        Bundle bundle = new Bundle();
        bundle.putString(CITY, city);
        SearchPartnerFragment fragment = new SearchPartnerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null if none of the argument keys is present.
     */
    @Override
    List<PoiReszletek> getData() {
        if(data == null){
            if(getArguments().containsKey(KAT)){
                data = databaseActions.getPoiByCategory(new PrefsSaveUtil(getActivity()).getCurrentLocation(), getArguments().getInt(KAT));
                // Category 83 also pulls in the POIs of category 601, appended after its own.
                if(getArguments().getInt(KAT) == 83){
                    data.addAll(databaseActions.getPoiByCategory(new PrefsSaveUtil(getActivity()).getCurrentLocation(), 601));
                }
                // Categories from 100 to 199 also pull in the category 400 higher. For example,
                // 150 adds 550 and 199 adds 599, while 200 adds nothing.
                if((getArguments().getInt(KAT) >= 100) && (getArguments().getInt(KAT) < 200)){
                    data.addAll(databaseActions.getPoiByCategory(new PrefsSaveUtil(getActivity()).getCurrentLocation(), getArguments().getInt(KAT) + 400));
                }
            }else if(getArguments().containsKey(CITY)){
                data = databaseActions.getPoiByCity(new PrefsSaveUtil(getActivity()).getCurrentLocation(), getArguments().getString(CITY));
            }else if(getArguments().containsKey(FREE)){
                data = databaseActions.getPoiFreeSearch(new PrefsSaveUtil(getActivity()).getCurrentLocation(), getArguments().getString(FREE));
            }else if(getArguments().containsKey(BANK)){
                data = databaseActions.getAllBankATM(new PrefsSaveUtil(getActivity()).getCurrentLocation());
            }
        }
        return data;
    }

    /**
     * Only the presence of the BANK key matters, because `getData()` never reads the stored value
     * 1.
     */
    public static BaseFragment getInstanceAllBank() {
        Bundle bundle = new Bundle();
        bundle.putInt(BANK, 1);
        SearchPartnerFragment fragment = new SearchPartnerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
