/*
 * Shows the signed-in customer's orders in a RecyclerView. The mobile number stored in shared
 * preferences drives a chain of background requests. getCustomers looks up the customers for that
 * number, and for each returned cid it calls getOrders, which fetches that customer's orders and
 * appends them to ordersList. ordersList is the one list shared with OrderAdapter, so each batch
 * ends with notifyDataSetChanged. Rows are deduplicated by mid, so fetching again without clearing
 * the list adds only orders not yet shown. The refresh handler clears the list first so that
 * everything is rebuilt.
 */
package torlerix.app.mystyle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import torlerix.app.mystyle.api.ApiConfig;
import torlerix.app.mystyle.api.ApiConnection;
import torlerix.app.mystyle.api.OnApiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    SharedPreferences mSharedPreferences;
    /**
     * Read once in onCreateView; Mobile is "0" when no number is stored, and getCustomers builds
     * its query from it.
     */
    String Mobile, Name;
    /**
     * Scratch fields reused for every parsed order; each is reset to "" when its key is absent, so
     * a value never carries over from the previous order.
     */
    String Image1, Image2, Image3, Image4, Image5, Image6;
    /**
     * Handed to OrderAdapter at creation and mutated in place by getOrders and the refresh click,
     * never replaced.
     */
    private List<Orders> ordersList = new ArrayList<>();
    OrderAdapter mAdapter;
    RecyclerView recycler;
    TextView tvName;
    /**
     * Holds only the most recently built order; the list is the real store.
     */
    Orders orders;
    ImageView ivRefersh;

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs only when the fragment is flagged visible; repeated calls add no
        // duplicate rows, because getOrders skips any mid already in the list.
        if (this.getUserVisibleHint()) {
            getCustomers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        tvName = rootView.findViewById(R.id.tvName);
        // Same preference file and keys the rest of the app is expected to write; "0" is the
        // default when no mobile is saved.
        mSharedPreferences = getActivity().getSharedPreferences("preference", Context.MODE_PRIVATE);
        Mobile = mSharedPreferences.getString("mobile", "0");
        Name = mSharedPreferences.getString("name", "");
        // The greeting and the global name are set only when a mobile number was actually stored.
        if (!TextUtils.equals(Mobile, "0")) {
            tvName.setText("MyStyle - Hi " + Name + ",");
            tvName.setVisibility(View.GONE);
            // Copies the name into the static Gen.CustName so that other classes can read it
            // without touching preferences.
            Gen.CustName = Name;
        }
        // The adapter is created before any request starts, so that getOrders always has an
        // adapter to notify.
        mAdapter = new OrderAdapter(getContext(), ordersList);
        recycler = rootView.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(mLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(mAdapter);

        // Starts the first load as soon as the views exist; this needs ivRefersh, which is
        // assigned just below, before any response arrives.
        getCustomers();
        ivRefersh = rootView.findViewById(R.id.ivRefersh);
        ivRefersh.setVisibility(View.GONE);
        ivRefersh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list first sends the next getOrders response into its full-rebuild
                // branch instead of the mid-deduplicating one.
                ordersList.clear();
                getCustomers();
                // Shown right away, before the background requests finish.
                Toast.makeText(getContext(), "Refreshed", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    /**
     * Runs the request on AsyncTask's shared executor and parses the "data" array into Orders
     * rows. If the list is empty, every element is added. Otherwise an element is added only if no
     * row with the same mid exists.
     */
    public void getOrders(final String UserId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The customer id is appended as the cid query parameter of the order
                    // endpoint.
                    String Url = ApiConfig.ORDER_URL + "?cid=" + UserId;
                    Log.e("Url", Url);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<String> list = new ArrayList<>();
                                // When getCustomers returns several cids, the first response to
                                // arrive fills the empty list and later responses take the
                                // deduplicating branch.
                                if (ordersList.size() == 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsn = jsonArray.getJSONObject(i);
                                        // The image keys are optional and default to ""; every
                                        // other field is read with getString, which throws
                                        // JSONException when its key is missing.
                                        if (jsn.has("image1")) Image1 = jsn.getString("image1"); else Image1 = "";
                                        if (jsn.has("image2")) Image2 = jsn.getString("image2"); else Image2 = "";
                                        if (jsn.has("image3")) Image3 = jsn.getString("image3"); else Image3 = "";
                                        if (jsn.has("image4")) Image4 = jsn.getString("image4"); else Image4 = "";
                                        if (jsn.has("image5")) Image5 = jsn.getString("image5"); else Image5 = "";
                                        if (jsn.has("image6")) Image6 = jsn.getString("image6"); else Image6 = "";
                                        // Required keys: if any is missing, JSONException leaves
                                        // the loop, orders added so far stay in the list, and
                                        // notifyDataSetChanged is skipped.
                                        orders = new Orders(
                                                jsn.getString("mid"),
                                                jsn.getString("status"),
                                                jsn.getString("ordergivenby"),
                                                jsn.getString("ordergivenfor"),
                                                jsn.getString("item"),
                                                jsn.getString("measurement"),
                                                jsn.getString("notes"),
                                                jsn.getString("orderdate"),
                                                jsn.getString("deadlinedate"),
                                                jsn.getString("delivereddate"),
                                                jsn.getString("tags"),
                                                jsn.getString("amount"),
                                                jsn.getString("paid"),
                                                jsn.getString("balance"),
                                                Image1,
                                                Image2,
                                                Image3,
                                                Image4,
                                                Image5,
                                                Image6);
                                        ordersList.add(orders);
                                    }
                                } else {
                                    // only add orders whose mid is not already in the list
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsn = jsonArray.getJSONObject(i);
                                        // Counts the existing rows with this mid. For example,
                                        // with rows A and B and a response of A and C, k is 1 for
                                        // A and 0 for C, so only C is added.
                                        int k = 0;
                                        for (int j = 0; j < ordersList.size(); j++) {
                                            Orders temporders = ordersList.get(j);
                                            if (TextUtils.equals(temporders.getMid(), jsn.getString("mid"))) {
                                                k++;
                                            }
                                        }
                                        // Same construction as the empty-list branch, applied only
                                        // to orders that are new.
                                        if (k == 0) {
                                            if (jsn.has("image1")) Image1 = jsn.getString("image1"); else Image1 = "";
                                            if (jsn.has("image2")) Image2 = jsn.getString("image2"); else Image2 = "";
                                            if (jsn.has("image3")) Image3 = jsn.getString("image3"); else Image3 = "";
                                            if (jsn.has("image4")) Image4 = jsn.getString("image4"); else Image4 = "";
                                            if (jsn.has("image5")) Image5 = jsn.getString("image5"); else Image5 = "";
                                            if (jsn.has("image6")) Image6 = jsn.getString("image6"); else Image6 = "";
                                            orders = new Orders(
                                                    jsn.getString("mid"),
                                                    jsn.getString("status"),
                                                    jsn.getString("ordergivenby"),
                                                    jsn.getString("ordergivenfor"),
                                                    jsn.getString("item"),
                                                    jsn.getString("measurement"),
                                                    jsn.getString("notes"),
                                                    jsn.getString("orderdate"),
                                                    jsn.getString("deadlinedate"),
                                                    jsn.getString("delivereddate"),
                                                    jsn.getString("tags"),
                                                    jsn.getString("amount"),
                                                    jsn.getString("paid"),
                                                    jsn.getString("balance"),
                                                    Image1,
                                                    Image2,
                                                    Image3,
                                                    Image4,
                                                    Image5,
                                                    Image6);
                                            ordersList.add(orders);
                                        }
                                    }
                                }
                                // Called once after the whole batch instead of once per row.
                                mAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                        }
                    }, null, Url);
                } catch (final Exception e) {
                    // Toast must run on the main looper, so the error message from the background
                    // thread is posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries the customer endpoint by mobile number, then issues one getOrders request per
     * customer record in "data". A response without "data" adds nothing, and every outcome hides
     * ivRefersh.
     */
    public void getCustomers() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Mobile comes from preferences; when nothing is stored it is "0" and is sent
                    // as is.
                    String Url = ApiConfig.BASE_URL + "?mobile=" + Mobile;
                    Log.e("Url", Url);
                    new ApiConnection().connect(new OnApiResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Each element needs a cid; a missing one throws and stops the
                                    // remaining getOrders calls, but those already started keep
                                    // running.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsn = jsonArray.getJSONObject(i);
                                        getOrders(jsn.getString("cid"));
                                    }
                                }
                                // The refresh icon is hidden after success, parse failure, request
                                // failure and exceptions alike.
                                ivRefersh.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                ivRefersh.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            ivRefersh.setVisibility(View.GONE);
                        }
                    }, null, Url);
                } catch (final Exception e) {
                    // Hides the icon and reports the exception on the main thread, as in
                    // getOrders.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ivRefersh.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
