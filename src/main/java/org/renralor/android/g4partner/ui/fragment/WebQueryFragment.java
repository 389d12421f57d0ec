/*
 * Offers two account lookups behind two buttons, both using the credentials saved in preferences.
 * One runs a background request for the user's point count and turns the numeric result, including
 * negative status codes, into a dialog. The other builds a URL carrying the credentials and shows
 * the page in a WebView inside a dialog. When no credentials are saved, both show a toast and call
 * the parent's buildDialog, so this fragment must be hosted as a child of MySpormanoFragment or
 * the cast fails.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLEncoder;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class WebQueryFragment extends Fragment {

    /**
     * Bound in onViewCreated; null before the view exists.
     */
    private AppCompatButton btnForgalmiPont, btnVirtualCard;

    public WebQueryFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Buttons are wired in onViewCreated, once the inflated view is available.
        return inflater.inflate(R.layout.fragment_web_query, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnForgalmiPont = (AppCompatButton) view.findViewById(R.id.btnForgalmiPont);
        btnVirtualCard = (AppCompatButton) view.findViewById(R.id.btnVirtualCard);
        btnForgalmiPont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getForgalmiPontokDialog();
            }
        });

        btnVirtualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVirtualCardDialog();
            }
        });
    }

    private void getForgalmiPontokDialog() {
        try {
            new AsyncTask<Void, Void, Void>() {

                // Sentinel codes: -3 stays when no credentials are saved, and -4 is set when the
                // request throws. The server returns -2 or -1, which are shown as wrong password
                // and unknown user. Any other value is shown as the point count.
                int points = -3;
                // Taken while the screen is shown; the user may leave it before the task runs.
                final PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(getActivity().getApplicationContext());

                @Override
                protected Void doInBackground(Void... params) {
                    String[] credList = prefsSaveUtil.getCredentials();
                    if (credList != null) {
                        try {
                            // Credentials go as Base64 of "username:password" in UTF-8, with
                            // NO_WRAP so no line break is appended to the value.
                            points = ConnUtils.getRestEndpointInterface().getForgalmiPont(Base64.encodeToString((credList[0] + ":" + credList[1]).getBytes("UTF-8"), Base64.NO_WRAP));
                        } catch (Exception e) {
                            points = -4;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The task may finish after the fragment has been detached; without this check
                    // the dialog builder would get a null context.
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Forgalmi pontok");
                    if (points == -4) {
                        builder.setMessage("Nincs internetkapcsolat!");
                    } else if (points == -3) {
                        // No dialog is shown in this case: the parent's login dialog takes its
                        // place, and the return skips builder.show.
                        Toast.makeText(getActivity().getApplicationContext(), "Nincs bejelentkezve!", Toast.LENGTH_LONG).show();
                        ((MySpormanoFragment)getParentFragment()).buildDialog();
                        return;
                    } else if (points == -2) {
                        builder.setMessage("Hibás jelszó!");
                    } else if (points == -1) {
                        builder.setMessage("Nincs ilyen felhasználó!");
                    } else {
                        builder.setMessage("Önnek " + points + " forgalmi pontja van.");
                    }
                    builder.setPositiveButton("Bezár", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }.execute();
        } catch (Exception e) {
            // Only failures while creating or starting the task land here, such as getActivity()
            // being null in the field initialiser; errors in the request itself are already mapped
            // to -4.
            Logger.e("forgalmi pont lekérdezés hiba: " + e.getMessage());
        }
    }

    private void getVirtualCardDialog() {
        // Read synchronously on the main thread, unlike the points lookup.
        String[] credList = new PrefsSaveUtil(getActivity().getApplicationContext()).getCredentials();
        if (credList == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Nincs bejelentkezve!", Toast.LENGTH_LONG).show();
            ((MySpormanoFragment)getParentFragment()).buildDialog();
            return;
        } else {
            WebView webView = new WebView(getActivity());
            webView.setWebViewClient(new WebViewClient());
            // The plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webView.getSettings().setJavaScriptEnabled(true);
            // Username and password are URL-encoded so characters such as spaces or & don't break
            // the query string.
            webView.loadUrl(ConnUtils.getServerUrl() + "/mobilapp/vonalkod.php?username=" + URLEncoder.encode(credList[0]) + "&password=" + URLEncoder.encode(credList[1]) + "&token=YOUR_API_TOKEN");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Az ön virtuális kártyája");
            // A new WebView is created per click and lives only as long as this dialog.
            builder.setView(webView);
            builder.setPositiveButton("Bezár", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
