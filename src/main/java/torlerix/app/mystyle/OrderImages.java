/*
 * Shows one image of one order full size, picked by the "orderid" and "position" extras. It starts
 * from the mobile saved in the "preference" file. request fetches the customer records for that
 * mobile, starts a further request for each customer's orders, and loads the matching order's
 * image once it is found. Until then, or if nothing matches, the placeholder icon stays.
 */
package torlerix.app.mystyle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderImages extends AppCompatActivity {
    ImageView ivOrderImage;
    String OrderId, Position, Mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_images);

        OrderId = getIntent().getExtras().getString("orderid");
        Position = getIntent().getExtras().getString("position");
        // "0" is used when no mobile was saved, so the first request still goes out.
        Mobile = getSharedPreferences("preference", Context.MODE_PRIVATE).getString("mobile", "0");
        ivOrderImage = findViewById(R.id.ivOrderImage);
        ivOrderImage.setImageResource(R.drawable.ic_image_black_24dp);

        request(ApiConfig.BASE_URL + "?mobile=" + Mobile);
    }

    // the list's screen closed itself when it opened this one
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // the customers of the saved mobile first, then each one's orders, as the list finds them
    private void request(final String Url) {
        AsyncTask.execute(new Runnable() {
            public void run() {
                new ApiConnection().connect(new OnApiResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // A reply without data is handled like an empty list.
                            JSONArray jsonArray = jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsn = jsonArray.getJSONObject(i);
                                // Records without mid are customers. Each one's cid starts a
                                // second request, whose order rows come back to this same handling
                                // code.
                                if (!jsn.has("mid")) {
                                    request(ApiConfig.ORDER_URL + "?cid=" + jsn.getString("cid"));
                                } else if (TextUtils.equals(jsn.getString("mid"), OrderId)) {
                                    // optString gives "" for a missing key. Position "2" reads
                                    // image2, and an order without that image leaves the
                                    // placeholder.
                                    String Image = jsn.optString("image" + Position);
                                    if (!TextUtils.isEmpty(Image)) {
                                        // The image name gets ".png" appended. For example,
                                        // "ord101_front" loads IMAGE_URL + "ord101_front.png". The
                                        // call runs on the main thread because ApiConnection posts
                                        // onSuccess there.
                                        Picasso.with(OrderImages.this).load(ApiConfig.IMAGE_URL + Image + ".png")
                                                .placeholder(R.drawable.ic_image_black_24dp).into(ivOrderImage);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves the placeholder in place and shows no message.
                    @Override
                    public void onFailed(String message) {
                    }
                }, null, Url);
            }
        });
    }
}
