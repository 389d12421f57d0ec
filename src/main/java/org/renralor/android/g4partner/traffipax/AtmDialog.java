/*
 * Lets the user pick which bank ATM categories to show, from a checkable list. onCreateView loads
 * the saved selection from preferences and the ATM categories from the database, sorts the
 * categories by name with Hungarian collation, and attaches the adapter. Row clicks and the all
 * button edit the shared selectedAtms list in place. OK writes that list back to preferences and
 * tells the optional listener. Cancel closes without saving, but the in-memory list may already
 * have been changed.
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

public class AtmDialog extends DialogFragment {
    @BindView(R.id.btnOk)
    AppCompatButton btnSave;

    @BindView(R.id.btnCancel)
    AppCompatButton btnCancel;

    @BindView(R.id.btnAll)
    AppCompatButton btnAll;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private List<PoiKat> atms;
    /**
     * Category ids, edited in place by row clicks and the all button. This whole list is what OK
     * saves.
     */
    private List<Integer> selectedAtms;
    private PoiAdatper adapter;
    /**
     * Optional and set by the host before showing. Without it OK still saves, but no one is told.
     */
    private AtmDialogListener listener;
    /**
     * Tracks only presses of the all button, not row-by-row toggling. The first press always
     * selects everything.
     */
    boolean allSelected = false;

    public interface AtmDialogListener {
        public void selectedBankAtmPoikatChanged(List<Integer> selectedAtms);
    }

    public void setListener(AtmDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_pois, container);
        ButterKnife.bind(this, view);

        selectedAtms = new PrefsSaveUtil(view.getContext()).getAtmIdsToShow();

        atms = new DatabaseActions(view.getContext()).getAllBankATMPoikat();

        // Hungarian collation sorts accented letters next to their base letters rather than by raw
        // character code.
        Locale hun = new Locale("hu", "HU");
        final Collator hungarianCollator = Collator.getInstance(hun);
        Collections.sort(atms, new Comparator<PoiKat>() {
            @Override
            public int compare(PoiKat poiKat, PoiKat t1) {
                return hungarianCollator.compare(poiKat.getKategoria(), t1.getKategoria());
            }
        });

        // The adapter reads atms and selectedAtms directly, so both must be loaded before it is
        // attached.
        recyclerView.setAdapter(adapter = new PoiAdatper());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        getDialog().setTitle(R.string.atms_to_show);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the list exactly as edited, including any change from the all button.
                new PrefsSaveUtil(view.getContext()).setAtmIdsToShow(selectedAtms);
                if (listener != null) {
                    listener.selectedBankAtmPoikatChanged(selectedAtms);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Either empties the selection or replaces it with every loaded id, then rebinds all rows so
     * their check marks follow and flips the button label.
     */
    @OnClick(R.id.btnAll)
    public void onAllClicked() {
        if (allSelected) {
            selectedAtms.clear();
            allSelected = false;
            adapter.notifyDataSetChanged();
            btnAll.setText(getText(R.string.select_all));
        } else {
            // Cleared first so ids that were already selected are not added a second time.
            selectedAtms.clear();
            for (PoiKat kat : atms) {
                selectedAtms.add(kat.getId());
            }
            allSelected = true;
            btnAll.setText(getText(R.string.deselect_all));
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows one checkable row per category, in the sorted order of atms.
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
            holder.textView.setText(atms.get(position).getKategoria());
            // The check state is recomputed from the selection on every bind, so a recycled row
            // never keeps another row's check mark.
            holder.textView.setChecked(selectedAtms.contains(atms.get(position).getId()));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view is toggled first, and its new state decides between adding and
                    // removing the id. The contains checks keep the list free of duplicates.
                    holder.textView.toggle();
                    if (holder.textView.isChecked()) {
                        if (!selectedAtms.contains(atms.get(position).getId())) {
                            selectedAtms.add(atms.get(position).getId());
                        }
                    } else if (selectedAtms.contains(atms.get(position).getId())) {
                        // Wrapping the id in Integer makes remove match by value, whereas
                        // remove(int) would remove by index.
                        selectedAtms.remove(new Integer(atms.get(position).getId()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return atms.size();
        }
    }

    /**
     * Keeps the row's checked text view so binding does not search the layout again.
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
