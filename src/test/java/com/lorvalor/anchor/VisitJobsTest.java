/*
 * Walks the visit flow from the dashboard: the calendar screen, check-in, the report buttons of
 * the submit menu, check-out from a report's complete menu item, and adding an outlet. Each test
 * checks the screen started next, the toast shown, and what the test server accepted or what
 * Symatech.calendarCRUD holds. To reach the failure paths, tests change that store directly, stop
 * the server or go offline. The calendar screen's views are read through CalendarView's static
 * fields once next has returned the screen.
 */
package com.lorvalor.anchor;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvalor.anchor.asynctasks.getCalendar;
import com.lorvalor.anchor.asynctasks.getCalendarDashboard;
import com.lorvalor.anchor.asynctasks.getCalendars;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.sos.SOSReport;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 12, 18 and 23: calendar, check in, submit menu, check out, add outlet. */
public class VisitJobsTest extends AppTest {

    @Test
    public void theCalendarListsTheTappedWeekdaysEntries() throws Exception {
        Dashboard dashboard = signIn();
        dashboard.findViewById(R.id.calendar).performClick();
        CalendarView calendar = next(CalendarView.class);
        // The tapped day is whatever cell lies at the middle of the calendar view, and the test
        // data has six entries for it.
        tapMiddleDay();
        assertEquals(View.VISIBLE, CalendarView.eventsScrollView.getVisibility());
        assertEquals(6, CalendarView.eventsLayout.getChildCount());
        assertEquals("Sarit Mart", ((TextView) CalendarView.eventsLayout.getChildAt(0).findViewById(R.id.route)).getText().toString());
        assertEquals("Nairobi - Westlands", ((TextView) CalendarView.eventsLayout.getChildAt(0).findViewById(R.id.region)).getText().toString());

        // With the store emptied, the same tap shows the no-events view and hides the list.
        Symatech.calendarCRUD.deleteAllCal();
        tapMiddleDay();
        assertEquals(View.VISIBLE, CalendarView.noEvents.getVisibility());
        assertEquals(View.GONE, CalendarView.eventsScrollView.getVisibility());

        // Scrolling right moves one month on, and the action bar title follows as month name and
        // year in the default locale, formatted MMMM - yyyy.
        CalendarView.calendarView.scrollRight();
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("MMMM - yyyy", Locale.getDefault()).format(month.getTime()),
                calendar.getSupportActionBar().getTitle().toString());
    }

    /**
     * Sends a down event and an up event 50 ms later at the same centre point, which the view
     * takes as a tap on the cell there.
     */
    private static void tapMiddleDay() {
        View view = CalendarView.calendarView;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void offlineTheCalendarOpensFromStoredEntriesOnly() throws Exception {
        Dashboard dashboard = signIn();
        goOffline();
        dashboard.findViewById(R.id.calendar).performClick();
        // Offline, with no stored entries, the calendar refuses to open and asks for a sync.
        assertEquals("Kindly sync to get the latest entries", toast());
        // One stored entry is enough for the offline click to open the screen.
        Symatech.calendarCRUD.addCalEntries("Mon", "Nairobi", "Westlands", "Sarit Mart");
        dashboard.findViewById(R.id.calendar).performClick();
        next(CalendarView.class);
    }

    @Test
    public void aFailedCalendarSyncKeepsTheStoredCalendar() throws Exception {
        Dashboard dashboard = signIn();
        dashboard.findViewById(R.id.calendar).performClick();
        next(CalendarView.class);
        // The counts are taken while the server still answers, so the checks below can show that
        // failed syncs leave the stored entries as they were.
        int today = Symatech.calendarCRUD.calendarCount(), all = Symatech.calendarCRUD.allCalCount();
        server.stop();
        String error = "An error occured retrieving the calendar entries. Contact Administrator";
        dashboard.findViewById(R.id.calendar).performClick();
        // Each of the three calendar tasks shows the same error once its progress dialog closes.
        await(() -> !getCalendars.pd.isShowing());
        assertEquals(error, toast());
        dashboard.findViewById(R.id.checkin).performClick();
        await(() -> !getCalendarDashboard.pd.isShowing());
        assertEquals(error, toast());
        // getCalendar is run directly, since neither button clicked above is the one that starts
        // it.
        new getCalendar(dashboard).execute();
        await(() -> !getCalendar.pd.isShowing());
        assertEquals(today, Symatech.calendarCRUD.calendarCount());
        assertEquals(all, Symatech.calendarCRUD.allCalCount());
    }

    @Test
    public void checkingInKeepsTheIdAndOpensTheSubmitMenu() throws Exception {
        SubmitMenu menu = checkIn(signIn());
        // The check-in id from the server is stored, and the post sends outlet 503, campaign 11
        // and the test latitude -1.26.
        assertEquals("1", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));
        JSONObject post = server.accepted("check_in").get(0);
        assertEquals("503", post.getString("outlet_id"));
        assertEquals("11", post.getString("campaign_id"));
        assertEquals("-1.26", post.getString("latitude"));

        menu.findViewById(R.id.sales).performClick();
        next(SubmitData.class);
        menu.findViewById(R.id.shortExpiries).performClick();
        next(SubmitShortExpiries.class);
        menu.findViewById(R.id.stockOut).performClick();
        next(SubmitStockOutReport.class);
        menu.findViewById(R.id.shareOfShelf).performClick();
        next(SOSReport.class);
    }

    @Test
    public void checkInNeedsALocationAndAConnection() throws Exception {
        Dashboard dashboard = signIn();
        dashboard.findViewById(R.id.checkin).performClick();
        CheckIn checkIn = next(CheckIn.class);
        // Submitting before any location fix is refused with the retrieving-location toast.
        checkIn.findViewById(R.id.submit).performClick();
        assertEquals(ConstantValues.RETRIEVING_LOCATION, toast());

        goOffline();
        dashboard.findViewById(R.id.checkin).performClick();
        // Offline, the check-in screen still opens; after calendarCRUD.delete() the same click is
        // refused with the internet error.
        next(CheckIn.class);
        Symatech.calendarCRUD.delete();
        dashboard.findViewById(R.id.checkin).performClick();
        assertEquals(ConstantValues.ERROR_INTERNET, toast());
        // No check-in reached the server in either case.
        assertEquals(0, server.accepted("check_in").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkingOutCountsTheVisit() throws Exception {
        SubmitMenu menu = checkIn(signIn());
        menu.findViewById(R.id.sales).performClick();
        SubmitData report = next(SubmitData.class);
        // The complete menu item checks out and returns to the dashboard, which then counts 1
        // outlet visited and 2 still to visit.
        shadowOf(report).clickMenuItem(R.id.complete);
        next(Dashboard.class);
        assertEquals(0, Symatech.calendarCRUD.checkInCount());
        await(() -> "1".equals(Dashboard.visited.getText().toString()));
        assertEquals("2", Dashboard.tobevisited.getText().toString());
        // Nothing else is started after the dashboard.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back on the reports, a second check-out finds no check-in: its dialog closes with an error.
        int[] buttons = {R.id.sales, R.id.shortExpiries, R.id.stockOut, R.id.shareOfShelf};
        // The two arrays pair by index, so their orders must match.
        Class<?>[] screens = {SubmitData.class, SubmitShortExpiries.class, SubmitStockOutReport.class, SOSReport.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // The raw cast from Class<?> is the unchecked step the method's annotation covers.
            shadowOf(next((Class<? extends Activity>) screens[i])).clickMenuItem(R.id.complete);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ConstantValues.ERROR_POSTING, toast());
        }
    }

    @Test
    public void anUnknownCheckInIsRefusedAtCheckOut() throws Exception {
        SubmitMenu menu = checkIn(signIn());
        Symatech.calendarCRUD.deleteCheckin();
        // The stored id is replaced with 99, which the server does not know.
        Symatech.calendarCRUD.addCheckIn("99");
        menu.findViewById(R.id.shortExpiries).performClick();
        SubmitShortExpiries report = next(SubmitShortExpiries.class);
        shadowOf(report).clickMenuItem(R.id.complete);
        // The refusal comes from the server's reply, and the stored id is left at 99.
        await(() -> "Unknown or closed check-in".equals(toast()));
        assertEquals("99", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));
        assertEquals(0, server.accepted("check_out").size());
    }

    @Test
    public void addingAnOutletPostsItsNameRegionAndRoute() throws Exception {
        Dashboard dashboard = signIn();
        dashboard.findViewById(R.id.addOutlet).performClick();
        AddOutlet add = next(AddOutlet.class);
        type(add, R.id.outletName, "Green Grocer");
        type(add, R.id.region, "Nairobi");
        add.findViewById(R.id.submit).performClick();
        // Name and region alone are refused; the route is required too.
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS_ERROR, toast());

        type(add, R.id.route, "Kilimani");
        add.findViewById(R.id.submit).performClick();
        await(() -> toast().equals("Outlet Green Grocer added"));
        JSONObject post = server.accepted("outlets/add").get(0);
        assertEquals("Kilimani", post.getString("route"));
        // The outlet is posted under campaign 11, the same campaign the check-in uses.
        assertEquals("11", post.getString("campaign_id"));
    }
}
