/*
 * Tests Utility.checkPermission on a login screen. With nothing granted, it should return false
 * and request storage write, camera and storage read together, then return true once all three are
 * granted. When the system asks for a rationale for the camera, it should return false and show a
 * "Permission necessary" dialog, requesting only after the positive button.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void notGrantedAsksForAllThreeThenGrantedIsTrue() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(Utility.checkPermission(activity));
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(ALL);
        assertTrue(Utility.checkPermission(activity));
    }

    @Test
    public void onceRefusedExplainsBeforeAsking() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertFalse(Utility.checkPermission(activity));
        // No request has been made yet, because asking waits on the dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission necessary",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
