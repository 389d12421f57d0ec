/*
 * Base for the search tabs that pick one value from a list. onCreateView sets up the database
 * helper and the button. A click asks the subclass for fresh choices and shows them in a dialog.
 * The chosen index goes to getResultFragment, and MainActivity swaps that fragment in. Each
 * subclass keeps the list it loaded, because getResultFragment is called with an index into that
 * same list.
 */
package org.renralor.android.g4partner.ui.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;

/**
 * A search tab of the home screen: its button lists the choices read from the local database at
 * that moment (so a finished sync shows up at once), and the chosen one opens the partner list.
 */
abstract class ChoiceSearch extends Fragment {

    /**
     * Created in onCreateView, so it is null until the view exists. Subclasses use it only inside
     * loadChoices.
     */
    protected DatabaseActions databaseActions;

    /**
     * A string resource id, used both for the button text and for the dialog title.
     */
    abstract int getTitle();

    abstract List<String> loadChoices();

    /**
     * which is the position in the list returned by the latest loadChoices call.
     */
    abstract BaseFragment getResultFragment(int which);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_choice, container, false);
        databaseActions = new DatabaseActions(getActivity().getApplicationContext());
        Button btnChoice = (Button) view.findViewById(R.id.btnSearchChoice);
        btnChoice.setText(getTitle());
        btnChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
        return view;
    }

    private void showChoices() {
        List<String> choices = loadChoices();
        new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener() {
                    // Assumes the host activity is MainActivity.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).replaceFragment(getResultFragment(which));
                    }
                })
                .setNegativeButton(R.string.search_cancel, null)
                .show();
    }
}
