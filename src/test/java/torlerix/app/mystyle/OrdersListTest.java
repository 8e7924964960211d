/*
 * Tests what the orders list shows for the signed-in mobile. Each order of both customer records
 * should appear exactly once with its formatted fields. Refresh should empty the list and reload
 * it, and More and Less should show and hide the extra fields.
 */
package torlerix.app.mystyle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrdersListTest {
    /**
     * Views that More reveals and Less hides. btnLess is included because it is visible only in
     * the expanded state.
     */
    private static final int[] MORE = {R.id.tvOrderGivenBy, R.id.tvOrderGivenFor, R.id.tvMeasurement,
            R.id.tvDeadLineDate, R.id.tvNotes, R.id.tvTags, R.id.tvAmount, R.id.tvPaid, R.id.tvBalance, R.id.btnLess};

    @Before
    public void utc() {
        // Order dates are checked as text, so fixing the default zone to UTC keeps them from
        // shifting by the machine's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void everyOrderOfBothRecordsOnceAndRefreshReloads() throws Exception {
        final Activity main = App.ordersList(3);
        View shirt = App.row(main, "101");
        assertEquals("Item : Shirt\nOrder Id: 101", text(shirt, R.id.tvItem));
        assertEquals("Status : Delivered", text(shirt, R.id.tvStatus));
        assertEquals("Order Date : 01-12-2025 15:20", text(shirt, R.id.tvOrderDate));
        assertEquals("Delivery Date : 07-12-2025 07:00", text(shirt, R.id.tvDeliveryDate));
        // An order with no delivery date shows the label with nothing after it.
        assertEquals("Delivery Date : ", text(App.row(main, "102"), R.id.tvDeliveryDate));
        final View blazer = App.row(main, "201");
        assertEquals("Status : Ready", text(blazer, R.id.tvStatus));
        App.until(() -> App.width(blazer.findViewById(R.id.ivImage1)) == 64);
        // Order 201 has its first image but no second one, so the second slot keeps the 24-wide
        // placeholder.
        assertEquals(24, App.width(blazer.findViewById(R.id.ivImage2)));

        View refresh = main.findViewById(R.id.ivRefersh);
        assertEquals(View.GONE, refresh.getVisibility());
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        refresh.performClick();
        // The click clears the list at once, before the reload arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        App.until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // All three rows are found again after the reload, so refresh neither drops nor duplicates
        // orders.
        App.row(main, "101");
        App.row(main, "102");
        App.row(main, "201");
    }

    @Test
    public void moreShowsTheOtherFieldsAndLessHidesThem() throws Exception {
        View row = App.row(App.ordersList(3), "102");
        assertEquals(View.GONE, row.findViewById(R.id.tvNotes).getVisibility());
        row.findViewById(R.id.btnMore).performClick();
        for (int id : MORE) assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        assertEquals("Balance : 500", text(row, R.id.tvBalance));
        row.findViewById(R.id.btnLess).performClick();
        for (int id : MORE) assertEquals(View.GONE, row.findViewById(id).getVisibility());
        // txtmore opens the extra fields just as btnMore does.
        row.findViewById(R.id.txtmore).performClick();
        for (int id : MORE) assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
    }
}
