/*
 * Lists card templates in a RecyclerView and turns a tapped template into a new Card opened in
 * CardDetailFragment. Each holder gets a click listener that reports its current layout position
 * back to the adapter through MyOnClickListener. The adapter then looks the template up in
 * whatever list setCards last supplied.
 */
package org.renralor.android.g4partner.ui.fragment.card.chooseCard;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.model.CardTemplate;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.fragment.card.detail.CardDetailFragment;

class CardChooseAdapter extends RecyclerView.Adapter<CardChooseAdapter.MyViewHolder> {

    /**
     * Empty until setCards is called, so the item count starts at zero.
     */
    private List<CardTemplate> cards = new ArrayList<>();
    private Picasso picasso;
    private Fragment fragment;

    public CardChooseAdapter(Fragment f) {
        super();
        fragment = f;
        picasso = Picasso.with(f.getContext());
        // Stable ids come from template ids, so each template in the list needs a distinct id.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return cards.get(position).getId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, parent, false);

        MyViewHolder holder = new MyViewHolder(v, new MyOnClickListener() {
            @Override
            public void onClick(int position) {
                // The template is read at tap time, so it reflects the list set most recently.
                CardTemplate cardTemplate = cards.get(position);
                Card card = new Card();
                card.setName(cardTemplate.getTitle());
                card.setCoverPhotoUrl(cardTemplate.getImg());
                card.setTemplateId(cardTemplate.getId());

                // The barcode is copied only when the template has one; otherwise the Card keeps
                // its own default.
                if (cardTemplate.getBarcode() != null)
                    card.setBarcode(cardTemplate.getBarcode());

                ((MainActivity) fragment.getActivity()).replaceFragment(CardDetailFragment.newInstance(card));
            }
        });

        // The upload indicator is hidden in every row this adapter creates.
        holder.ivUpload.setVisibility(View.GONE);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CardTemplate item = cards.get(position);

        holder.tvCardName.setText(item.getTitle());

        try {
            // An img value starting with "___" carries a drawable resource id after the prefix,
            // for example "___42" loads resource 42; any other value is loaded as a URL or path.
            // Width 400 with height 0 keeps the aspect ratio. A null img or a non-numeric suffix
            // throws, and the launcher icon is shown instead.
            if (item.getImg().startsWith("___")) {
                picasso.load(Integer.parseInt(item.getImg().replace("___", ""))).resize(400, 0).into(holder.ivImage);
            } else {
                picasso.load(item.getImg()).resize(400, 0).into(holder.ivImage);
            }
        } catch (Exception e) {
            picasso.load(R.mipmap.ic_launcher).into(holder.ivImage);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setCards(List<CardTemplate> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {

        public TextView tvCardName;
        public ImageView ivImage;
        public ImageView ivUpload;

        public MyViewHolder(View v, final MyOnClickListener listener) {
            super(v);

            tvCardName = (TextView) v.findViewById(R.id.tvCardName);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            ivUpload = (ImageView) v.findViewById(R.id.ivUploaded);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition is read at tap time, not at creation, because the same
                        // holder is rebound to different positions.
                        listener.onClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Lets the static holder report taps to the adapter, which owns the template list.
     */
    private interface MyOnClickListener {
        void onClick(int position);
    }
}
