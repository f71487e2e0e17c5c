/*
 * Reads and writes three tables through the shared `Symatech.database` handle: a calendar of
 * outlets, routes and regions per day, a check-in table, and an all-calendar table. Each counting
 * method runs a query and returns the cursor's row count. The array-returning methods first call
 * the matching count method to size their array, then run the same query again to fill it, so each
 * pair of queries must stay identical. `getAllCalEntries` also rebuilds a `LinearLayout` and
 * toggles the static views on `CalendarView`, so those views must exist before it is called.
 */
package com.lorvalor.anchor.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalor.anchor.CalendarView;
import com.lorvalor.anchor.R;
import com.lorvalor.anchor.Symatech;

public class CalendarCRUD {
    public static int rows_;
    public static Cursor nuRows_;
    /**
     * Holds the result of whichever count method ran last; each count call overwrites it.
     */
    int rows = 0;
    public Activity activity;
    /**
     * Shared by `get`, `getGroup`, `getwithParams` and `getAllCalEntries`, which each assign it
     * and close it after a completed scan.
     */
    Cursor cursor;
    /**
     * Shared by every count method, which reassigns it on each call.
     */
    Cursor numRows;

    /**
     * @param activity Relevant activity reference
     */
    public CalendarCRUD(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaves `activity` null; none of the methods below read it.
     */
    public CalendarCRUD() {
    }

    /**
     * Expects at least seven values in the order day, outlet id, outlet name, route id, region id,
     * region name; fewer throws `ArrayIndexOutOfBoundsException` before any insert.
     */
    public void add(String... params) {
        ContentValues builder = new ContentValues();
        builder.put(SqlDatabaseHelper.DAY, params[0]);
        builder.put(SqlDatabaseHelper.CAL_OUTLET_ID, params[1]);
        builder.put(SqlDatabaseHelper.CAL_OUTLET_NAME, params[2]);
        builder.put(SqlDatabaseHelper.CAL_ROUTE_ID, params[3]);
        builder.put(SqlDatabaseHelper.CAL_ROUTE_NAME, params[4]);
        builder.put(SqlDatabaseHelper.CAL_REGION_ID, params[5]);
        builder.put(SqlDatabaseHelper.CAL_REGION_NAME, params[6]);
        try {
            // A failed insert is not reported to the caller.
            Symatech.database.insert(SqlDatabaseHelper.TBL_CALENDAR, null, builder);
        } catch (SQLException sqlx) {

        }
    }

    public String[] get(String column_name) {
        // Sized from the unfiltered row count, which matches the unfiltered query below. For
        // example, 3 rows give an array of 3 filled at indexes 0 to 2. An empty table gives a
        // zero-length array and the loop never runs.
        String result[] = new String[calendarCount()];
        try {
            // `column_name` is pasted into the SQL text, so it must be a real column name of the
            // calendar table.
            cursor = Symatech.database.rawQuery("SELECT " + column_name + " FROM " + SqlDatabaseHelper.TBL_CALENDAR, null);
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    // A NULL column value makes `toString` throw. The catch then returns the array
                    // with the unfilled slots left null.
                    result[i] = cursor.getString(0).toString().trim();
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public String[] getGroup(String column_name) {
        // Sized by `calendarCountGroup` on the same column, so the length is the number of
        // distinct values. For example, days Mon, Mon, Tue give 2.
        String result[] = new String[calendarCountGroup(column_name)];
        try {
            cursor = Symatech.database.rawQuery("SELECT " + column_name + " FROM " + SqlDatabaseHelper.TBL_CALENDAR + " GROUP BY " + column_name.trim(), null);
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    result[i] = cursor.getString(0).toString().trim();
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } catch (Exception ex) {
            Log.i("SQL_ERROR", ex.getMessage());
            ex.printStackTrace();
            // Unlike `get`, any failure here yields null rather than a partly filled array.
            return null;
        }
    }

    /**
     * Returns the trimmed first matching value, or null if no row matches or the query fails.
     */
    public String getID(String column_name_to_get, String column_name, String value) {
        Cursor cursor = null;
        try {
            cursor = Symatech.database.rawQuery("SELECT " + column_name_to_get + " FROM " + SqlDatabaseHelper.TBL_CALENDAR + " WHERE " + column_name + " =?", new String[]{value.trim()});
            if (cursor.moveToFirst()) {
                return cursor.getString(0).toString().trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on the early return inside the loop too, so the cursor is closed on every path.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public void delete() {
        try {
            // A null where-clause removes every row of the calendar table.
            Symatech.database.delete(SqlDatabaseHelper.TBL_CALENDAR, null, null);
        } catch (SQLException sqlx) {

        }
    }

    /**
     * Get total number of rows in Calendar Table
     *
     * @return Integer of rows
     */
    public int calendarCount() {
        numRows = null;
        try {
            // The row count comes from `getCount`, so the result of `moveToFirst` below does not
            // affect the returned number.
            numRows = Symatech.database.rawQuery(
                    "SELECT * FROM " + SqlDatabaseHelper.TBL_CALENDAR, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }

    /**
     * Get number of distinct groups of the given column in Calendar Table
     *
     * @return Integer of rows
     */
    public int calendarCountGroup(String column_name) {
        numRows = null;
        try {
            // `SELECT *` with `GROUP BY` yields one row per distinct value of the column, and
            // SQLite puts all NULLs in a single group. The row count is therefore the number of
            // groups.
            numRows = Symatech.database.rawQuery(
                    "SELECT * FROM " + SqlDatabaseHelper.TBL_CALENDAR + " GROUP BY " + column_name.trim(), null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }


    /**
     * Get total number of rows in CheckIn Table
     *
     * @return Integer of rows
     */
    public int checkInCount() {
        numRows = null;
        try {
            // Counts the check-in table using the same query-then-`getCount` pattern as
            // `calendarCount`.
            numRows = Symatech.database.rawQuery(
                    "SELECT * FROM " + SqlDatabaseHelper.TBL_CHECK_IN, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }

    /**
     * Get row values given the rows and columns
     *
     * @param column_name_to_get Name of column to get values from
     * @param column_name        Name of where value to check
     * @param value              Where value
     * @return String[] Instance of Strings result
     */
    public String[] getwithParams(String column_name_to_get, String column_name, String value) {
        // Sized by `countWithParams` with the same three arguments, which runs the identical
        // filtered and grouped query, so the array length matches the rows read below.
        String result[] = new String[countWithParams(column_name_to_get, column_name, value)];
        try {
            // Only `value` is bound as an argument; both column names are concatenated into the
            // SQL. For example, filtering `day` = "Mon" and reading a route column with values R1,
            // R1, R2 yields {"R1", "R2"}.
            cursor = Symatech.database.rawQuery("SELECT " + column_name_to_get + " FROM " + SqlDatabaseHelper.TBL_CALENDAR + " WHERE " + column_name + " =? GROUP BY " + column_name_to_get, new String[]{value.trim()});
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    result[i] = cursor.getString(0).toString().trim();
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            Log.i("SQL_ERROR", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get count given the rows and columns
     *
     * @param column_name_to_get Name of column to get values from
     * @param column_name        Name of value to count
     * @param value              Where value
     * @return Integer
     */
    public int countWithParams(String column_name_to_get, String column_name, String value) {
        numRows = null;
        try {
            // Must stay textually identical to the query in `getwithParams`, or the array it sizes
            // will be too short or too long.
            numRows = Symatech.database.rawQuery("SELECT " + column_name_to_get + " FROM "
                    + SqlDatabaseHelper.TBL_CALENDAR + " WHERE " + column_name + " =?"
                    + " GROUP BY " + column_name_to_get, new String[]{value.trim()});
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }

    /**
     * Add check-in userID
     *
     * @param userID CheckIn userID
     */
    public void addCheckIn(String userID) {
        ContentValues builder = new ContentValues();
        builder.put(SqlDatabaseHelper.CHECK_IN_ID, userID);
        try {
            // As with `add`, a failed insert leaves no trace for the caller.
            Symatech.database.insert(SqlDatabaseHelper.TBL_CHECK_IN, null, builder);
        } catch (SQLException sqlx) {

        }
    }

    /**
     * Get checkInUserId
     *
     * @param column_name
     * @return Return userId
     */
    public String getCheckIn(String column_name) {
        Cursor cursor = null;
        try {
            // Reads the whole check-in table but returns only the first row's trimmed value, or
            // null if the table is empty or the query fails.
            cursor = Symatech.database.rawQuery("SELECT " + column_name + " FROM " + SqlDatabaseHelper.TBL_CHECK_IN, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0).toString().trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Delete all check-in entries
     */
    public void deleteCheckin() {
        try {
            // Clears every check-in row.
            Symatech.database.delete(SqlDatabaseHelper.TBL_CHECK_IN, null, null);
        } catch (SQLException sqlx) {
        }
    }

    /**
     * AllCalendar CRUD
     */

    /**
     * ADD CALENDAR ENTRIES
     *
     * @param calValues Relevant Calendar values
     */
    public void addCalEntries(String... calValues) {
        // The value order here is day, region, route, outlet, which differs from the order used by
        // `add`.
        ContentValues builder = new ContentValues();
        builder.put(SqlDatabaseHelper.CAL_ALL_DAY, calValues[0]);
        builder.put(SqlDatabaseHelper.CAL_ALL_REGION, calValues[1]);
        builder.put(SqlDatabaseHelper.CAL_ALL_ROUTE, calValues[2]);
        builder.put(SqlDatabaseHelper.CAL_ALL_OUTLET, calValues[3]);

        try {
            Symatech.database.insert(SqlDatabaseHelper.TBL_CALENDAR_ALL, null, builder);
        } catch (SQLException sqlException) {
        }
    }

    /**
     * Fill the layout with the calendar entries of the given day
     *
     * @param day Day to show entries for
     */
    public void getAllCalEntries(String day, LinearLayout __eventLinearLayout,
                                 LayoutInflater __mInflater,
                                 AppCompatActivity __activity ) {
        // Cleared first so that switching days does not stack entries from earlier calls.
        __eventLinearLayout.removeAllViews();
        //Check for events exists
        if (allCalCount_(day) > 0) {
            // Visibility is decided by a separate count query that runs before the list query
            // below.
            CalendarView.noEvents.setVisibility(View.GONE);
            CalendarView.eventsScrollView.setVisibility(View.VISIBLE);
        } else {
            CalendarView.noEvents.setVisibility(View.VISIBLE);
            CalendarView.eventsScrollView.setVisibility(View.GONE);
        }

        //Prepare all Calendar Entries
        try {
            // Columns come back in the order day (0), outlet (1), route (2), region (3); the index
            // reads below depend on this order.
            cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.CAL_ALL_DAY + " ," + SqlDatabaseHelper.CAL_ALL_OUTLET + " , " + SqlDatabaseHelper.CAL_ALL_ROUTE + " , " + SqlDatabaseHelper.CAL_ALL_REGION + " FROM " + SqlDatabaseHelper.TBL_CALENDAR_ALL + " WHERE " + SqlDatabaseHelper.CAL_ALL_DAY + " =?", new String[]{day.trim()});
            if (cursor.moveToFirst()) {
                do {
                    // With a null parent, the layout attributes declared on the layout's root
                    // element are not applied.
                    View __view = __mInflater.inflate(R.layout.diary_entry_layout, null);
                    //Setup
                    TextView get_reg = (TextView) __view.findViewById(R.id.region);
                    TextView get_route = (TextView) __view.findViewById(R.id.route);

                    // Shows "region - route" in the region field and the outlet in the route
                    // field. For example, region North, route R5, outlet Shop A display as "North
                    // - R5" and "Shop A".
                    get_reg.setText(cursor.getString(3).toString() + " - " + cursor.getString(2).toString());
                    get_route.setText(cursor.getString(1).toString());
                    //Add view
                    __eventLinearLayout.addView(__view);
                    // Adds a 10-pixel spacer after every entry, including the last one.
                    final View __v = new View(__activity);
                    //Add spacer view
                    __v.setMinimumHeight(10);
                    __eventLinearLayout.addView(__v);

                    Log.d("JSON_ENTRIES_DB", cursor.getString(3).toString() + " - " + cursor.getString(2).toString() + " - " + cursor.getString(1).toString());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("JSON_ENTRIES_DB", ex.getMessage());
        }

    }

    /**
     * Delete All Calendar entries
     */
    public void deleteAllCal() {
        try {
            // Clears every row of the all-calendar table.
            Symatech.database.delete(SqlDatabaseHelper.TBL_CALENDAR_ALL, null, null);
        } catch (SQLException sqlx) {
        }
    }

    public int allCalCount() {
        numRows = null;
        try {
            // Counts rows for all days together, with no filter.
            numRows = Symatech.database.rawQuery(
                    "SELECT * FROM " + SqlDatabaseHelper.TBL_CALENDAR_ALL, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }

    /**
     * Get total calendar for single day
     *
     * @param __day Day in current month
     * @return Integer of all entries
     */
    public int allCalCount_(String __day) {
        numRows = null;
        try {
            // Only the argument is trimmed; stored day values must equal the trimmed text exactly
            // to be counted. `getAllCalEntries` relies on this count to choose between the
            // empty-state view and the list.
            numRows = Symatech.database.rawQuery(
                    "SELECT * FROM " + SqlDatabaseHelper.TBL_CALENDAR_ALL + " WHERE " + SqlDatabaseHelper.CAL_ALL_DAY + " =?", new String[]{__day.trim()});
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0) {
                numRows.close();
                return 0;
            }
            numRows.close();
            return rows;
        } catch (SQLException e) {
            Log.i("SQL_ERROR", e.getMessage());
            return 0;

        }
    }
}
