/*
 * Turns taps on the main menu's items into navigation on the hosting MainActivity. The constructor
 * binds the click handlers to the given menu view through ButterKnife. From then on, each handler
 * either builds a fragment and passes it to mainActivity.replaceFragment, or starts a separate
 * activity for road info. Handlers that depend on saved state read it from PrefsSaveUtil at click
 * time: the current location for the web pages, and the current parking to choose between the two
 * parking screens. The three store-list items share one fragment class that differs only in its
 * poi_type argument.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.parking.ui.ParkingInProgressFragment;
import org.renralor.android.g4partner.parking.ui.ParkingMainFragment;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.ui.ATMFragment;
import org.renralor.android.g4partner.ui.AllPartnerFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.fragment.MySpormanoFragment;
import org.renralor.android.g4partner.ui.fragment.WebviewFragment;
import org.renralor.android.g4partner.ui.fragment.card.CardListFragment;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class MenuItemClickManager {

    private View view;
    private MainActivity mainActivity;

    public MenuItemClickManager(View view, MainActivity mainActivity) {
        this.view = view;
        this.mainActivity = mainActivity;

        // Binding must come after both fields are set, because the bound handlers use
        // mainActivity. A menu item id missing from the view makes binding fail here rather than
        // on the first tap.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.itemMenuMyCards)
    void onMyCardsClick() {
        mainActivity.replaceFragment(new CardListFragment());
    }

    @OnClick(R.id.itemMenuBankAtm)
    void onBankAtmClick() {
        mainActivity.replaceFragment(new ATMFragment());
    }

    @OnClick(R.id.itemMenuBike)
    void onBikeClick() {
        showUnicefDialog();
    }

    @OnClick(R.id.itemMenuInfos)
    void onInfosClick() {
        // The location is read fresh on each tap, so the page uses the last saved position rather
        // than the one saved when this manager was built.
        Location location = new PrefsSaveUtil(mainActivity).getCurrentLocation();
        // The coordinates are appended by plain string concatenation of the doubles, so 47.5 and
        // 19.04 give the query lat=47.5&lon=19.04.
        mainActivity.replaceFragment(WebviewFragment.newInstance("http://www.partner-portal.example/useful-info/?lat="+location.getLatitude()+"&lon="+location.getLongitude()));
    }

    @OnClick(R.id.itemMenuMyAmpego)
    void onMyAmpegoClick() {
        mainActivity.replaceFragment(new MySpormanoFragment());
    }

    @OnClick(R.id.itemMenuNewStores)
    void onNewStoresClick() {
        // New stores, current offers and nearest stores all open AllPartnerFragment; only the
        // DatabaseActions POI type constant passed in differs.
        mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_NEW));
    }

    @OnClick(R.id.itemMenuOffers)
    void onOffersClick() {
        mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_ACTUAL));
    }

    @OnClick(R.id.itemMenuParking)
    void onParkingClick() {
        // A null saved parking means no session is running, so the start screen opens; any stored
        // parking shows the in-progress screen instead.
        if (new PrefsSaveUtil(mainActivity).getCurrentParking() == null) {
            mainActivity.replaceFragment(new ParkingMainFragment());
        } else {
            mainActivity.replaceFragment(new ParkingInProgressFragment());
        }
    }

    @OnClick(R.id.itemMenuRoadInfo)
    void onRoadInfoClick() {
        // Road info opens as a separate activity rather than a fragment, so it goes onto the
        // activity back stack instead of replacing MainActivity's content.
        Intent intent = new Intent(mainActivity, TraffiActivity.class);
        mainActivity.startActivity(intent);
    }

    @OnClick(R.id.itemMenuSights)
    void onSightsClick() {
        Location location = new PrefsSaveUtil(mainActivity).getCurrentLocation();
        mainActivity.replaceFragment(WebviewFragment.newInstance("http://partner-portal.example/happenings?lat="+location.getLatitude()+"&lon="+location.getLongitude()));
        // Logs the same portal URL that was just passed to the web view.
        Logger.d("http://partner-portal.example/happenings?lat="+location.getLatitude()+"&lon="+location.getLongitude());
    }

    @OnClick(R.id.itemMenuStores)
    void onStoresClick() {
        mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_NEAREST));
    }

    /**
     * Puts the type in the argument bundle under the key poi_type, which the fragment must read
     * back with that exact key; arguments survive fragment re-creation, unlike constructor
     * parameters.
     */
    private AllPartnerFragment getAllPartnerFragment(int poiType) {
        AllPartnerFragment result = new AllPartnerFragment();
        Bundle b = new Bundle();
        b.putInt("poi_type", poiType);
        result.setArguments(b);
        return result;
    }

    /**
     * Shows a dialog with fixed text. The positive button opens the portal's shop page in a
     * WebviewFragment, and the negative button's null listener just dismisses the dialog.
     */
    private void showUnicefDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(mainActivity);
        dlg.setTitle("UNICEF");
        dlg.setMessage("A Belarto-val együttműködve létrehoztuk az UNICEF támogatói webáruházat. Az áruházban megvásárolható termékek: ajándéktárgyak, üdvözlőkártyák, képeslapok. Lepje meg szeretteit, vásárlóit, alkalmazottait UNICEF ajándékokkal, így vásárlásával az UNICEF munkáját támogatja! Nézze meg bögréinket, dekorációinkat, írószereinket, apróságainkat és újdonságainkat már 950.-Ft-tól. Az UNICEF üdvözlőlapokkal kifejezheti nagyrabecsülését szeretteinek, vásárlóinak, alkalmazottainak. Minden egyes termék megvásárlásával hozzájárul az UNICEF munkájához.\nSegítsen a gyermekeken!");
        dlg.setPositiveButton("Tovább a webáruházba", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mainActivity.replaceFragment(WebviewFragment.newInstance("https://www.partner-portal.example/unicef"));
            }
        });

        dlg.setNegativeButton("Bezár", null);
        dlg.show();
    }

}
