/*
 * Callbacks that ApiConnection posts to the main thread, one per connect call.
 */
package torlerix.app.mystyle.api;

import org.json.JSONObject;

public interface OnApiResponseListener {
    void onSuccess(JSONObject jsonObject);

    void onFailed(String message);
}
