/*
 * Holds the fixed server addresses used for the app's requests and downloads. Each endpoint is a
 * separate script under one shared path. IMAGE_URL ends with a slash, so a file name appended to
 * it forms a full path.
 */
package torlerix.app.mystyle.api;

public class ApiConfig {
    public static final String BASE_URL = "https://backend.example/allprojects/app/api.php";
    public static final String SMS_URL = "https://backend.example/allprojects/app/otp.php";
    public static final String DELETE_IMAGE_URL = "https://backend.example/allprojects/app/api_del_image.php";
    public static final String FEEDBACK_URL = "https://backend.example/allprojects/app/api_feedback.php";
    public static final String ORDER_URL = "https://backend.example/allprojects/app/api_get_orders.php";

    public static final String IMAGE_URL = "https://backend.example/allprojects/app/images/";

    public static final String APK_URL = "https://backend.example/allprojects/app/apks/app-debug.apk";

}
