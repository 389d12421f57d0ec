/*
 * Sets up the toolbar and drawer toggle, then shows a three-column grid. The grid's adapter starts
 * empty and is filled once an AsyncTask has fetched the card templates from the REST endpoint. The
 * adapter is kept in a field so onPostExecute can hand it the list, and it receives the fragment
 * itself for its tap handling. A failed fetch shows a long no-connection toast.
 */
package org.renralor.android.g4partner.ui.fragment.card.chooseCard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.model.CardTemplate;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.util.Logger;

/**
 * The first step of adding a card: the card templates of the server in a grid. A tap opens the
 * new card's detail screen (CardChooseAdapter).
 */
public class CardChooseFragment extends BaseFragment {

    private CardChooseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_choose, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.card_choose_title);
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCardTemplates);
        // Three columns per row: with seven templates, the rows hold 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter is assigned before loadTemplates runs, so the callback always finds the
        // field set.
        recyclerView.setAdapter(adapter = new CardChooseAdapter(this));
        loadTemplates();
        return rootView;
    }

    private void loadTemplates() {
        new AsyncTask<Void, Void, List<CardTemplate>>() {
            @Override
            protected List<CardTemplate> doInBackground(Void... params) {
                try {
                    return ConnUtils.getRestEndpointInterface().getCardTemplates();
                } catch (Exception e) {
                    Logger.e(e);
                    // null tells onPostExecute the fetch failed. Any exception ends here, not only
                    // a network one.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<CardTemplate> templates) {
                if (templates == null) {
                    // The toast needs an activity. If the fragment has been detached by the time
                    // the fetch ends, the error is dropped without a message.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.screen_no_connection, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An empty list is not treated as a failure; only null leads to the toast.
                    adapter.setCards(templates);
                }
            }
        }.execute();
    }
}
