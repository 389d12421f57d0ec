/*
 * Fills an autocomplete field from the network instead of filtering a local list. The filter's
 * performFiltering runs on a worker thread. It sends the typed text to the REST endpoint and
 * collects the description string of each entry in the response's predictions array.
 * publishResults then swaps in that list on the UI thread and notifies. getCount and getItem read
 * this list, not ArrayAdapter's own store.
 */
package org.renralor.android.g4partner.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.Utils;

/**
 * Address suggestions from the Places autocomplete service for the typed text.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * This list is replaced whole in publishResults and never changed in place.
     */
    private List<String> results = new ArrayList<>();
    /**
     * Filtering runs on a worker thread, so the flag is volatile.
     */
    private volatile boolean dismissNext = false;

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * The next text change comes from the app itself (a map tap or drag), so it asks for no
     * suggestions.
     */
    public void dismissNextSearch() {
        dismissNext = true;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public String getItem(int position) {
        return results.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A dismissed search returns empty FilterResults, so the dropdown gets no rows.
                // The flag covers exactly one filtering pass.
                if (dismissNext) {
                    dismissNext = false;
                } else if (constraint != null) {
                    List<String> predictions = new ArrayList<>();
                    try {
                        String json = Utils.getStringByResponse(ConnUtils.getRestEndpointInterface().getGoogleApiPredictions(constraint.toString()));
                        for (JsonElement prediction : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("predictions")) {
                            predictions.add(prediction.getAsJsonObject().get("description").getAsString());
                        }
                    } catch (Exception e) {
                        Logger.e("places autocomplete: " + e.getMessage());
                    }
                    filterResults.values = predictions;
                    filterResults.count = predictions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // values is null when the search was dismissed or the constraint was null. In that
                // case an empty list goes in, so getCount and getItem never see null.
                results = filterResults.values == null ? new ArrayList<String>() : (List<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
