/*
 * Tests the actions offered on an order row: deleting an image by long press, opening an image
 * full size and going back, and sending feedback. Each test signs in through App.ordersList to
 * reach the three-order list and acts on one row. It then checks the toasts, the started intents
 * and, through backendOrder, what the backend itself now stores.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torlerix.app.mystyle.api.ApiConfig;

/**
 * The tall screen lets all three rows lay out at once. Native graphics give real bitmaps whose
 * pixels can be read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderActionsTest {

    /** Order mid as the backend lists it now. */
    static JSONObject backendOrder(String cid, String mid) throws Exception {
        // The order is fetched directly rather than through the app, so the check sees the
        // server's state and not the list's. The \A delimiter makes the whole body a single
        // Scanner token.
        try (InputStream in = new URL(ApiConfig.ORDER_URL + "?cid=" + cid).openStream()) {
            JSONArray orders = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("mid").equals(mid)) return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("backend lost order " + mid);
    }

    @Test
    public void longPressAndYesDeletesTheImage() throws Exception {
        final ImageView slot = App.row(App.ordersList(3), "101").findViewById(R.id.ivImage2);
        // Waiting for width 64 proves the image loaded before the long press, so the later drop to
        // 24 shows the placeholder came back.
        App.until(() -> App.width(slot) == 64);
        assertTrue(slot.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Really Delete Image?",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.until(() -> "Image deleted successfully".equals(ShadowToast.getTextOfLatestToast()) && App.width(slot) == 24);
        // image2 is gone while image1 remains, so only the pressed slot was deleted.
        assertFalse(backendOrder("1", "101").has("image2"));
        assertEquals("ord101_front", backendOrder("1", "101").getString("image1"));
    }

    @Test
    public void tapOpensThatImageFullSizeAndBackReturnsToTheList() throws Exception {
        Activity main = App.ordersList(3);
        App.row(main, "101").findViewById(R.id.ivImage1).performClick();
        Intent intent = App.started(main);
        assertEquals(OrderImages.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("orderid"));
        assertEquals("1", intent.getStringExtra("position"));
        // The list finishes itself when it opens the image, which is why OrderImages restarts
        // MainActivity on Back.
        assertTrue(main.isFinishing());

        Activity images = App.open(intent);
        final ImageView image = images.findViewById(R.id.ivOrderImage);
        App.until(() -> App.width(image) == 64);
        // Reading one pixel checks that the served bitmap was drawn, not just any drawable 64
        // wide.
        assertEquals(Color.rgb(30, 90, 200), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
        images.onBackPressed();
        assertEquals(MainActivity.class.getName(), App.started(images).getComponent().getClassName());
        assertTrue(images.isFinishing());
    }

    @Test
    public void feedbackReachesTheBackendWithTheOrderIdAndEmptyIsRefused() throws Exception {
        View row = App.row(App.ordersList(3), "102");
        row.findViewById(R.id.imgFeedback).performClick();
        Intent intent = App.started((Activity) row.getContext());
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("orderid"));

        Activity feedback = App.open(intent);
        EditText field = feedback.findViewById(R.id.etFeedback);
        App.click(feedback, R.id.btnSend);
        // Idling runs anything already posted, so the empty-toast check cannot pass only because
        // work is still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter feedback", field.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        field.setText("Please shorten the hem");
        App.click(feedback, R.id.btnSend);
        App.until(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        // The backend logs the feedback with its order id, which shows both form fields arrived.
        App.awaitOutput("Feedback on order 102: Please shorten the hem");
    }
}
