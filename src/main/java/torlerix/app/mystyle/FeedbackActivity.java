/*
 * Lets the user write feedback on one order and posts it to the backend. The order id arrives in
 * the starting intent's "orderid" extra. The send button checks the text; when it holds more than
 * whitespace, sendFeedback posts the order id and the text as form fields through ApiConnection on
 * a background thread. ApiConnection hands the reply back on the main thread. There the server's
 * "msg" is toasted and the screen closes, or a generic error toast is shown.
 */
package torlerix.app.mystyle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    EditText etFeedback;
    Button btnSend;
    String OrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        OrderId = getIntent().getExtras().getString("orderid");
        etFeedback = findViewById(R.id.etFeedback);
        btnSend = findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Feedback = etFeedback.getText().toString();
                // Whitespace-only text such as "   " counts as empty, so it only sets an error on
                // the field and no request goes out.
                if (TextUtils.isEmpty(Feedback.trim())) {
                    etFeedback.setError("Please enter feedback");
                } else {
                    // The text is sent untrimmed, exactly as typed.
                    sendFeedback(Feedback);
                }
            }
        });
    }

    public void sendFeedback(String Feedback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("orderid", OrderId);
        params.put("feedback", Feedback);
        // ApiConnection blocks while it talks to the server, so the call runs off the main thread.
        AsyncTask.execute(new Runnable() {
            public void run() {
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Toast.makeText(FeedbackActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            // The screen closes only after a reply that carries msg. A reply
                            // without msg throws, goes to onFailed, and leaves the screen open for
                            // another try.
                            finish();
                        } catch (JSONException e) {
                            onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Toast.makeText(FeedbackActivity.this, "Oops something went wrong..", Toast.LENGTH_SHORT).show();
                    }
                }, params, ApiConfig.FEEDBACK_URL);
            }
        });
    }
}
