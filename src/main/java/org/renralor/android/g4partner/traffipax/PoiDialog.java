/*
 * A checkable dialog for choosing which point-of-interest categories to show. onCreateView reads
 * the saved ids from preferences and every stored PoiKat from the database, sorts the categories
 * by name with Hungarian collation, and binds them to the list. Row clicks and the all button edit
 * selectedPois in place. OK stores the list and calls reloadPois on the host, which must be a
 * TraffiActivity because the host is cast to that class. Cancel closes without storing.
 */
package org.renralor.android.g4partner.traffipax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class PoiDialog extends DialogFragment {
    @BindView(R.id.btnOk)
    AppCompatButton btnSave;

    @BindView(R.id.btnCancel)
    AppCompatButton btnCancel;

    @BindView(R.id.btnAll)
    AppCompatButton btnAll;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private List<PoiKat> pois;
    private List<Integer> selectedPois;
    private PoiAdatper adapter;
    /**
     * Set only by the all button, so it can disagree with the rows after single toggles. It starts
     * false, so the first press selects all.
     */
    boolean allSelected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_pois, container);
        ButterKnife.bind(this, view);

        selectedPois = new PrefsSaveUtil(view.getContext()).getPoiIdsToShow();

        // Lists every stored PoiKat row, unfiltered.
        pois = new DatabaseActions(view.getContext()).getAll(PoiKat.class);

        Locale hun = new Locale("hu", "HU");
        final Collator hungarianCollator = Collator.getInstance(hun);
        // Sorted in place, and the adapter positions refer to this order.
        Collections.sort(pois, new Comparator<PoiKat>() {
            @Override
            public int compare(PoiKat poiKat, PoiKat t1) {
                return hungarianCollator.compare(poiKat.getKategoria(), t1.getKategoria());
            }
        });

        recyclerView.setAdapter(adapter = new PoiAdatper());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        getDialog().setTitle(R.string.pois_to_show);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new selection is written to preferences before the activity is asked to
                // reload.
                new PrefsSaveUtil(view.getContext()).setPoiIdsToShow(selectedPois);
                ((TraffiActivity) getActivity()).reloadPois();
                dismiss();
            }
        });
        return view;
    }

    /**
     * A toggle between an empty selection and every loaded id, followed by a full rebind so the
     * rows match and a label change.
     */
    @OnClick(R.id.btnAll)
    public void onAllClicked() {
        if (allSelected) {
            selectedPois.clear();
            allSelected = false;
            adapter.notifyDataSetChanged();
            btnAll.setText(getText(R.string.select_all));
        } else {
            // Clearing before refilling avoids duplicate ids.
            selectedPois.clear();
            for (PoiKat kat : pois) {
                selectedPois.add(kat.getId());
            }
            allSelected = true;
            btnAll.setText(getText(R.string.deselect_all));
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * One checkable row per category in pois, with check marks taken from selectedPois.
     */
    class PoiAdatper extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_poi_select, parent, false);
            AppCompatCheckedTextView ctv = (AppCompatCheckedTextView) v.findViewById(R.id.ctv);
            ViewHolder vh = new ViewHolder(v, ctv);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.textView.setText(pois.get(position).getKategoria());
            // Because the check state comes from the list on each bind, a rebind after the all
            // button updates every row.
            holder.textView.setChecked(selectedPois.contains(pois.get(position).getId()));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new checked state decides the change, and the contains checks stop an id
                    // from being stored twice or removed when absent.
                    holder.textView.toggle();
                    if (holder.textView.isChecked()) {
                        if (!selectedPois.contains(pois.get(position).getId())) {
                            selectedPois.add(pois.get(position).getId());
                        }
                    } else if (selectedPois.contains(pois.get(position).getId())) {
                        // A boxed Integer makes remove match by value instead of treating the id
                        // as an index.
                        selectedPois.remove(new Integer(pois.get(position).getId()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pois.size();
        }
    }

    /**
     * Holds the row view and its checked text view for reuse.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public AppCompatCheckedTextView textView;

        public ViewHolder(View v, AppCompatCheckedTextView textView) {
            super(v);
            this.itemView = v;
            this.textView = textView;
        }
    }
}
