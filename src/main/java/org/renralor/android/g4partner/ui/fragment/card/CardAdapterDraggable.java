/*
 * Backs a drag-sortable RecyclerView of Card objects for the advrecyclerview drag-and-drop
 * manager. Each row shows the card's name, its cover image and an upload-state icon. Tapping the
 * row opens the card's detail fragment in MainActivity; tapping the icon uploads a card that isn't
 * uploaded yet. Every move renumbers sort on the whole list from 1 and saves it through
 * DatabaseActions, so the stored order follows the screen. An upload posts the card and then its
 * front and back images, and on success replaces the local row with one carrying the server id.
 */
package org.renralor.android.g4partner.ui.fragment.card;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.fragment.card.detail.CardViewFragment;
import org.renralor.android.g4partner.util.Dialogs;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.mime.TypedFile;

class CardAdapterDraggable extends RecyclerView.Adapter<CardAdapterDraggable.MyViewHolder>
        implements DraggableItemAdapter<CardAdapterDraggable.MyViewHolder> {

    private interface Draggable extends DraggableItemConstants {

    }

    private static final String TAG = "MyDraggableItemAdapter";

    /**
     * Set only here, so onMoveItem takes the remove-and-insert branch.
     */
    private int mItemMoveMode = RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT;

    private DatabaseActions databaseActions;

    private Picasso picasso;

    /**
     * Held by reference; onMoveItem reorders and renumbers this same list in place.
     */
    private List<Card> cards;

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {

        public TextView tvCardName;
        public ImageView ivImage;
        public ImageView ivUpload;

        /**
         * Both handlers report getLayoutPosition, so the index matches the list as currently
         * displayed, also after drags.
         */
        public MyViewHolder(View v, final MyOnClickListener listener) {
            super(v);
            tvCardName = (TextView) v.findViewById(R.id.tvCardName);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            ivUpload = (ImageView) v.findViewById(R.id.ivUploaded);
            ivUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // true marks a click on the upload icon; the icon's own listener handles
                        // it apart from a row click, which passes false.
                        listener.onClick(getLayoutPosition(), true);
                    }
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(getLayoutPosition(), false);
                    }
                }
            });
        }
    }

    private Fragment fragment;

    private interface MyOnClickListener {
        void onClick(int layoutPosition, boolean uploadIconClicked);
    }

    public CardAdapterDraggable(List<Card> cards, Fragment fragment) {
        this.cards = cards;
        this.fragment = fragment;
        // Both helpers take the fragment's context, so the fragment must be attached when the
        // adapter is built.
        databaseActions = new DatabaseActions(fragment.getContext());
        picasso = ConnUtils.getCardLoaderPicasso(fragment.getContext());
        setHasStableIds(true); // this is required for D&D feature.
    }

    @Override
    public long getItemId(int position) {
        return cards.get(position).getId(); // need to return stable (= not change even after reordered) value
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_card, parent, false);

        return new MyViewHolder(v, new MyOnClickListener() {
            @Override
            public void onClick(int position, boolean uploadIconClicked) {
                // The position is used directly as an index into cards, which matches because
                // moves update cards and notify the view together.
                if (!uploadIconClicked) {
                    ((MainActivity) fragment.getActivity()).replaceFragment(
                            CardViewFragment.newInstance(cards.get(position)));
                } else {
                    // An already uploaded card only gets a toast and is never sent twice from
                    // here.
                    Card card = cards.get(position);
                    if (!card.isUploaded()) {
                        uploadCard(card);
                    } else {
                        Toast.makeText(fragment.getContext(), "A kártya már fel lett töltve", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Card item = cards.get(position);
        holder.tvCardName.setText(item.getName());
        try {
            // Uri.parse throws on a null cover URL, so a card without a cover falls back to the
            // launcher icon; a non-null URL that can't load doesn't throw here.
            Uri uri = Uri.parse(item.getCoverPhotoUrl());
            picasso.load(uri).into(holder.ivImage);
        } catch (Exception e) {
            picasso.load(R.mipmap.ic_launcher).into(holder.ivImage);
        }

        // The icon reflects the flag: uparrow when uploaded, cancel when not.
        if (item.isUploaded()) {
            picasso.load(R.drawable.uparrow).into(holder.ivUpload);
        } else {
            picasso.load(R.drawable.cancel).into(holder.ivUpload);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Logger.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Dropping an item on its own position changes nothing, so the save below is skipped.
        if (fromPosition == toPosition) {
            return;
        }

        if (mItemMoveMode == RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT) {
            // Remove-then-insert shifts the items in between; for example, moving index 0 to 2 in
            // [A, B, C] removes A, leaving [B, C], then inserts it at 2, giving [B, C, A].
            cards.add(toPosition, cards.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
        } else {
            // Swap mode exchanges only the two items and redraws every row.
            Collections.swap(cards, toPosition, fromPosition);
            notifyDataSetChanged();
        }

        // Renumbers every card from 1 in list order, so in the example above B, C and A get sort
        // 1, 2 and 3; the whole list is saved, not just the moved card.
        int sort = 1;
        for(Card card : cards) {
            card.setSort(sort++);
        }

        databaseActions.saveCards(cards);
    }

    /**
     * Any row can start a drag from any touch point.
     */
    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        return true;
    }

    /**
     * With no range given, an item can be dragged across the whole list.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // item views don't change while dragged, so nothing to rebind
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // the library has already called onMoveItem for a successful drop
    }

    /**
     * Replaces the list object itself; later moves and uploads work on the new one.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    private void uploadCard(final Card card) {
        // Without a saved token the upload is skipped silently, with no progress dialog and no
        // toast.
        final String token = new PrefsSaveUtil(fragment.getContext()).getToken();
        if (token == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            // Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main
            // thread after the background work.
            boolean success = false;
            // Server-assigned card id, copied from the local id in doInBackground only when every
            // step succeeded.
            int id = 0;

            @Override
            protected void onPreExecute() {
                Dialogs.getDefaultInstance().showProgressDialog(
                        fragment.getContext(), "Kártya feltöltése folyamatban", "Kérlek várj...", false, null);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JsonObject json = ConnUtils.getRestEndpointInterface().putCardToServer(card, token);
                    // A response without card_id means the card was not created, so no image is
                    // sent and success stays false.
                    if (json.has("card_id")) {
                        int id = json.get("card_id").getAsInt();
                        JsonObject imgCover = null, imgBack = null;
                        if (card.getCoverPhotoUrl() != null) {
                            // The cover URL must be a file URI; URI.create or the File constructor
                            // throws for anything else, which lands in the catch and fails the
                            // upload.
                            imgCover = ConnUtils.getRestEndpointInterface().putFrontCardImage(new TypedFile("image/*", new File(URI.create(card.getCoverPhotoUrl()))), id, token);
                        }
                        // A null response, meaning there is no cover URL, counts as passed;
                        // otherwise the status must equal posted before the back image is sent.
                        if (imgCover == null ||
                                (imgCover.has("status") && imgCover.get("status").getAsString().equals("posted"))) {
                            if (card.getBackPhotoUrl() != null) {
                                imgBack = ConnUtils.getRestEndpointInterface().putBackCardImage(new TypedFile("image/*", new File(URI.create(card.getBackPhotoUrl()))), id, token);
                            }
                            // The back image passes the same test, so success requires the card
                            // and both images to pass.
                            if (imgBack == null ||
                                    (imgBack.has("status") && imgBack.get("status").getAsString().equals("posted"))) {
                                //ebben az esetben sikeresen feltöltődött a kártya
                                this.id = id;
                                success = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The progress dialog opened in onPreExecute is hidden on both outcomes.
                Dialogs.getDefaultInstance().hideProgressDialog();
                if (success) {
                    //sikeres volt a feltöltés és a kártya ezt követően el lett mentve a szerver oldalán
                    //ennek megfelelően frissítjük a helyi adatbázist is, tehát az id-ket, uploaded flaget
                    databaseActions.removeCard(card);
                    card.setId(id);
                    card.setUploaded(true);
                    databaseActions.saveCard(card);
                    // Reloading from the database replaces the adapter's list and redraws, so the
                    // row's icon switches to uploaded.
                    setCards(databaseActions.getCards());
                    Toast.makeText(fragment.getContext(), "A kártya sikeresen feltöltésre került a szerverre", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(fragment.getContext(), "A kártya feltöltése nem sikerült, próbálja meg később", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
