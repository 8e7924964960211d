/*
 * Checks a four-character code typed into separate boxes against the code passed in the launching
 * intent, then logs the user in. On a match, getLogin queries the login endpoint with the mobile
 * number on a background thread. It stores the first returned record's cid, mobile and name in the
 * "preference" store, then opens MainActivity. A wrong code, a response without data, or a failed
 * request each end in a toast.
 */
package torlerix.app.mystyle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity {
    EditText etOTP1, etOTP2, etOTP3, etOTP4;
    Button btnNext;
    /**
     * Raw text of each box at the most recent tap, joined into OTP in box order.
     */
    String OTP1, OTP2, OTP3, OTP4;
    String Mobile;
    String OTP;
    /**
     * Expected code taken from the intent extra "otp" and compared as text, so "0123" and "123"
     * differ.
     */
    String SMSOTP;
    String UserId;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // Both extras come from getExtras(), so the launching intent must carry a bundle; a
        // missing key leaves the field null.
        SMSOTP = getIntent().getExtras().getString("otp");
        Mobile = getIntent().getExtras().getString("mobile");

        etOTP1 = findViewById(R.id.etOTP1);
        etOTP2 = findViewById(R.id.etOTP2);
        etOTP3 = findViewById(R.id.etOTP3);
        etOTP4 = findViewById(R.id.etOTP4);
        btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OTP1 = etOTP1.getText().toString();
                OTP2 = etOTP2.getText().toString();
                OTP3 = etOTP3.getText().toString();
                OTP4 = etOTP4.getText().toString();

                // Empty boxes add nothing, so one blank box gives a length of 3 and the error
                // below. A box holding two characters can balance a blank one, as in
                // "12"+""+"3"+"4".
                OTP = OTP1 + OTP2 + OTP3 + OTP4;

                // The error is always shown on the first box, whichever box is short.
                if (OTP.length() != 4) {
                    etOTP1.setError("Invalid OTP");
                }
                else {
                    // TextUtils.equals is null-safe, and OTP is never null here, so a null SMSOTP
                    // just leads to the toast.
                    if (TextUtils.equals(OTP, SMSOTP)) {
                        getLogin();
                    }
                    else {
                        Toast.makeText(VerificationActivity.this, "Incorrect OTP!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public void getLogin(){
        AsyncTask.execute(new Runnable() {
            public void run() {
                try {
                    // The request is the base endpoint with the mobile number as its only query
                    // parameter, giving BASE_URL + "?mobile=" + Mobile.
                    String LoginParameter = "?mobile="+ Mobile;
                    String LoginUrl = ApiConfig.BASE_URL+LoginParameter;
                    Log.e("Url", LoginUrl);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                Log.e("RESPONSE", jsonObject.toString());
                                if (jsonObject.has("data")) {
                                    JSONArray jsndataarray = jsonObject.getJSONArray("data");
                                    // Only the first entry of "data" is used; an empty array
                                    // throws JSONException and reaches the catch toast.
                                    JSONObject jsndata = jsndataarray.getJSONObject(0);

                                    UserId = jsndata.getString("cid");

                                    // These three keys are written together and saved with
                                    // apply(), which writes to disk without blocking this thread.
                                    sharedpreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString("userid", UserId);
                                    editor.putString("mobile", jsndata.getString("mobile"));
                                    editor.putString("name", jsndata.getString("name"));
                                    editor.apply();

                                    Intent i = new Intent(VerificationActivity.this, MainActivity.class);
                                    startActivity(i);
                                    // finish() removes this screen, so pressing back from
                                    // MainActivity does not return to code entry.
                                    finish();
                                }else {
                                    // A response lacking the "data" key is treated as no account
                                    // for this number.
                                    Toast.makeText(VerificationActivity.this, "No Record found! Please check Mobile No.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(VerificationActivity.this, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            Toast.makeText(VerificationActivity.this, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                        }
                    }, null, LoginUrl );
                } catch(Exception e) {
                }
            }
        });
    }
}
