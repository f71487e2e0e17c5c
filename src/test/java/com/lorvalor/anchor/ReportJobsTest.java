/*
 * Drives the report screens that open from the submit menu, with each test signing in, checking in
 * and opening one screen through report(). Rows are added with addRow, which clicks the add
 * button, takes the newest child of the container and picks product and SKU by name through
 * choose; choose first waits for each spinner's list to fill. submitBeforeTheSkusLoad submits a
 * row before its SKU list is ready, expects the fill-in-all-fields refusal, then closes the row so
 * later submits start from filled rows only. Results are read from the test server: acceptedPost
 * waits for the first body it accepted on a path, and the tests compare its ids with the products
 * and SKUs of the test data.
 */
package com.lorvalor.anchor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvalor.anchor.sos.SOSReport;
import com.lorvalor.anchor.sos.SOSSubmit;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 13 to 17: sales with market intelligence, orders, short expiries, stock outs, share of shelf. */
public class ReportJobsTest extends AppTest {

    /** Signs in, checks in and opens the report behind the SubmitMenu button. */
    private <T extends Activity> T report(int button, Class<T> type) throws Exception {
        // checkIn returns the submit menu, so button must be one of its report buttons; next then
        // gives the activity that click started, as the requested type.
        checkIn(signIn()).findViewById(button).performClick();
        return next(type);
    }

    /** Adds a row through the screen's add button and picks the product and SKU by name. */
    private static View addRow(View add, LinearLayout container, String product, String sku) throws Exception {
        add.performClick();
        // The new row is taken as the container's last child, which holds only while the add
        // button appends rows at the end.
        View row = container.getChildAt(container.getChildCount() - 1);
        choose(row.findViewById(R.id.salesProduct), product);
        // choose waits for the SKU spinner to have entries, so the SKU is picked only once its
        // list has loaded for the chosen product.
        choose(row.findViewById(R.id.salesSKU), sku);
        return row;
    }

