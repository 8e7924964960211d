/*
 * Asks the backend to text a one-time code to the typed mobile number, then moves to
 * VerificationActivity carrying that code. The click stores the number in Mobile, and sendOtp
 * reads it on a background thread to build a GET URL with it as the mobile query value. The
 * reply's "otp" field and the number go to the next screen as extras. A reply without otp, or a
 * failed request, only shows a toast and keeps this screen.
 */
package torlerix.app.mystyle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText etMobile;
    Button btnLogin;
    String Mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etMobile = findViewById(R.id.etMobile);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is taken as typed. No trimming or emptiness check happens before the
                // request.
                Mobile = etMobile.getText().toString();
                sendOtp();
            }
        });
    }

    public void sendOtp() {
        AsyncTask.execute(new Runnable() {
            public void run() {
                // Passing null params to ApiConnection below makes it send a GET to this URL.
                String OtpUrl = ApiConfig.SMS_URL + "?mobile=" + Mobile;
                Log.e("Url", OtpUrl);
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Intent i = new Intent(LoginActivity.this, VerificationActivity.class);
                            i.putExtra("otp", jsonObject.getString("otp"));
                            i.putExtra("mobile", Mobile);
                            // This screen is not finished, so Back returns to it from the code
                            // screen.
                            startActivity(i);
                        } catch (JSONException e) {
                            onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Toast.makeText(LoginActivity.this, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                    }
                }, null, OtpUrl);
            }
        });
    }
}
