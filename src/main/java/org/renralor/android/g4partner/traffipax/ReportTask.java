/*
 * Sends one user report to the REST endpoint on a background thread, then tells the rest of the
 * app to refresh. Each constructor fills only the fields its kind of report needs and sets
 * actionType. doInBackground switches on actionType to pick the endpoint call and returns its
 * Integer result, or null when Retrofit fails. onPostExecute then broadcasts a force-update intent
 * after 250 ms, except for POI sends, and finally calls the optional finish listener.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RestEndpointInterface;
import org.renralor.android.g4partner.misc.ProgressDialogTask;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class ReportTask extends ProgressDialogTask<Object, Object, Integer> {
    private Context context;
    private double lat;
    private double lng;
    private String tipus;
    private String kat;
    private String additionalInfo;
    private int id;
    private ParkingLot parkingLot;
    private PoiReszletek poi;

    /**
     * Chooses the branch in doInBackground; a value outside the five TYPE_ constants matches no
     * case, so the task returns null.
     */
    private int actionType;
    private String error=null;
    public static final int TYPE_NEW = 0;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_POI_SEND = 3;
    private List<File> parkinglotImages;

    public static final int TYPE_PARKING_LOT = 4;

    public interface IFinishListener {
        void onFinish();
    }
    /**
     * Parking-lot report: the lot is saved first, then each file in parkinglotImages is uploaded
     * against the id that call returns.
     */
    public ReportTask(ParkingLot parkingLot,List<File> parkinglotImages, Context context, IFinishListener listener) {
        super(context, context.getString(R.string.pop_msg_kis_turelmet), false);
        this.parkingLot = parkingLot;
        this.context = context;
        this.parkinglotImages = parkinglotImages;
        this.listener = listener;
        actionType = TYPE_PARKING_LOT;
    }
    public ReportTask(double lat, double lng, String tipus, String kat, String additionalInfo, Context context, IFinishListener listener) {
        super(context, context.getString(R.string.pop_msg_kis_turelmet), false);
        this.lat = lat;
        this.lng = lng;
        this.tipus = tipus;
        this.kat = kat;
        this.additionalInfo = additionalInfo;
        this.context = context;
        this.listener = listener;
        actionType = TYPE_NEW;
    }

    /**
     * Feedback on an existing entry by id; TYPE_UPDATE and TYPE_DELETE use only the id and the
     * device email. No listener is set here, so onPostExecute skips the callback.
     */
    public ReportTask(int id, int actionType, Context context) {
        super(context, context.getString(R.string.pop_msg_kis_turelmet), false);
        this.context = context;
        this.id = id;
        this.actionType = actionType;
    }

    public ReportTask(PoiReszletek poi, Context context,IFinishListener listener) {
        super(context, context.getString(R.string.pop_msg_kis_turelmet), false);
        this.context = context;
        this.poi = poi;
        this.listener = listener;
        actionType = TYPE_POI_SEND;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {
            Integer result = null;
            // The endpoint is fetched once per task and used for every call in the chosen branch.
            RestEndpointInterface rest = ConnUtils.getRestEndpointInterface();
            switch (actionType) {
                case TYPE_NEW:
                    result = rest.sendTraffiToServer(lat, lng, tipus, kat, DeviceUtil.getEmail(context), additionalInfo);
                    break;
                case TYPE_UPDATE:
                    // TYPE_UPDATE and TYPE_DELETE make the same feedback call and differ only in
                    // the action string, "megerosit" or "torol".
                    result = rest.sendTraffiToFeedbackServer("megerosit", id, DeviceUtil.getEmail(context));
                    break;
                case TYPE_DELETE:
                    result = rest.sendTraffiToFeedbackServer("torol", id,  DeviceUtil.getEmail(context));
                    break;
                case TYPE_POI_SEND:
                    result =  rest.sendPoiToServer(DeviceUtil.getEmail(context),poi);
                    break;
                case TYPE_PARKING_LOT:
                    // The Integer returned for the lot is reused as the id of each image upload,
                    // so a result of 42 sends every image with 42. A null list or an empty list
                    // uploads nothing.
                    result = rest.addUpdateParkingLot(parkingLot);
                    if (parkinglotImages!=null && !parkinglotImages.isEmpty()){
                        for (File tp : parkinglotImages) {
                            // Uploads run one after another; a RetrofitError in any of them skips
                            // the remaining images and makes the task return null, even though the
                            // lot call succeeded.
                            rest.uploadImageForParkingLot(new TypedFile("image/*", tp), result);
                        }
                    }
                    break;
            }
            return result;
        } catch (RetrofitError e) {
            Logger.e("retrofit error:" + e.getMessage() + " url: " + e.getUrl());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Logger.d("traffi megerosit: result: " + result);
        // POI sends skip the refresh broadcast; every other type triggers it.
        if (actionType!=TYPE_POI_SEND) {
            // The Handler binds to the thread running onPostExecute, which is the main thread, so
            // the broadcast is sent there 250 ms later.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("org.renralor.spormano.broadcast.traffi_force_update");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }, 250);
        }

        // The listener is called on both success and failure, before the null check, so it cannot
        // tell them apart.
        if (listener!=null)listener.onFinish();
        if (result == null) {
            Logger.e("error on report");
            if (error != null){
            }
        }
    }
    /**
     * Stays null when the id constructor is used.
     */
    IFinishListener listener;

}
