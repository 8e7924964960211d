/*
 * Test helpers that run the real activities under Robolectric against a Python backend script and
 * walk through sign-in as a user would. startBackend launches the script once, collects its
 * printed lines into a shared list, trusts the certificate it names, and routes HTTPS through it
 * as a proxy. awaitOutput consumes those lines. until, started, launch and open drive the main
 * looper and the activities. verification and ordersList chain these into the sign-in path the
 * tests reuse.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its user does, against stubs/backend.py, which it starts once per JVM. */
final class App {
    static final String MOBILE = "9876543210";
    /**
     * Lines the backend printed that no awaitOutput call has taken yet. Access is guarded by
     * synchronizing on the list itself.
     */
    private static List<String> output;

    /** Each Robolectric sandbox loads this class anew; the one backend and its output are kept JVM-wide. */
    @SuppressWarnings("unchecked")
    static void startBackend() throws Exception {
        // Locking the system properties makes the check and the store one step across sandboxes. A
        // later caller finds the list and returns without starting another process.
        synchronized (System.getProperties()) {
            output = (List<String>) System.getProperties().get("mystyle.backend.output");
            if (output != null) return;
            output = new ArrayList<>();
            System.getProperties().put("mystyle.backend.output", output);
        }
        int port;
        // Binding to port 0 picks a free port. The socket is closed at once so the backend script
        // can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process process = new ProcessBuilder("python3", new File("stubs/backend.py").getAbsolutePath(),
                String.valueOf(port)).redirectErrorStream(true).start();
        // The shutdown hook stops the script when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // A daemon thread copies each line as it arrives, so awaitOutput can search it and the
        // process pipe never fills.
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (output) { output.add(line); }
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        // The script prints the path of its certificate. Trusting that one entry as the default
        // lets HttpsURLConnection accept the backend's TLS.
        try (InputStream certificate = new FileInputStream(awaitOutput("certificate "))) {
            trusted.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The proxy is set only after the script reports it is listening, so no request goes out
        // before it can answer.
        awaitOutput("backend stand-in listening");
        // These properties send every HTTPS request in this JVM to the backend, whatever host it
        // names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** The rest of the first line of the backend's output, not yet taken, that starts with prefix. */
    static String awaitOutput(String prefix) throws Exception {
        // Polls every 20 ms for at most 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            synchronized (output) {
                for (String line : output) {
                    if (line.startsWith(prefix)) {
                        // Removing the line means each message is returned at most once. Waiting
                        // for the same message again needs a newly printed line.
                        output.remove(line);
                        return line.substring(prefix.length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("backend never said: " + prefix);
    }

    /** Runs the main looper, frames included, until condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper runs what ApiConnection posted. The sleep gives background
            // threads time to get their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The activity class is read from the intent's component, so an intent taken from started
        // can be opened as the app would open it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that from started, once it has started one. */
    static Intent started(final Activity from) throws Exception {
        // peek waits without consuming the start. get then removes it, so a later call sees the
        // following start.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** From the launcher to the code screen of mobile, the code that was texted typed in its boxes. */
    static Activity verification(String mobile) throws Exception {
        startBackend();
        Activity login = launch();
        type(login, R.id.etMobile, mobile);
        click(login, R.id.btnLogin);
        Intent intent = started(login);
        // The code comes from the SMS line the backend prints, and it must equal the otp extra
        // that LoginActivity passed on.
        String code = awaitOutput("SMS to " + mobile + ": ");
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getStringExtra("otp"));
        Activity verification = open(intent);
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < 4; i++) {
            // Each character goes into its own box. For example, code "4821" puts 4, 8, 2 and 1
            // into the four boxes.
            type(verification, boxes[i], code.substring(i, i + 1));
        }
        return verification;
    }

    /** Signed in with MOBILE, the orders list once it shows count orders. */
    static Activity ordersList(final int count) throws Exception {
        Activity verification = verification(MOBILE);
        click(verification, R.id.btnNext);
        Activity main = open(started(verification));
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        // Both counts must match: the adapter holds the data and the rows are laid out, which row
        // needs.
        until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return main;
    }

    /** 64 for the stand-in's images, 24 for the placeholder. */
    static int width(ImageView image) {
        return image.getDrawable().getIntrinsicWidth();
    }

    /** The row of the list that shows order mid. */
    static View row(Activity main, String mid) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only laid-out children are searched, so a row outside the screen would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvItem)).getText().toString().endsWith("Order Id: " + mid)) {
                return row;
            }
        }
        throw new AssertionError("no row for order " + mid);
    }

    private App() {
    }
}
