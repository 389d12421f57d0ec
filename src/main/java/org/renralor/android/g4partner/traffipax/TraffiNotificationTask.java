/*
 * Alerts the user to a nearby traffipax with a dialog, a spoken clip, the default notification
 * sound, or a mix of these, according to the notificationType code. notifyTraffi stores the
 * traffipax, looks up its category name, builds its Location, closes any earlier dialog and then
 * starts the chosen outputs. openDialog builds the dialog on the main looper and starts a loop
 * that rewrites its distance text every five seconds; closeDialog stops that loop and dismisses
 * the dialog. The dialog, handler and runnable fields are shared by these three methods. For
 * submitted entries, the dialog's accept and delete buttons report back through ReportPreTask and
 * ReportTask.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class TraffiNotificationTask {
    private Context context;
    /**
     * Codes accepted by notifyTraffi: 0 none, 1 text, 2 speech and text, 3 speech, 4 sound and
     * text, 5 sound. Code 0 or an unknown value matches no case, so only the earlier dialog is
     * closed.
     */
    private final int NO_NOTIFICATION = 0;
    private final int ONLY_TEXT = 1;
    private final int SPEECH_AND_TEXT = 2;
    private final int ONLY_SPEECH = 3;
    private final int SOUND_AND_TEXT = 4;
    private final int ONLY_SOUND = 5;

    private MaterialDialog dialog;
    private Traffipax traffipax;
    private int notificationType;
    private String traffiKat;
    private DatabaseActions databaseActions;
    /**
     * Rebuilt on each notifyTraffi so the refresh loop can measure from the saved current position
     * to this traffipax.
     */
    private Location traffiLocation;
    private Handler handler;
    private Runnable runnable;


    public TraffiNotificationTask(Context context) {
        this.context = context;
        databaseActions = new DatabaseActions(context);
    }

    public void notifyTraffi(Traffipax traffipax, int notificationType) {
        this.traffipax = traffipax;
        this.notificationType = notificationType;
        // The category name shown in the dialog is read from the local database by the traffipax's
        // category id.
        traffiKat = databaseActions.getById(TraffiKat.class, traffipax.getTraffikat()).getKategoria();

        traffiLocation = new Location("traffi");
        traffiLocation.setLatitude(traffipax.getLat());
        traffiLocation.setLongitude(traffipax.getLon());
        // Closes the previous dialog and stops its refresh loop before the fields are reused for
        // the new traffipax.
        closeDialog();

        switch (notificationType) {
            case ONLY_TEXT:
                openDialog();
                break;
            case SPEECH_AND_TEXT:
                // Audio starts on a background task while the dialog is queued on the main looper,
                // so neither waits for the other.
                new StartSpeechPlayerTask().execute();
                openDialog();
                break;
            case ONLY_SPEECH:
                new StartSpeechPlayerTask().execute();
                break;
            case SOUND_AND_TEXT:
                new StartNotificationPlayerTask().execute();

                openDialog();
                break;
            case ONLY_SOUND:
                new StartNotificationPlayerTask().execute();
                break;
        }
    }
    private void openDialog() {
        // Building and showing the dialog happen in a posted runnable, so openDialog can be called
        // from any thread. In notifyTraffi this post follows the dismiss posted by closeDialog, so
        // the old dialog is dismissed before the field is replaced.
        Handler h = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                // autoDismiss(false) keeps the dialog open after a button press; it closes only
                // through closeDialog.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.closing_traffi))
                        .neutralText(context.getString(R.string.close))
                        .autoDismiss(false);
                        // Only entries whose getBekuldve() equals 1 get accept and delete buttons;
                        // all others get just the close button.
                        if (traffipax.getBekuldve() == 1) {
                            builder.positiveText(context.getString(R.string.accept))
                                    .negativeText(context.getString(R.string.delete))
                                    .callback(new MaterialDialog.ButtonCallback() {

                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            Logger.d("traffi megerosit id: " + traffipax.getId());
                                            // The report and the close run only inside onSuccess,
                                            // so if ReportPreTask does not call it, the dialog
                                            // stays open.
                                            new ReportPreTask(context, new ReportPreTask.ISuccessListener() {
                                                @Override
                                                public void onSuccess() {
                                                    // Accept sends TYPE_UPDATE feedback for this id and
                                                    // the negative button sends TYPE_DELETE; both close
                                                    // the dialog right after starting the report.
                                                    new ReportTask(traffipax.getId(), ReportTask.TYPE_UPDATE, context).execute();
                                                    closeDialog();

                                                }
                                            });
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            new ReportPreTask(context, new ReportPreTask.ISuccessListener() {
                                                @Override
                                                public void onSuccess() {
                                                    new ReportTask(traffipax.getId(), ReportTask.TYPE_DELETE, context).execute();
                                                    closeDialog();

                                                }
                                            });
                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {
                                            closeDialog();
                                        }
                                    });
                        }  else {
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            closeDialog();
                        }
                    });

                        }
                dialog = builder.build();
                // The system-alert window type lets the dialog appear over other apps, not just
                // inside an activity.
                dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
            }
        };
        h.post(r);

        // The refresh loop gets its own main-looper handler and runnable fields, so closeDialog
        // can cancel exactly this loop.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d("traffiNotiTask: traffi distance updated");
                // The message is an HTML heading with the category and the distance; distanceTo
                // gives metres from the last saved location, and DeviceUtil formats them.
                dialog.setMessage(Html.fromHtml("<h1>"+
                    traffiKat+"<br/>Távolság: "+ DeviceUtil.getDistanceString(new PrefsSaveUtil(context).getCurrentLocation().distanceTo(traffiLocation))+"</h1>"));
                // Reposting itself every 5000 ms keeps the loop alive until closeDialog removes
                // the runnable.
                handler.postDelayed(this, 5000);
            }
        };
        // The first update waits 100 ms, which puts it after the build runnable posted above, so
        // dialog is already set when the message is first written.
        handler.postDelayed(runnable, 100);


    }
    /**
     * Stops the refresh loop first, so it cannot update a dialog being closed. The dialog is
     * dismissed, so its window is removed; the next openDialog replaces the reference.
     */
    public void closeDialog() {
        if(handler!=null) {
            handler.removeCallbacks(runnable);
        }
        if (dialog!=null) {
            // The dismissal is posted to the main looper like the build, so the two run in the
            // order they were posted.
            Handler h = new Handler(Looper.getMainLooper());
            final Runnable r = new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            };
            h.post(r);
        }
    }

    private class StartSpeechPlayerTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // The asset name comes from the category id, so category 3 plays traffikat_3.mp3.
                // A missing asset or a playback error is printed and skipped. STREAM_RING makes
                // the clip follow the ringer volume. The player is released when the clip ends.
                AssetFileDescriptor afd = context.getAssets().openFd("traffikat_" + Integer.toString(traffipax.getTraffikat()) + ".mp3");
                MediaPlayer player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // prepare blocks until the clip is ready, which is acceptable here because
                // doInBackground runs off the main thread.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class StartNotificationPlayerTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Plays the device's default notification sound once; a null ringtone or any other
                // failure ends in the catch and is only printed.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
