package org.renralor.android.g4partner.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * The terms of use (ÁSZF), from the bundled page. Until they are accepted the page has an accept
 * button, and MainActivity shows it again on every resume.
 */
public class AszfWebviewFragment extends WebviewFragment {

    private static final String ASZF_URL = "file:///android_asset/aszf.html";

    public static AszfWebviewFragment newInstance() {
        Bundle args = new Bundle();
        args.putString(URL, ASZF_URL);
        AszfWebviewFragment fragment = new AszfWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.aszf_title);

        if (!new PrefsSaveUtil(getActivity()).isAszfAccepted()) {
            View btnAccept = view.findViewById(R.id.btnAccept);
            btnAccept.setVisibility(View.VISIBLE);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PrefsSaveUtil(getActivity()).setAszfAccepted();
                    // Every terms page pushed in a row on the resumes before goes too.
                    getActivity().getSupportFragmentManager().popBackStack(AszfWebviewFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        }
    }
}
