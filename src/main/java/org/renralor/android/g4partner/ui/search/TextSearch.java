/*
 * Free-text partner search. The keyboard action and the search button both call search, which
 * opens a free-search SearchPartnerFragment through MainActivity. The voice button starts
 * Hungarian speech recognition from the parent fragment. The recognised text returns through
 * onActivityResult and only fills the field.
 */
package org.renralor.android.g4partner.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.SearchPartnerFragment;

/**
 * Search tab "Szöveg": free-text search over the partners, typed or spoken.
 */
public class TextSearch extends Fragment {

    /**
     * The code matched in onActivityResult to pick out the voice result.
     */
    private static final int REQUEST_CODE_VOICE = 124;

    private EditText etTextSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_text, container, false);
        etTextSearch = (EditText) view.findViewById(R.id.etTextSearch);
        // Any editor action, such as Enter or the IME search key, runs the search. Returning true
        // marks the action handled.
        etTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        view.findViewById(R.id.btnTextSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks the recogniser for Hungarian, matching the Hungarian city and category data.
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hu-HU");
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_voice_prompt));
        View btnVoice = view.findViewById(R.id.btnTextVoice);
        // If no installed activity handles speech recognition, the voice button is hidden.
        if (getActivity().getPackageManager().queryIntentActivities(voiceIntent, 0).isEmpty()) {
            btnVoice.setVisibility(View.GONE);
        }
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the home fragment, which hands the result on to this tab.
                getParentFragment().startActivityForResult(voiceIntent, REQUEST_CODE_VOICE);
            }
        });
        return view;
    }

    private void search() {
        // Whitespace-only input trims to "" and does nothing.
        String text = etTextSearch.getText().toString().trim();
        if (!text.isEmpty()) {
            ((MainActivity) getActivity()).replaceFragment(SearchPartnerFragment.getInstanceFreeSearch(text));
        }
    }

    /**
     * The best match of the voice search goes into the field; the search runs on the button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result without a match list, fall through to the superclass
        // untouched.
        if (requestCode == REQUEST_CODE_VOICE && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first match is the recogniser's best guess, and it overwrites whatever was
            // typed.
            etTextSearch.setText(matches.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
