/*
 * Collects a title, a description and one category for a point of interest. The host reads the two
 * text fields on demand through the getters. A button opens a single-choice dialog that lists
 * every PoiKat row from the database, and the tapped row becomes the selection. The getters read
 * views bound in onCreateView, so they work only after the view exists, and the category id stays
 * null until the user picks one.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiKat;

public class SelectPoiFragment extends Fragment {

    AppCompatEditText etTitle;
    /**
     * Last category tapped in the dialog; null until the first pick and replaced on each later
     * pick.
     */
    private PoiKat selectedPoiKat;
    AppCompatEditText etDescription;

    public SelectPoiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_poi, container, false);
        etTitle = (AppCompatEditText) root.findViewById(R.id.etPoiTitle);
        etDescription = (AppCompatEditText) root.findViewById(R.id.etPoiDescription);
        Button btnSelectPoiKat = (AppCompatButton) root.findViewById(R.id.btnSelectPoiKat);
        btnSelectPoiKat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        return root;
    }

    public String getTitle() {
        return etTitle.getText().toString();
    }

    public String getDescription() {
        return etDescription.getText().toString();
    }

    /**
     * Returns null rather than a default id when nothing was chosen, so callers must handle a
     * missing category.
     */
    public Integer getSelectedPoiKatId() {
        return selectedPoiKat != null ? selectedPoiKat.getId() : null;
    }

    public void showDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Válassz kategóriát");

        // ArrayAdapter renders each PoiKat through its toString in the platform single-choice row
        // layout.
        final ArrayAdapter<PoiKat> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        // Reloaded from the database each time the dialog opens, so categories added since the
        // last opening appear.
        arrayAdapter.addAll(new DatabaseActions(getActivity()).getAll(PoiKat.class));

        builderSingle.setNegativeButton(
                "Mégsem",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row stores it, and AlertDialog closes list dialogs on item
                        // click; with an empty list there is nothing to tap and the previous
                        // selection stays.
                        selectedPoiKat = arrayAdapter.getItem(which);

                    }
                });

        builderSingle.show();
    }
}
