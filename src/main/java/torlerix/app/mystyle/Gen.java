/*
 * Process-wide static fields that hold shared app state; the stored customer name is set by
 * HomeFragment.
 */
package torlerix.app.mystyle;

public class Gen {
    public static boolean AskedUpdate = false;
    public static boolean IsFullView = false;
    public static String CustName = "";
}
