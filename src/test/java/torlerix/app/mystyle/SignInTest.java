/*
 * Tests signing in by mobile number and texted code. A known number with the right code should
 * open the main screen and save the user's id, mobile and name. Short or wrong codes and unknown
 * numbers should be refused. A failed code request should leave the login screen with an error
 * toast.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void numberOnFileWithTextedCodeSignsIn() throws Exception {
        Activity verification = App.verification(App.MOBILE);
        App.click(verification, R.id.btnNext);
        Intent main = App.started(verification);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SharedPreferences preferences = verification.getSharedPreferences("preference", Context.MODE_PRIVATE);
        assertEquals("1", preferences.getString("userid", null));
        // OrderImages later reads the mobile from this same "preference" file.
        assertEquals(App.MOBILE, preferences.getString("mobile", null));
        assertEquals("Asha Rao", preferences.getString("name", null));
    }

    @Test
    public void codeCheckRefusesShortAndWrongCodesAndNumbersNotOnFile() throws Exception {
        Activity verification = App.verification(App.MOBILE);
        EditText last = verification.findViewById(R.id.etOTP4);
        String digit = last.getText().toString();
        // Emptying one box makes the code short, and it is refused on the first box before any
        // comparison with the code.
        last.setText("");
        App.click(verification, R.id.btnNext);
        assertEquals("Invalid OTP", ((EditText) verification.findViewById(R.id.etOTP1)).getError().toString());

        // Adding one modulo 10 gives a wrong digit that stays a single digit. For example, 9
        // becomes 0.
        last.setText(String.valueOf((Integer.parseInt(digit) + 1) % 10));
        App.click(verification, R.id.btnNext);
        assertEquals("Incorrect OTP!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verification).peekNextStartedActivity());

        // A number the backend has no record for still gets a code, and the refusal comes only at
        // the Next step.
        Activity stranger = App.verification("9000000001");
        App.click(stranger, R.id.btnNext);
        App.until(() -> "No Record found! Please check Mobile No.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(stranger).peekNextStartedActivity());
    }

    @Test
    public void failedCodeRequestToastsAndStays() throws Exception {
        App.startBackend();
        String port = System.getProperty("https.proxyPort");
        // Binding and then closing a socket leaves a port with nothing listening, so the code
        // request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Activity login = App.launch();
            App.type(login, R.id.etMobile, App.MOBILE);
            App.click(login, R.id.btnLogin);
            App.until(() -> "Oops something went wrong..".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(login).peekNextStartedActivity());
        } finally {
            // The port is restored because the proxy setting is JVM-wide and shared with later
            // tests.
            System.setProperty("https.proxyPort", port);
        }
    }
}