    private static void choose(final Spinner spinner, final String item) throws Exception {
        // The adapter is filled after the row appears, so the loop must not start on a missing or
        // empty list.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Every matching index is selected in turn, so if two entries share the name, the last
            // one stays selected.
            if (spinner.getAdapter().getItem(i).equals(item)) spinner.setSelection(i);
        }
        // If no entry matches the name, nothing is selected and this wait cannot succeed.
        await(() -> item.equals(spinner.getSelectedItem()));
    }

    /** Submits a row the moment it is added, before its SKU list loads: it is refused, then closed. */
    private static void submitBeforeTheSkusLoad(View add, LinearLayout container, View submit) {
        add.performClick();
        View row = container.getChildAt(container.getChildCount() - 1);
        // Only rows with a days field (the stock-out rows) get days and action filled here, so
        // those fields are not what the refusal below is about; the SKU is the field still
        // missing.
        if (row.findViewById(R.id.days) != null) {
            type(row, R.id.days, "1");
            type(row, R.id.action, "Restock");
        }
        // Earlier toasts are cleared so the assertion reads the one this submit shows.
        ShadowToast.reset();
        submit.performClick();
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS_ERROR, toast());
        // Closing the refused row keeps it out of the later submits in the same test.
        row.findViewById(R.id.close).performClick();
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    /**
     * Only the first accepted body on the path is returned, so a test posting twice to one path
     * would read the earlier post.
     */
    private JSONObject acceptedPost(String path) throws Exception {
        await(() -> server.accepted(path).size() > 0);
        return server.accepted(path).get(0);
    }

    @Test
    public void theSalesReportCarriesRowsAndMarketIntelligence() throws Exception {
        SubmitData screen = report(R.id.sales, SubmitData.class);
        // The market-intelligence dialog refuses an empty save; only a save with text sets the
        // static SubmitData.marketIntel, which the sales post then carries in userDetails.
        screen.findViewById(R.id.intelligence).performClick();
        Dialog intel = ShadowDialog.getLatestDialog();
        intel.findViewById(R.id.save).performClick();
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS_ERROR, toast());
        ((EditText) intel.findViewById(R.id.intel)).setText("Rival promo at the entrance");
        intel.findViewById(R.id.save).performClick();
        assertEquals("Rival promo at the entrance", SubmitData.marketIntel);

        View row = addRow(screen.findViewById(R.id.add), screen.findViewById(R.id.container), "Juice", "Juice 500ml");
        type(row, R.id.qty, "5");
        screen.findViewById(R.id.submit).performClick();
        JSONObject post = acceptedPost("post_data").getJSONObject("post_data");
        JSONObject sale = post.getJSONArray("sales").getJSONObject(0);
        // Juice with Juice 500ml is product 102 and SKU 1003 in the test data, the same ids the
        // short-expiry and share-of-shelf tests expect.
        assertEquals("102", sale.getString("productID"));
        assertEquals("1003", sale.getString("skuID"));
        assertEquals("5", sale.getString("qty"));
        assertEquals("Rival promo at the entrance", post.getJSONObject("userDetails").getString("marketIntelligence"));
        // After a successful post the screen empties its row container.
        await(() -> ((LinearLayout) screen.findViewById(R.id.container)).getChildCount() == 0);
    }

    @Test
    public void theSalesReportRefusesEmptyRowsAndNoCampaign() throws Exception {
        SubmitData screen = report(R.id.sales, SubmitData.class);
        // The checks come in order: no rows at all, a row without its SKU, a row without qty, and
        // no campaign.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("You can't submit an Empty Report", toast());
        submitBeforeTheSkusLoad(screen.findViewById(R.id.add), screen.findViewById(R.id.container), screen.findViewById(R.id.submit));
        addRow(screen.findViewById(R.id.add), screen.findViewById(R.id.container), "Cola", "Cola 1L");
        screen.findViewById(R.id.submit).performClick();
        // The qty refusal names the row by its SKU, as "Enter qty :" followed by "Cola 1L".
        assertEquals("Enter qty :Cola 1L", toast());
        // The qty is still empty on the next submit, so getting Select Campaign shows the campaign
        // check runs before the qty check.
        Symatech.userCRUD.deleteCampaigns();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Select Campaign", toast());
        // None of the refused submits reached the server.
        assertEquals(0, server.accepted("post_data").size());
    }

    @Test
    public void anOrderPostsTheDialogsRows() throws Exception {
        SubmitData screen = report(R.id.sales, SubmitData.class);
        screen.findViewById(R.id.makeOrder).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // The order dialog has its own add, container and submit, so the same helpers drive it as
        // they drive the sales screen.
        order.findViewById(R.id.submit).performClick();
        assertEquals("You can't submit an Empty Order", toast());
        submitBeforeTheSkusLoad(order.findViewById(R.id.add), order.findViewById(R.id.container), order.findViewById(R.id.submit));
        View row = addRow(order.findViewById(R.id.add), order.findViewById(R.id.container), "Cola", "Cola 1L");
        type(row, R.id.qty, "12");
        order.findViewById(R.id.submit).performClick();
        JSONObject post = acceptedPost("orders/add");
        // The order carries check-in id 1, the id stored when the test checked in.
        assertEquals("1", post.getString("checkin_ID"));
        JSONObject line = post.getJSONArray("post_data").getJSONObject(0);
        // Cola 1L is SKU 1002 in the test data.
        assertEquals("1002", line.getString("skuID"));
        assertEquals("12", line.getString("qty"));
        // The success toast comes only after the post is answered, hence the wait rather than a
        // direct assertion.
        await(() -> ConstantValues.SUCCESS_POSTING.equals(toast()));
    }

    @Test
    public void aShortExpiriesReportNeedsEveryField() throws Exception {
        SubmitShortExpiries screen = report(R.id.shortExpiries, SubmitShortExpiries.class);
        submitBeforeTheSkusLoad(screen.findViewById(R.id.add), screen.findViewById(R.id.container), screen.findViewById(R.id.submit));
        View row = addRow(screen.findViewById(R.id.add), screen.findViewById(R.id.container), "Juice", "Juice 500ml");
        type(row, R.id.qty, "4");
        type(row, R.id.manufacturing, "01-10-2026");
        type(row, R.id.expiry, "01-01-2027");
        type(row, R.id.batchNo, "B-17");
        screen.findViewById(R.id.submit).performClick();
        // Every field but offTake is filled and the submit is still refused, so offTake is
        // required as well.
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS_ERROR, toast());
        type(row, R.id.offTake, "9");
        screen.findViewById(R.id.submit).performClick();
        JSONObject item = acceptedPost("shortexpiry/add").getJSONArray("post_data").getJSONObject(0);
        // The short-expiry post uses product_id and sku_id, unlike the productID and skuID of the
        // sales post.
        assertEquals("102", item.getString("product_id"));
        assertEquals("1003", item.getString("sku_id"));
        assertEquals("B-17", item.getString("batch_no"));
    }

    @Test
    public void aStockOutReportSendsTheIdsOfItsOwnList() throws Exception {
        SubmitStockOutReport screen = report(R.id.stockOut, SubmitStockOutReport.class);
        submitBeforeTheSkusLoad(screen.findViewById(R.id.add), screen.findViewById(R.id.container), screen.findViewById(R.id.submit));
        View row = addRow(screen.findViewById(R.id.add), screen.findViewById(R.id.container), "Water", "Water 1L");
        type(row, R.id.days, "3");
        type(row, R.id.action, "Restock");
        screen.findViewById(R.id.submit).performClick();
        JSONObject item = acceptedPost("stockavailbility/add").getJSONArray("post_data").getJSONObject(0);
        // Water with Water 1L is product 103 and SKU 1004; the days typed go out as duration.
        assertEquals("103", item.getString("product_id"));
        assertEquals("1004", item.getString("sku_id"));
        assertEquals("3", item.getString("duration"));
    }

    @Test
    public void shareOfShelfListsFiltersAndSubmitsUnderTheShelfRule() throws Exception {
        SOSReport list = report(R.id.shareOfShelf, SOSReport.class);
        ListView items = list.findViewById(R.id.listView);
        assertEquals(2, items.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.search)).setText("jui");
        // Typing "jui" in the search field narrows the two listed items to one.
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        SOSSubmit submit = next(SOSSubmit.class);
        // The competitor rows are filled after the screen opens, so the test waits for the one
        // competitor row before typing in it.
        await(() -> SOSSubmit.competitorContainer.getChildCount() == 1);

        type(submit, R.id.selectedProduct, "3");
        ((EditText) SOSSubmit.competitorContainer.getChildAt(0).findViewById(R.id.competitor)).setText("4");
        type(submit, R.id.total, "6");
        submit.findViewById(R.id.submit).performClick();
        // The products sum to 3 + 4 = 7, which is more than a total of 6, so the submit is
        // refused; a total of 10 passes because 10 is at least 7.
        assertEquals("Total shelf size cannot be less than the sum of the products", toast());
        type(submit, R.id.total, "10");
        submit.findViewById(R.id.submit).performClick();
        JSONObject post = acceptedPost("shareofshelf/add").getJSONObject("post_data");
        assertEquals("1003", post.getJSONObject("product_data").getString("sku_id"));
        // The first competitor row goes out with competitor id 53.
        assertEquals("53", post.getJSONArray("competitors").getJSONObject(0).getString("competitor_id"));
        // The screen finishes itself once the post is accepted.
        await(submit::isFinishing);
    }

    @Test
    public void shareOfShelfStockOutRowsSkipClosedRows() throws Exception {
        SOSReport list = report(R.id.shareOfShelf, SOSReport.class);
        LinearLayout container = list.findViewById(R.id.container);
        submitBeforeTheSkusLoad(list.findViewById(R.id.add), container, list.findViewById(R.id.submit));
        // Cola is added and then closed before the submit, while Water is kept, so the post must
        // hold only Water, product 103.
        View closed = addRow(list.findViewById(R.id.add), container, "Cola", "Cola 1L");
        View row = addRow(list.findViewById(R.id.add), container, "Water", "Water 1L");
        type(row, R.id.days, "2");
        type(row, R.id.action, "Order more");
        closed.findViewById(R.id.close).performClick();
        list.findViewById(R.id.submit).performClick();
        JSONArray items = acceptedPost("stockavailbility/add").getJSONArray("post_data");
        assertEquals(1, items.length());
        assertEquals("103", items.getJSONObject(0).getString("product_id"));

        // Offline, the submit is refused with the internet error and the rows stay in the
        // container, so what was typed is not lost.
        goOffline();
        addRow(list.findViewById(R.id.add), container, "Cola", "Cola 1L");
        list.findViewById(R.id.submit).performClick();
        assertEquals(ConstantValues.ERROR_INTERNET, toast());
        assertTrue(container.getChildCount() > 0);
    }
}
