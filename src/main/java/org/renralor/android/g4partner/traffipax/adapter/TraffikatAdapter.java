/*
 * Shows a fixed list of twelve traffic alert types, each row pairing a label from a string array
 * resource with an icon from MarkerIconAdapter. onCreateViewHolder inflates rows and loads the
 * shared context and labels. onBindViewHolder fills each row and forwards taps with the row
 * position to the listener set through setOnItemClickListener.
 */
package org.renralor.android.g4partner.traffipax.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.renralor.android.g4partner.R;

public class TraffikatAdapter extends RecyclerView.Adapter<TraffikatAdapter.ViewHolder> {

    ITraffikatOnCLickListener listener;
    Context context;
    private String[] strings;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View v, TextView textView, ImageView imageView) {
            super(v);

            this.textView = textView;
            this.imageView = imageView;
        }
    }

    public void setOnItemClickListener(ITraffikatOnCLickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_traffikat, parent, false);

        // These are stored on the adapter, so binding relies on a holder having been created
        // first, which RecyclerView does before any bind.
        context = v.getContext();
        strings = context.getResources().getStringArray(R.array.alert_road_type_string);
        TextView textView = (TextView) v.findViewById(R.id.tvName);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);

        ViewHolder vh = new ViewHolder(v, textView, imageView);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textView.setText(strings[position]);
        // The handler is set again on each bind because holders are recycled, so the captured
        // position matches the row now shown; taps are ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(holder.itemView, position);
                }
            }
        });
        // Icons are numbered from one: position 0 gets icon 1 and position 11 gets icon 12.
        holder.imageView.setImageBitmap(MarkerIconAdapter.getTraffiBitmap(position + 1, context));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // With a fixed count, the label array must hold at least twelve entries or binding throws
        // an index error.
        return 12;
    }

    public interface ITraffikatOnCLickListener {
        void onItemClicked(View view, int position);
    }

}
