/*
 * Checks one runtime permission and, if it is not granted, starts the system request for it, first
 * showing an optional toast when the platform says a rationale is due. The boolean only says
 * whether the caller may go ahead now. The grant itself arrives later through the activity's
 * permission result callback under PERMISSION_REQUEST_CODE.
 */
package org.renralor.android.g4partner.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PermissionManager {
    public static int PERMISSION_REQUEST_CODE = 12345;

    public static boolean hasPermission(AppCompatActivity activity, String permission) {
        return hasPermissionWithExplanation(activity, permission, "");
    }

    /**
     * Explanations of two characters or fewer are never shown, which includes the empty string
     * hasPermission passes.
     */
    public static boolean hasPermissionWithExplanation(AppCompatActivity activity, String permission, String explaination) {
        boolean result = true;

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                if(explaination.length() > 2){
                    Toast.makeText(activity, explaination, Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
            }

            // Returns false even though a request has just started, so the caller must wait for
            // the result callback before retrying.
            result = false;
        }
        return result;
    }

}
