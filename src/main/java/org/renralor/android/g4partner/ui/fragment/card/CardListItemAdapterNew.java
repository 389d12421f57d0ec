/*
 * Adapter for list-style widgets that shows each card's cover image and name in an item_card row.
 * Rows are reused: the ViewHolder stored in a row's tag saves the view lookups on later binds, and
 * setCards swaps the data and redraws.
 */
package org.renralor.android.g4partner.ui.fragment.card;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.Card;

public class CardListItemAdapterNew extends BaseAdapter {

    private List<Card> cards;
    private final LayoutInflater inflater;
    private Context context;

    class ViewHolder {
        public TextView tvCardName;
        public ImageView ivImage;
    }

    public CardListItemAdapterNew(List<Card> cards, Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Card getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list is replaced or reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflation and findViewById run only for new rows; recycled rows already carry their
        // holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_card, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvCardName = (TextView) view.findViewById(R.id.tvCardName);
            viewHolder.ivImage = (ImageView) view.findViewById(R.id.ivImage);

            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Card card = cards.get(i);

        // If loading the cover URL throws, the launcher icon is shown instead, so the row is never
        // left without an image call.
        try {
            Picasso.with(context).load(Uri.parse(card.getCoverPhotoUrl())).into(viewHolder.ivImage);
        } catch (Exception e) {
            Picasso.with(context).load(R.mipmap.ic_launcher).into(viewHolder.ivImage);
        }

        viewHolder.tvCardName.setText(card.getName());

        return view;
    }

    /**
     * Stores the caller's list itself and redraws; later changes to that list show up only after
     * another notify.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }
}
