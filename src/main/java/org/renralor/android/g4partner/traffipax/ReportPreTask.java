/*
 * Lets an action go ahead only for a registered user. Constructing a ReportPreTask runs the
 * listener at once for a registered user; otherwise it shows a dialog whose login and registration
 * buttons open MainActivity with a boolean extra. The context and listener are kept in static
 * fields, so the static onSuccess can later send user data to the server and resume the waiting
 * action; each new instance overwrites both. The deprecated showDialog path fetches a news item in
 * the background and, only if one arrives, shows an inline registration form and a game dialog
 * built from it.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RemoteServices;
import org.renralor.android.g4partner.model.News;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class ReportPreTask {
    /**
     * Static so that onSuccess can reach the pending action after this instance is gone. Only the
     * most recent constructor's values are kept.
     */
    private static ISuccessListener listener;
    private static Context context;

    public interface ISuccessListener {
        void onSuccess();
    }

    /**
     * On the registered path the listener runs synchronously inside the constructor.
     */
    public ReportPreTask(Context context, ISuccessListener listener) {
        ReportPreTask.context = context;
        ReportPreTask.listener = listener;
        PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(context);
        if (prefsSaveUtil.isNotRegistered()) {
            showDialogAmpego();
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Both fields are null until a ReportPreTask has been constructed, and in that case this does
     * nothing.
     */
    public static void onSuccess() {
        if (context != null) {
            RemoteServices.sendUserDataToServer(context);
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * None of the three buttons calls the listener, so the action resumes only if onSuccess is
     * called later. The neutral button has no listener and only closes the dialog, leaving the
     * action not run.
     */
    private void showDialogAmpego() {
        new AlertDialog.Builder(context).setTitle("Bejelentkezés ajánlott")
                .setMessage(context.getString(R.string.registration_header_text))
                .setPositiveButton("Bejelentkezés", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent msgIntent = new Intent(context, MainActivity.class);
                        // The login and registration intents differ only in which boolean extra is
                        // set.
                        msgIntent.putExtra("intent_extra_login", true);
                        context.startActivity(msgIntent);
                    }
                }).setNegativeButton("Regisztráció", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent msgIntent = new Intent(context, MainActivity.class);
                msgIntent.putExtra("intent_extra_reg", true);
                context.startActivity(msgIntent);
            }
        }).setNeutralButton("Most nem", null).show();
    }

    @Deprecated
    private void showDialog() {
        // The fetch runs on a background thread, and the result reaches onPostExecute on the main
        // thread through the news field.
        new AsyncTask<Void, Void, Void>() {
            private News news = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    news = ConnUtils.getRestEndpointInterface().getNewsFromServer();
                } catch (Exception e) {
                    // A failure leaves news null, so onPostExecute shows nothing.
                    Logger.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (news != null) {
                    final PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(context);
                    showRegisterDialog(prefsSaveUtil);
                }
            }

            // The form is pre-filled with the device email. Saving goes through a button inside
            // the layout, while the dialog's own buttons lead to the game and the rules.
            private void showRegisterDialog(final PrefsSaveUtil prefsSaveUtil) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.registration_dialog, null);

                final EditText tvEmail = (EditText) view.findViewById(R.id.etEmail);
                final EditText tvUsername = (EditText) view.findViewById(R.id.etUsername);
                Button btnSave = (Button) view.findViewById(R.id.btnLogin);
                tvEmail.setText(DeviceUtil.getEmail(context));

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Regisztráció");
                builder.setView(view);
                builder.setPositiveButton("Heti Játék", null);
                builder.setNegativeButton("Bővebben a játékszabályzatról", null);

                final AlertDialog alertDialog = builder.create();
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires a non-empty username, and a non-empty email that does not
                        // contain the listed domain string. On success it stores both, sends them
                        // to the server and resumes the action through the listener; otherwise it
                        // shows an error toast and keeps the form open.
                        if (!tvUsername.getText().toString().equals("") && !tvEmail.getText().toString().equals("") && !tvEmail.getText().toString().contains("freemail.hu")) {
                            prefsSaveUtil.setUsername(tvUsername.getText().toString());
                            prefsSaveUtil.setEmail(tvEmail.getText().toString());
                            Toast.makeText(context, "Adatok sikeres mentve!", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                            RemoteServices.sendUserDataToServer(context);
                            listener.onSuccess();
                        } else {
                            Toast.makeText(context, "Hibás, vagy hiányzó adatok.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Replace the default dismiss behaviour of the dialog buttons
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        // getButton returns the buttons only after the dialog is shown. A click
                        // listener set on a button directly keeps the dialog open, unlike the null
                        // listeners given to the builder.
                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                showGameDialog();
                                Logger.d("btnOk clicked");
                            }
                        });
                        Button b2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Logger.d("btnNEG clicked");
                                // Opens the rules page in a browser while the form stays open.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rewards.example/mobilapp/nyeremeny.html")));
                            }
                        });
                    }
                });

                alertDialog.show();
            }

            // Shows the fetched news HTML in a WebView, and the added style scales images down to
            // the dialog width. news is non-null here because the form is only built after a
            // successful fetch.
            private void showGameDialog() {
                WebView wv = new WebView(context);
                wv.loadDataWithBaseURL(null, "<style>img{display: inline; height: auto; max-width: 100%;}</style>" + news.getContent(), "text/html", "utf-8", null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(news.getTitle());
                builder.setView(wv);
                builder.setPositiveButton("Bezár", null);
                builder.show();
            }
        }.execute();
    }
}
