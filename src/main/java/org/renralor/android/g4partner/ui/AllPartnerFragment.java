/*
 * Loads raw points of interest near the current location for the type in the POI_TYPE argument,
 * defaulting to the nearest type, and caches the result.
 */
package org.renralor.android.g4partner.ui;

import java.util.List;

import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class AllPartnerFragment extends BasePartnerFragment {
    public static final String POI_TYPE = "poi_type";
    List<PoiReszletek> data;

    @Override
    List<PoiReszletek> getData() {
        int poiType = DatabaseActions.POI_TYPE_NEAREST;
        if (getArguments() != null && getArguments().containsKey(POI_TYPE)) {
            poiType = getArguments().getInt(POI_TYPE);
        }
        // Because the list is cached, the type is used only on the first call.
        if (data == null) {
            data = databaseActions.getRawPoi(new PrefsSaveUtil(getActivity()).getCurrentLocation(), poiType);
        }
        return data;
    }
}
