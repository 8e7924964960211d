/*
 * Checks the runtime permissions for storage write, camera and storage read together, and asks for
 * the missing ones. Below Android M nothing is checked and access counts as granted. On M and
 * above, it returns true only when all three are granted. Otherwise it starts a permission
 * request, directly or after a rationale dialog, and returns false. The answer then arrives in the
 * Activity's onRequestPermissionsResult under request code 123.
 */
package torlerix.app.mystyle;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class Utility {
    /**
     * One request code covers all three permissions, so the result handler must compare against
     * this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE =123 ;

    /**
     * The context is cast to Activity for the rationale checks and the request, so callers must
     * pass an Activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static  boolean checkPermission(final Context context)
    {
        boolean IsPermitted=false;
        // Install-time permissions apply below API 23, so that branch skips checks and returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission= ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // All three must be granted; if, say, camera alone is missing, the request is still
            // made.
            if (writePermission == PackageManager.PERMISSION_GRANTED &&cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED ) {
                IsPermitted = true;
            } else {

                // If no permission needs a rationale (for example, the very first ask), it
                // requests directly. If any of the three needs one, it shows the explanation
                // dialog first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Permission to access the CAMERA and SD-CARD is required for this app");
                    // The request only happens if the user taps yes. Cancelling or dismissing the
                    // dialog leaves the permissions unrequested until the next call.
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity)context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
                // The request result is asynchronous, so this call reports false even if the user
                // grants everything moments later.
                IsPermitted = false;
            }
        }
        else
        {
            IsPermitted=true;
        }
        return IsPermitted;
    }



}
