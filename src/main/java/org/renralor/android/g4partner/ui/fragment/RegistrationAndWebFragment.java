package org.renralor.android.g4partner.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Tab "Webiroda" of MySpormanoFragment: the club's web office, logged in with the stored club
 * credentials, or the club's registration page while there are none.
 */
public class RegistrationAndWebFragment extends Fragment {

    protected WebView webView;

    /**
     * The page of the club site this tab shows once logged in.
     */
    protected String getPage() {
        return "index.php";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_web, container, false);
        webView = (WebView) view.findViewById(R.id.wvClub);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        fillCredentials();
        return view;
    }

    /**
     * Loads the page again with the credentials stored now. The pager may already have detached
     * this tab, so the context is taken from the view.
     */
    public void fillCredentials() {
        String[] credentials = new PrefsSaveUtil(webView.getContext()).getCredentials();
        String site = ConnUtils.getServerUrl() + "/spormanomain/webiroda/";
        if (credentials == null) {
            webView.loadUrl(site + "regisztracio.php");
        } else {
            // The club site takes the login in the query, as its barcode page does (WebQueryFragment).
            webView.loadUrl(site + getPage() + "?username=" + Uri.encode(credentials[0]) + "&password=" + Uri.encode(credentials[1]));
        }
    }
}
