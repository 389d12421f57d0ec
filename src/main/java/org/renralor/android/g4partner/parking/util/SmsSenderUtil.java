package org.renralor.android.g4partner.parking.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Arrays;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * sms küldő segédosztály
 */
public class SmsSenderUtil
{

    /**
     * Stays empty when no carrier name matches and no provider was picked before; the provider
     * dialog then asks for it before the SMS.
     */
    private String operator = "";
    private Activity context;
    private PrefsSaveUtil prefsSaveUtil;
    private SuccessListener successListener;
    public interface SuccessListener{
        void onSuccess();
        void onError();
    }

    public SmsSenderUtil(Activity context,SuccessListener successListener)
    {
        this.context = context;
        this.prefsSaveUtil = new PrefsSaveUtil(context);
        this.successListener = successListener;
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        Logger.d("phone provider: " + carrierName);
        // The checks are case-insensitive and not exclusive. A later match overwrites an earlier
        // one.
        if (carrierName.toLowerCase().contains("telenor")){
            operator = "20";
        }
        if (carrierName.toLowerCase().contains("vodafone")){
            operator = "70";
        }
        if (carrierName.toLowerCase().contains("telekom")){
            operator = "30";
        }
        // No carrier name matched: the provider the user picked before is used.
        if (operator.equals("") && prefsSaveUtil.getPhoneProvider() != null){
            operator = prefsSaveUtil.getPhoneProvider();
        }
        Logger.d("phone operator: " + operator);

    }

    /**
     * parkolás indítása sms-ben
     *
     * @param car      rendszám és ország
     * @param zoneId   parkolózona száma, helye
     * @param mins     parkolási idő
     * @param untilStop stop üzenetig tart, nincs időtartam
     */
    public void sendParkingStartSms(final Car car, String zoneId, int mins, boolean untilStop)
    {
        //üzenet összeállítása
        String message;
        // The message is plate, nation and optional minutes, separated by spaces. Example: plate
        // "ABC123", nation "H", 60 minutes gives "ABC123 H 60".
        message = car.getPlate() + " " + car.getNation();
        if (!untilStop)
        {
            message += " " + mins;
        }

        //elküldés
        sendZoneSMS(zoneId, message);
    }

    /**
     * parkolás leállítása sms-ben
     *
     * @param car    rendszám és ország
     * @param zoneId parkolózona száma
     */
    public void sendParkingEndSms(final Car car, String zoneId)
    {
        //üzenet összeállítása
        String message = "STOP";

        //elküldés
        sendZoneSMS(zoneId, message);
    }

    /**
     * sms küldése a zóna számára; ismeretlen szolgáltatónál előbb a szolgáltatót kérdezzük meg
     *
     * @param zoneId parkolózona száma
     * @param msg    üzenet szövege
     */
    private void sendZoneSMS(final String zoneId, final String msg)
    {
        if (operator.equals(""))
        {
            showProviderSelectDialog(new SuccessListener()
            {
                @Override
                public void onSuccess()
                {
                    operator = prefsSaveUtil.getPhoneProvider();
                    sendSMS("+36" + operator + "763" + zoneId, msg);
                }

                @Override
                public void onError()
                {
                }
            });
            return;
        }
        sendSMS("+36" + operator + "763" + zoneId, msg);
    }

    /**
     * sms küldése
     *
     * @param phoneNo telefonszám
     * @param msg     üzenet szövege
     */
    private void sendSMS(String phoneNo, String msg)
    {
        Toast.makeText(context, R.string.press_send, Toast.LENGTH_LONG).show();
        // This only opens the messaging app with the number and text filled in; the user must
        // press send.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNo, null));
        sendIntent.putExtra("sms_body", msg);
        context.startActivity(sendIntent);
        if (successListener != null){
            // onSuccess fires right after the messaging app is opened, not after the message is
            // actually sent.
            successListener.onSuccess();
        }
    }

    private void showProviderSelectDialog(final SuccessListener successListener)
    {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle("Add meg a telefonszolgáltatódat!");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(Arrays.asList("Telenor", "T-Mobile", "Vodefone"));

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Indices follow the list order above and store the same codes the constructor
                // uses.
                switch (which)
                {
                    case 0:
                        prefsSaveUtil.setPhoneProvider("20");
                        break;
                    case 1:
                        prefsSaveUtil.setPhoneProvider("30");
                        break;
                    case 2:
                        prefsSaveUtil.setPhoneProvider("70");
                        break;
                }
                successListener.onSuccess();
            }
        });

        builderSingle.show();
    }

    public void test()
    {
        sendSMS("+36123456789", "Teszt sms");
    }
}
