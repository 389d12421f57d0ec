/*
 * Supplies the contents of map marker info windows for speed cameras and points of interest. Each
 * marker carries a DataType whose position indexes either the traffis list (from the constructor
 * or setTraffis) or the pois list. Cameras with getBekuldve() equal to 1 get a report window whose
 * OK and Cancel buttons run ReportPreTask and, on success, a ReportTask that updates or deletes
 * that camera. Other cameras and all POIs get a title and one line of text. Each layout is
 * inflated once and reused for later markers.
 */
package org.renralor.android.g4partner.traffipax.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.traffipax.ReportPreTask;
import org.renralor.android.g4partner.traffipax.ReportTask;
import org.renralor.android.g4partner.util.Logger;

public class CustonTraffiInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View viewPoi;
    private View viewTraffi;

    private TextView tvPoiTitle;
    private TextView tvPoiSnippet;
    private TextView tvTraffiTitle;
    private TextView tvTraffiSnippet;

    @BindView(R.id.btnCustomInfoWindowOk) AppCompatButton btnOk;
    @BindView(R.id.btnCustomInfoWindowCancel) AppCompatButton btnCancel;
    @BindView(R.id.tvCustomInfoWindowTitle) TextView tvTitle;
    @BindView(R.id.tvCustomInfoWindowSnippet) TextView tvSnippet;
    @BindView(R.id.tvCustomInfoWindowAdditionalInfo) TextView tvAdditionalInfo;
    ViewGroup viewReport;
    List<Traffipax> traffis;

    private List<PoiReszletek> pois;

    private Button infoButton;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private OnInfoWindowElemTouchListener okListener;
    private OnInfoWindowElemTouchListener cancelListener;
    private Context context;
    private LayoutInflater inflater;
    private String email;
    private MapWrapperLayout mapWrapperLayout;


    public CustonTraffiInfoWindowAdapter(List<Traffipax> traffis, Context context, String email,
                                         MapWrapperLayout mapWrapperLayout, List<PoiReszletek> pois) {
        this.traffis = traffis;
        this.context = context;
        this.pois = pois;
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.email = email;
        this.mapWrapperLayout = mapWrapperLayout;
    }

    public void setTraffis(List<Traffipax> traffis) {
        this.traffis = traffis;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes it call getInfoContents
        // for the inner view.
        return null;
    }

    /**
     * Id of the camera the report listeners were last built for; it starts at 0, so the null
     * checks below also force building on first use.
     */
    int traffiId;

    @Override
    public View getInfoContents(Marker marker) {

        View view = null;
        try {
        if (marker.getData() != null) {

            // Marker data must be a DataType. Any other object, or a position beyond the current
            // list, throws and is caught below, and the method then returns null.
            DataType dataType = (DataType ) marker.getData();

            Traffipax traffi = null;
            PoiReszletek poi = null;

            switch (dataType.type) {

                case TRAFFI:
                    traffi = traffis.get(dataType.getPos());
                    if (null != traffi) {

                        if (traffi.getBekuldve() == 1) {
                            view = getReportInfoWindow(inflater, traffi, marker);
                        } else {
                            view = getTraffiInfoWindow(inflater, traffi);
                        }
                    }

                    break;
                case POI:
                    poi = pois.get(dataType.getPos());
                    if (null != poi) {
                        view = getPoisInfoWindow(inflater, poi);
                    }
                    break;
            }
        }
        } catch (Exception e) {
            Logger.e(e);
        }
        return view;
    }



    /**
     * The date is in seconds since the epoch. Casting to long before multiplying avoids int
     * overflow, since 1500000000 * 1000 exceeds int's range. The result uses the device's default
     * time zone, so 0 gives 1970-01-01 00:00 under UTC.
     */
    private String getDateString(int date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date((long) date * 1000));
    }

    private View getPoisInfoWindow(LayoutInflater inflater, PoiReszletek poi) {

        // Inflated for the first POI only; the reused view is refilled on every call.
        if (viewPoi == null) {
            viewPoi = inflater.inflate(R.layout.infowindow_normal, null);
            tvPoiTitle = (TextView) viewPoi.findViewById(R.id.tvCustomInfoWindowTitle);
            tvPoiSnippet =(TextView) viewPoi.findViewById(R.id.tvCustomInfoWindowSnippet);
        }

        tvPoiTitle.setText(poi.getCim());
        tvPoiSnippet.setText(poi.getService_address());

        return viewPoi;
    }

    private View getTraffiInfoWindow(LayoutInflater inflater, Traffipax traffi) {

        if (viewTraffi == null) {
            viewTraffi = inflater.inflate(R.layout.infowindow_normal, null);
            tvTraffiTitle = (TextView) viewTraffi.findViewById(R.id.tvCustomInfoWindowTitle);
            tvTraffiSnippet =(TextView) viewTraffi.findViewById(R.id.tvCustomInfoWindowSnippet);
        }

        tvTraffiTitle.setText(traffi.getUtca());
        tvTraffiSnippet.setText("Lejárat:" + getDateString(traffi.getLejarat()));

        return viewTraffi;

    }

    private View getReportInfoWindow(LayoutInflater inflater,
                                     final Traffipax traffi, final Marker marker) {

        if (viewReport == null) {
            viewReport = (ViewGroup) inflater.inflate(R.layout.infowindow_report, null);
            // Fills the @BindView fields through CustonTraffiInfoWindowAdapter_ViewBinding; this
            // must happen before the buttons and text views below are touched.
            ButterKnife.bind(this, viewReport);
        }

        // The listeners capture the current traffi for its id, so they are rebuilt when a
        // different camera is shown and kept for the same camera.
        if (traffiId != traffi.getId() || cancelListener == null) {

            cancelListener = new OnInfoWindowElemTouchListener(btnCancel,
                    context.getResources().getDrawable(R.drawable.background_btn),
                    context.getResources().getDrawable(R.drawable.background_btn_pushed)) {

                @Override
                protected void onClickConfirmed(View v, Marker marker) {

                    Logger.d("on false click info window");

                    // A confirmed Cancel press sends a TYPE_DELETE report for this camera once
                    // ReportPreTask reports success.
                    new ReportPreTask(context, new ReportPreTask.ISuccessListener() {
                        @Override
                        public void onSuccess() {
                            new ReportTask(traffi.getId(), ReportTask.TYPE_DELETE, context).execute();
                        }
                    });
                }
            };
        }
        if (traffiId != traffi.getId() || okListener == null) {

            okListener = new OnInfoWindowElemTouchListener(btnOk,
                    context.getResources().getDrawable(R.drawable.background_btn),
                    context.getResources().getDrawable(R.drawable.background_btn_pushed)
            ) {

                @Override
                protected void onClickConfirmed(View v, Marker marker) {

                    Logger.d("on true click info window");

                    // A confirmed OK press sends a TYPE_UPDATE report for this camera once
                    // ReportPreTask reports success.
                    new ReportPreTask(context, new ReportPreTask.ISuccessListener() {
                        @Override
                        public void onSuccess() {
                            new ReportTask(traffi.getId(), ReportTask.TYPE_UPDATE, context).execute();
                        }
                    });

                }
            };
        }
            // The listeners are reattached on every call, since the listener objects may have just
            // been replaced.
            btnCancel.setOnTouchListener(cancelListener);
            btnOk.setOnTouchListener(okListener);


        // The marker is set every time because kept listeners may now serve a different marker for
        // the same camera id.
        cancelListener.setMarker(marker);
        okListener.setMarker(marker);
        tvTitle.setText(traffi.getUtca());
        tvSnippet.setText("Lejárat:" + getDateString(traffi.getLejarat()));

        String addInfo = traffi.getAdditional_info();
        // The note line is shown only for non-null, non-empty text and hidden otherwise, so the
        // reused view never keeps the previous camera's note.
        if (addInfo != null && !addInfo.equals("")) {
            tvAdditionalInfo.setVisibility(View.VISIBLE);
            tvAdditionalInfo.setText("Megjegyzés: " + addInfo);
        } else {
            tvAdditionalInfo.setVisibility(View.GONE);
        }

        mapWrapperLayout.setMarkerWithInfoWindow(marker, viewReport);
        // Recorded last, so the next call can tell whether the listeners need rebuilding.
        traffiId = traffi.getId();
        return viewReport;
    }
}
