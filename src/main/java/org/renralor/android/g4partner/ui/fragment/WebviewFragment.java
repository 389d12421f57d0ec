/*
 * Hosts a WebView whose start URL comes from the arguments bundle under the URL key. newInstance
 * fills that key, and subclasses can fill it with their own URL. onCreateView also installs the
 * fragment's toolbar as the action bar and links it to the activity's drawer. The WebView follows
 * the fragment's pause and resume, and onBackPressed lets the host send the back key into the page
 * history.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.BaseFragment;

/**
 * A web page inside the app; links open in the same view and back steps back in its history.
 */
public class WebviewFragment extends BaseFragment {

    protected static final String URL = "url";

    protected WebView webView;

    public static WebviewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Requires arguments holding a URL, as newInstance provides.
        webView.loadUrl(getArguments().getString(URL));
        return view;
    }

    /**
     * MainActivity keeps asking the last fragment it showed, so a page no longer on screen lets
     * the back press through.
     */
    @Override
    public boolean onBackPressed() {
        // Returns true only after stepping back one page. On the first page, or while hidden, it
        // returns false and the host handles the back press.
        if (isVisible() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's work while the fragment is paused; onResume restarts it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
