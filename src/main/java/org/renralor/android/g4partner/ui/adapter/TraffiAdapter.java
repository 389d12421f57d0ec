/*
 * Shows a list of Traffipax entries as cards in a RecyclerView, sorted once at construction so the
 * entry closest to the given location comes first. Each bound card shows the street text, a
 * formatted expiry time, the distance from the current location, and the category name and icon
 * looked up by the entry's category id. A tap on a card goes through the ViewHolder's click
 * listener back to the adapter, which opens TraffiActivity at that entry's coordinates. The
 * adapter sorts the caller's list in place and keeps that same list, so it and the caller share
 * one list and one order.
 */
package org.renralor.android.g4partner.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.traffipax.adapter.MarkerIconAdapter;
import org.renralor.android.g4partner.util.DeviceUtil;

public class TraffiAdapter extends RecyclerView.Adapter<TraffiAdapter.ViewHolder> {

    private List<Traffipax> traffis;
    private List<TraffiKat> traffiKats;
    private Context context;
    private Location currentLocation;

    public TraffiAdapter(Context context, List<Traffipax> traffis, final Location currentLocation, List<TraffiKat> traffiKats) {
        this.context = context;
        this.traffis = traffis;
        this.currentLocation = currentLocation;
        this.traffiKats = traffiKats;
        // Nearest first
        Collections.sort(this.traffis, new Comparator<Traffipax>() {
            @Override
            public int compare(Traffipax lhs, Traffipax rhs) {
                Location traffiLoc1 = new Location("traffiloc");
                traffiLoc1.setLatitude(lhs.getLat());
                traffiLoc1.setLongitude(lhs.getLon());
                Location traffiLoc2 = new Location("traffiloc");
                traffiLoc2.setLatitude(rhs.getLat());
                traffiLoc2.setLongitude(rhs.getLon());
                return (int) (traffiLoc1.distanceTo(currentLocation) - traffiLoc2.distanceTo(currentLocation));
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_traffi, parent, false);
        TextView tvEndTime = (TextView) view.findViewById(R.id.tvEndTimeText);
        TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        TextView tvTraffiType = (TextView) view.findViewById(R.id.tvTraffiType);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The listener reads traffis by the position handed in from ViewHolder.onClick, so it acts
        // on whatever entry occupies that card's position when tapped.
        return new ViewHolder(view, tvAddress, tvDistance, tvTraffiType, imageView, tvEndTime, new ViewHolder.MyOnItemClickListener() {
            @Override
            public void onMyItemClick(int position) {
                Traffipax traffipax = traffis.get(position);
                // A latitude or longitude of exactly 0 is taken as no position, and the tap then
                // does nothing.
                if (traffipax.getLon() != 0 && traffipax.getLat() != 0) {
                    Location location = new Location("traffiloc");
                    location.setLatitude(traffipax.getLat());
                    location.setLongitude(traffipax.getLon());
                    Intent notificationIntent = new Intent(context, TraffiActivity.class);
                    // Location is Parcelable, so it can travel as the intent extra under the key
                    // "location".
                    notificationIntent.putExtra("location", location);
                    context.startActivity(notificationIntent);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Traffipax t = traffis.get(position);
        holder.tvAddress.setText(t.getUtca());
        // The label part is made bold through HTML; the time part comes from getDateString.
        holder.tvEndTime.setText(Html.fromHtml("<b>Lejárat: </b>" + getDateString(t.getLejarat())));
        Location traffiLoc = new Location("traffiloc");
        traffiLoc.setLatitude(t.getLat());
        traffiLoc.setLongitude(t.getLon());
        // distanceTo gives metres, and DeviceUtil turns that number into display text.
        holder.tvDistance.setText(DeviceUtil.getDistanceString(traffiLoc.distanceTo(currentLocation)));

        // The category name and the marker icon both come from the item's category id. An id with
        // no category leaves the name empty.
        TraffiKat kat = getTraffikat(t.getTraffikat());
        holder.tvTraffiType.setText(kat != null ? kat.getKategoria() : "");
        holder.imageView.setImageBitmap(MarkerIconAdapter.getTraffiBitmap(t.getTraffikat(), context));

    }

    /**
     * Linear search over the category list that returns the first category whose id matches, or
     * null when none does, which onBindViewHolder shows as an empty name.
     */
    private TraffiKat getTraffikat(int traffikatId){
        for (TraffiKat kat: traffiKats) {
            if(kat.getId() == traffikatId){
                return kat;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return traffis.size();
    }

    // date is in seconds since the epoch
    private String getDateString(int date) {
        // SimpleDateFormat built this way uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Casting to long before multiplying keeps the millisecond value from overflowing int:
        // 1,000,000,000 s times 1000 is 10^12, far above int's maximum of 2,147,483,647.
        return sdf.format(new Date((long) date * 1000));
    }

    /**
     * Holds the card's views, found once in onCreateViewHolder, and turns a click anywhere on the
     * card into a position handed to MyOnItemClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View itemView;
        final TextView tvAddress;
        final TextView tvDistance;
        final TextView tvTraffiType;
        final ImageView imageView;
        final TextView tvEndTime;
        private MyOnItemClickListener listener;


        public ViewHolder(View itemView, TextView tvAddress, TextView tvDistance, TextView tvTraffiType, ImageView imageView, TextView tvEndTime, MyOnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.tvAddress = tvAddress;
            this.tvDistance = tvDistance;
            this.tvTraffiType = tvTraffiType;
            this.imageView = imageView;
            this.tvEndTime = tvEndTime;
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the position the card currently occupies in the layout, which the adapter's
            // listener uses as an index into its list.
            listener.onMyItemClick(getLayoutPosition());
        }

        public interface MyOnItemClickListener {
            void onMyItemClick(int position);
        }
    }
}
