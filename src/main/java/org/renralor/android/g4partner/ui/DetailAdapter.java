/*
 * Shows the details of one point of interest as a vertical list of rows and turns taps on those
 * rows into actions. The constructor flattens the PoiReszletek into the datas list through
 * bindData, one Data entry per shown field. It then starts a background translation of the
 * description that replaces the DETAIL row when it returns. onBindViewHolder styles each recycled
 * row by its Types value. The click listener built in onCreateViewHolder looks up the same list by
 * position to dial, open a page, write e-mail, copy text, open navigation or show the vote dialog,
 * and votes come back through onRated to be sent off the main thread.
 */
package org.renralor.android.g4partner.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.ui.vote.IRatedListener;
import org.renralor.android.g4partner.ui.vote.VoteDialog;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;

/**
 * Acts as its own IRatedListener, so the VoteDialog opened from the RATE row reports the chosen
 * rating back to onRated.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> implements IRatedListener {

    /**
     * Row model in display order. bindData builds it once, and afterwards only the translation
     * task changes it, by swapping the DETAIL entry in place. Binding and clicks both index it by
     * adapter position.
     */
    List<Data> datas = new ArrayList<>();
    private Context context;

    /**
     * Kept after construction for the CARDS images, the navigation coordinates and the id sent
     * with a vote.
     */
    private PoiReszletek poiReszletek;
    /**
     * Needed to show VoteDialog from the RATE row.
     */
    private FragmentManager fragmentManager;

    public DetailAdapter(final PoiReszletek poiReszletek, Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.poiReszletek = poiReszletek;
        this.fragmentManager = fragmentManager;
        // Filled before the task starts, so the translation result finds a DETAIL row to replace.
        bindData(poiReszletek);

        // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so it does not
        // wait behind other AsyncTasks in the app.
        new AsyncTask<Void, Void, Void>() {

            String translation;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Logger.d("szöveg fordítása");
                    // Uses the same length threshold as bindData uses for the DETAIL row, so a
                    // translation is only requested when that row exists. The source language is
                    // fixed to hu, and the target is the phone language.
                    if (!DeviceUtil.getPhoneLanguage().equals("hu") && poiReszletek.getLeiras().length() > 3)
                        translation = ConnUtils.getRestEndpointInterfaceForTranslation().getGoogleTranslateText("hu", DeviceUtil.getPhoneLanguage(), poiReszletek.getLeiras()).getTranslatedString();
                } catch (Exception e) {
                    // Any failure, network or parsing, leaves translation null, and the untranslated
                    // description stays in place.
                    Logger.e(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // translation is null when the phone language is "hu", the description is too short, or
                // the request failed. In all three cases nothing changes.
                if (translation != null) {
                    // bindData adds at most one DETAIL row, so this replaces a single entry; its
                    // position stays the same and only its text changes.
                    for (int i = 0; i < datas.size(); i++) {
                        Data d = datas.get(i);
                        if (d.getType() == Types.DETAIL) {
                            datas.set(i, new Data(translation, Types.DETAIL));
                        }
                    }
                    DetailAdapter.this.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rows are appended in a fixed order: name, rating, up to two discounts, cards, address,
     * opening hours, up to two phones, e-mail, web, deal and description. Each optional field
     * needs more than three characters to get a row, and a discount needs more than one. The
     * position of a given row therefore depends on which fields before it were present.
     */
    private void bindData(PoiReszletek poiReszletek) {
        datas.add(new Data(poiReszletek.getCim(), Types.NAME));

        // Stores the sum and the count as one space-separated string, which onBindViewHolder
        // splits again to compute the average.
        datas.add(new Data(poiReszletek.getService_rate() + " " + poiReszletek.getService_rate_number(), Types.RATE));

        if (poiReszletek.getAzonkedv().length() > 1)
            datas.add(new Data("Kedvezmény:\n" + poiReszletek.azonnaliKedvezmeny(), Types.DISCOUNT));
        if (poiReszletek.getKlubkedv().length() > 1)
            datas.add(new Data("Klubkedvezmény:\n" + poiReszletek.klubKedvezmeny(), Types.DISCOUNT));

        // The CARDS row carries no text; its images are read from poiReszletek at bind time.
        if (!poiReszletek.getKartyatipusList().isEmpty())
            datas.add(new Data("", Types.CARDS));


        if (poiReszletek.getService_address().length() > 3) {
            // The comma is left out when city is empty, so an address without a city shows only
            // the street part.
            datas.add(new Data(
                    poiReszletek.getCity() + (poiReszletek.getCity().equals("") ? "" : ", ") + poiReszletek.getService_address()
                    , Types.ADDRESS));
        }

        if (poiReszletek.getService_open().length() > 3) {
            datas.add(new Data(poiReszletek.getService_open(), Types.OPEN_HOUR));
        }

        if (poiReszletek.getService_phone().length() > 3) {
            datas.add(new Data(poiReszletek.getService_phone(), Types.PHONE));
        }

        if (poiReszletek.getService_phone2().length() > 3) {
            datas.add(new Data(poiReszletek.getService_phone2(), Types.PHONE));
        }

        if (poiReszletek.getService_email().length() > 3) {
            datas.add(new Data(poiReszletek.getService_email(), Types.EMAIL));
        }

        if (poiReszletek.getService_web().length() > 3) {
            datas.add(new Data(poiReszletek.getService_web(), Types.WEB));
        }

        if (poiReszletek.getAkcio().length() > 3) {
            datas.add(new Data(poiReszletek.getAkcio(), Types.DEAL));
        }

        if (poiReszletek.getLeiras().length() > 3) {
            datas.add(new Data(poiReszletek.getLeiras(), Types.DETAIL));
        }
    }

    /**
     * Every row uses the same layout; viewType is not read here, so the value from getItemViewType
     * does not change what is inflated.
     */
    @Override
    public DetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_element, null, false);

        AppCompatTextView textView = (AppCompatTextView) v.findViewById(R.id.text);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        AppCompatRatingBar ratingBar = (AppCompatRatingBar) v.findViewById(R.id.ratingBar);
        TextView tvNotRated = (TextView) v.findViewById(R.id.tvNotRated);
        LinearLayout detail = (LinearLayout) v.findViewById(R.id.detail);
        LinearLayout layoutKartyatipus = (LinearLayout) v.findViewById(R.id.layoutKartyatipus);

        // The listener reads datas at click time, not at creation, so it sees the translated text
        // once the DETAIL row has been replaced.
        ViewHolder vh = new ViewHolder(v, textView, imageView, ratingBar, detail, tvNotRated, layoutKartyatipus, new ViewHolder.MyOnItemClickListener() {
            @Override
            public void onMyItemClick(int position) {
                Logger.d("click invoked");
                Data data = datas.get(position);

                switch (data.getType()) {
                    case DETAIL:
                        copyToClipboard(data.getText());
                        break;
                    case NAME:
                        copyToClipboard(data.getText());

                        break;
                    case PHONE:

                        // ACTION_DIAL only opens the dialer with the number filled in; no call is
                        // placed until the user starts it.
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + data.getText()));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given
                            // context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.d(e.getMessage());
                        }

                        break;
                    case ADDRESS:
                        showShopOnMaps();

                        break;
                    case WEB:
                        Intent i;
                        try {
                            i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String url = data.getText();
                            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                url = "http://" + url;
                            }
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        } catch (Exception e) {
                            Logger.d(e.getMessage());
                        }
                        break;
                    case EMAIL:
                        try {
                            // Uri.fromParts encodes the address as the scheme-specific part.
                            // ACTION_SENDTO with a mailto URI limits the chooser to apps that
                            // handle e-mail.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", data.getText(), null));
                            Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.send_email));
                            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooser);
                        } catch (Exception e) {
                            Logger.d(e.getMessage());
                        }
                        break;
                    case RATE:
                        // Because this adapter is set as the listener, the chosen value arrives in
                        // onRated.
                        VoteDialog dialog = new VoteDialog();
                        dialog.setListener(DetailAdapter.this);
                        dialog.show(fragmentManager, "vote");
                        Logger.d("onttááácccccsss");
                        break;
                    case DEAL:
                        copyToClipboard(data.getText());
                        break;
                }
            }
        });
        return vh;
    }

    /**
     * Recycled holders keep the state of the last row they showed. Text size and every optional
     * view are therefore reset to defaults first, and each case then turns on only what its row
     * needs.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Data data = datas.get(position);
        CharSequence text = data.getText();
        holder.textView.setTextSize(16);
        holder.detail.setVisibility(View.VISIBLE);
        holder.ratingBar.setVisibility(View.GONE);
        holder.tvNotRated.setVisibility(View.GONE);
        holder.layoutKartyatipus.setVisibility(View.GONE);
        switch (data.getType()) {
            case DETAIL:
                holder.imageView.setVisibility(View.GONE);

                break;
            case NAME:
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setTextSize(25);

                break;
            case PHONE:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_phone_black_48dp);
                break;
            case ADDRESS:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_map_marker_black_48dp);
                break;
            case OPEN_HOUR:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_clock_black_48dp);
                break;
            case WEB:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_monitor_black_48dp);
                break;
            case EMAIL:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_email_black_48dp);

                break;
            case RATE:
                holder.detail.setVisibility(View.GONE);
                // The text is the sum-and-count string from bindData. For example, 9.0 2 gives
                // rate 9.0 and count 2, and the bar shows 4.5. A count of 0 shows the not-rated
                // text instead and never divides by zero.
                String[] rateAndCount = data.getText().split(" ");
                float rate = Float.valueOf(rateAndCount[0]);
                int count = Integer.valueOf(rateAndCount[1]);
                if (count == 0) {
                    holder.tvNotRated.setVisibility(View.VISIBLE);
                } else {
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingBar.setRating(rate / count);
                    holder.ratingBar.setStepSize(0.5f);
                    Logger.d("rating: " + rate / count);

                    // Indicator mode makes the bar display-only; voting goes through VoteDialog
                    // instead.
                    holder.ratingBar.setIsIndicator(true);
                }
                break;
            case DEAL:
                holder.imageView.setVisibility(View.GONE);
                // TextUtils.concat keeps the bold span from Html.fromHtml, which joining plain
                // Strings would drop.
                text = TextUtils.concat(Html.fromHtml("<b>Aktuális akció: </b>"), "\n", text);
                break;
            case DISCOUNT:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_wallet_giftcard_black_48dp);
                break;
            case CARDS:
                holder.imageView.setVisibility(View.GONE);
                holder.layoutKartyatipus.setVisibility(View.VISIBLE);
                // Clears images from an earlier bind of this holder, so the cards are not added
                // twice.
                holder.layoutKartyatipus.removeAllViews();
                for (String url : poiReszletek.getKartyatipusList()) {
                    ImageView img = new ImageView(context);
                    // The size is 100 by 100 with a margin of 10 on each side. LayoutParams take
                    // pixels, so the on-screen size varies with density.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
                    lp.setMargins(10, 0, 10, 0);

                    img.setLayoutParams(lp);
                    // fit() scales each image to the measured view, and Picasso loads it
                    // asynchronously into the ImageView.
                    Picasso.with(context).load(url).fit().into(img);
                    holder.layoutKartyatipus.addView(img);
                }
                break;
        }
        // Set after the switch because the DEAL case swaps in styled text.
        holder.textView.setText(text);
    }


    /**
     * Returns 1 for position 5 and 0 everywhere else, whatever row sits at that position.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 5)
            return 1;
        return 0;
    }

    /**
     * Immutable pair of row text and row kind.
     */
    class Data {
        private final String text;
        private final Types type;

        public Data(String text, Types type) {
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public Types getType() {
            return type;
        }
    }

    /**
     * The click listener and onBindViewHolder both switch on these row kinds. OPEN_HOUR, DISCOUNT
     * and CARDS have no case in the click switch, so tapping them does nothing.
     */
    enum Types {
        NAME, PHONE, ADDRESS, OPEN_HOUR, WEB, EMAIL, DETAIL, DEAL, RATE, DISCOUNT, CARDS;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Puts the text on the system clipboard as plain text, replacing its previous content, and
     * confirms with a toast.
     */
    private void copyToClipboard(String string) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("spormano", string);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to start TraffipaxService before navigating. Both answers open directions to
     * the POI's latitude and longitude. Only the positive answer first starts the service, with
     * the boolean extra btn set to true.
     */
    private void showShopOnMaps() {
        try {
            new AlertDialog.Builder(context)
                    .setTitle("Traffipax figyelés")
                    .setMessage("Elindítja a navigáció alatti traffipax figyelést?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent service = new Intent(context, TraffipaxService.class);
                            service.putExtra("btn", true);
                            context.startService(service);
                            Intent navigation = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?daddr=" +
                                            poiReszletek.getLat() + "," + poiReszletek.getLon()));
                            // setClassName targets the maps activity directly, so no app chooser
                            // is shown.
                            navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(navigation);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" +
                                    poiReszletek.getLat() + "," + poiReszletek.getLon()));
                    navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(navigation);
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (ActivityNotFoundException e) {
            //google maps not installed... ask for download
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.error));
            alertDialog.setMessage(context.getString(R.string.maps_not_found_pls_download)).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialog.create().show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Holds the row's child views so binding does not look them up again, and forwards clicks on
     * the whole row to the adapter's listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public ImageView imageView;
        private RatingBar ratingBar;
        private LinearLayout detail;
        private TextView tvNotRated;

        private LinearLayout layoutKartyatipus;
        private MyOnItemClickListener listener;

        public ViewHolder(View v, AppCompatTextView textView, ImageView imageView, RatingBar ratingBar, LinearLayout detail, TextView tvNotRated, LinearLayout layoutKartyatipus, MyOnItemClickListener listener) {
            super(v);
            this.ratingBar = ratingBar;
            this.detail = detail;
            this.tvNotRated = tvNotRated;
            this.listener = listener;
            this.textView = textView;
            this.imageView = imageView;
            this.layoutKartyatipus = layoutKartyatipus;
            // The whole item view is clickable, not only its text.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the position as currently laid out, and the listener uses it
            // as an index into datas.
            listener.onMyItemClick(getLayoutPosition());
            Logger.d("clicked adapter item: " + getLayoutPosition());
        }

        public interface MyOnItemClickListener {
            public void onMyItemClick(int position);

        }
    }

    /**
     * Wraps an item view and adds no fields of its own.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {

        public ShareViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onRated(final float rate) {
        try {
            // Sends the vote in the background. The thank-you dialog below appears as soon as the
            // task is started; a request that fails shows the failure dialog when it returns.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Any exception counts as a failed vote. The Boolean is passed to
                    // onPostExecute, which runs on the main thread.
                    try {
                        ConnUtils.getRestEndpointInterface().votePoi(DeviceUtil.getEmail(context), poiReszletek.getId(), rate);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean voted) {
                    if (!voted) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder.setTitle("Sikertelen szavazás");
                        builder.setMessage("Ellenőrizze az internet kapcsolatát!");
                        builder.setPositiveButton("Rendben", null);
                        builder.show();
                    }
                }
            }.execute();

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("Köszönjük!");
            builder.setMessage("A szavazat hamarosan feldolgozásra kerül.");
            builder.setPositiveButton("Rendben", null);
            builder.show();
        } catch (Exception e) {
            // Reached when starting the task or showing the thank-you dialog throws; it shows the
            // same failure message as a failed request.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("Sikertelen szavazás");
            builder.setMessage("Ellenőrizze az internet kapcsolatát!");
            builder.setPositiveButton("Rendben", null);
            builder.show();
        }
    }

    /**
     * Fires removal notices for a fixed nine positions, 0 through 8, and does not change datas.
     */
    public void notifyRemoveEach() {
        for (int i = 0; i < 9; i++) {
            this.notifyItemRemoved(i);
        }
    }

    /**
     * Fires insertion notices for the same fixed range, 0 through 8, without adding to datas.
     */
    public void notifyAddEach() {
        for (int i = 0; i < 9; i++) {
            this.notifyItemInserted(i);
        }
    }
}
