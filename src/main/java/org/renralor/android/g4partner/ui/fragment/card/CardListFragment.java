/*
 * Shows the user's saved cards in a three-column grid that can be reordered by dragging, filtered
 * by a search box and refreshed from the server. onCreateView builds the toolbar, drawer toggle,
 * database helper and new-card button. onViewCreated then wires the drag-and-drop RecyclerView
 * around a CardAdapterDraggable. onResume, which Android calls after both, reloads cards from the
 * local database and starts a background sync. Every path that changes the list (resume, sync
 * completion, search typing) stores the new list in the cards field and passes it to mAdapter, so
 * the field and the adapter stay in step.
 */
package org.renralor.android.g4partner.ui.fragment.card;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.fragment.card.chooseCard.CardChooseFragment;
import org.renralor.android.g4partner.ui.fragment.registration.RegistrationAndLoginFragment;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class CardListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DatabaseActions databaseActions;
    /**
     * The list currently shown; the sync in onResume reads it to carry local sort values over to
     * the cards fetched from the server.
     */
    private List<Card> cards;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Wrapper created by the drag manager; the RecyclerView holds this one, while setCards calls
     * go to the unwrapped mAdapter.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private CardAdapterDraggable mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cards, container, false);

        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The drawer belongs to the host activity's layout, not this fragment's, so it is looked
        // up on the activity.
        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);

        // Makes the toolbar's drawer icon match whether the drawer is currently open or closed.
        drawerToggle.syncState();

        databaseActions = new DatabaseActions(getActivity().getApplicationContext());
        // Starts empty so the adapter built in onViewCreated has a non-null list before onResume
        // loads real data.
        cards = new ArrayList<>();

        rootView.findViewById(R.id.btnNewCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(new CardChooseFragment());
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Local data is shown first, so the grid fills without waiting for the network.
        cards = databaseActions.getCards();
        mAdapter.setCards(cards);

        // The server request runs off the main thread; only onPostExecute, which runs on the main
        // thread, touches the adapter.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any failure, including a missing token or no network, is swallowed here, so
                // nothing is saved, but onPostExecute still runs and reloads from the database.
                try {
                    List<Card> cards = ConnUtils.getRestEndpointInterface().getUserCards(new PrefsSaveUtil(getContext()).getToken());

                    // Server cards are marked uploaded and take the sort value of the local card
                    // with the same id, so the order set by dragging survives saveCards. For
                    // example, server card 7 with local card 7 at sort 2 is saved with sort 2; a
                    // server card with no local match keeps the sort it arrived with.
                    for (Card c : cards) {
                        c.setUploaded(true);
                        for (Card cc : CardListFragment.this.cards) {
                            if (c.getId() == cc.getId()) {
                                c.setSort(cc.getSort());
                            }
                        }
                    }

                    new DatabaseActions(getContext()).saveCards(cards);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Reloads the full list whether or not the sync succeeded, which also replaces any
                // search-filtered list the user was viewing.
                cards = databaseActions.getCards();
                mAdapter.setCards(cards);
            }
        }.execute();
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initSearch(view);

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Three columns, scrolling vertically.
        mLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag starts only after a 500 ms long press, never from a plain touch-and-move.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(500);
        mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);

        // setup dragging item effects (NOTE: DraggableItemAnimator is required)
        mRecyclerViewDragDropManager.setDraggingItemAlpha(0.8f);
        // While dragged, an item is drawn at 80% opacity, scaled 1.3 times and tilted 15 degrees;
        // these effects rely on the DraggableItemAnimator set below.
        mRecyclerViewDragDropManager.setDraggingItemScale(1.3f);
        mRecyclerViewDragDropManager.setDraggingItemRotation(15.0f);

        //adapter
        final CardAdapterDraggable myItemAdapter = new CardAdapterDraggable(cards, this);

        // The unwrapped adapter is kept because setCards is on CardAdapterDraggable, not on the
        // wrapper.
        mAdapter = myItemAdapter;
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);      // wrap for dragging

        final GeneralItemAnimator animator = new DraggableItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);

        // Attached after the wrapped adapter and animator are set on the RecyclerView.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        // With no saved token, the login prompt appears each time this view is created.
        if (new PrefsSaveUtil(getContext()).getToken() == null) {
            showShouldRegisterDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the first menu item, if there is one; the size check keeps getItem from failing on
        // an empty menu.
        if (menu.size() > 0 && menu.getItem(0) != null)
            menu.getItem(0).setVisible(false);
    }

    /**
     * Each text change queries the database again; clearing the box restores the full list.
     */
    private void initSearch(View view) {
        AppCompatEditText etSearch = (AppCompatEditText) view.findViewById(R.id.etCardSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    cards = databaseActions.getCardsSearch(charSequence.toString());
                    mAdapter.setCards(cards);
                } else {
                    cards = databaseActions.getCards();
                    mAdapter.setCards(cards);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * The positive button opens the login screen, the negative one opens registration, and the
     * neutral button only dismisses the dialog.
     */
    private void showShouldRegisterDialog() {
        new AlertDialog.Builder(getContext()).setTitle("Bejelentkezés ajánlott")
                .setMessage("Ahhoz, hogy a feltöltött kártyáidat online is tárolhassuk, kérlek regisztrálj, vagy jelentkezz be." +
                        " Így esetleges telefoncserekor, vagy telefonod elvesztése után is megmaradnak a feltölött kártyáid. Ezt " +
                        "később is megteheted.")
                .setPositiveButton("Bejelentkezés", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) getActivity()).replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.LOGIN, false));
                    }
                }).setNegativeButton("Regisztráció", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) getActivity()).replaceFragment(RegistrationAndLoginFragment.newInstance(RegistrationAndLoginFragment.Type.REGISTRATION, false));
            }
        }).setNeutralButton("Most nem", null)
                .show();
    }
}
