/*
 * Robolectric tests that drive login, password recovery, campaign choice and sync, status, the
 * drawer screens and logout through the real activities, against the server started by AppTest.
 * Most tests begin with logIn or signIn, which leave a Dashboard waiting at the campaign dialog or
 * with its data synced. Each test then checks toasts, the static Dashboard views, or stored rows
 * through the Symatech CRUD helpers. Results produced by background tasks are polled with await,
 * so an assertion on them holds only after the reply has been handled on the main looper.
 */
package com.lorvalor.anchor;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvalor.anchor.asynctasks.getStatus;
import com.lorvalor.anchor.database.DbFunctions;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 9: log in, password recovery, dashboard, campaigns, sync, status, about, account, log out. */
public class AccountJobsTest extends AppTest {

    @Test
    public void logInStoresTheUserAndOpensDashboard() throws Exception {
        // The stored user and the Dashboard labels come from the server's login reply for this
        // account. No campaign is chosen, so the app is still at the campaign dialog.
        Dashboard dashboard = logIn("amina@example.com", "secret1");
        assertEquals("Amina Otieno", Symatech.userCRUD.get(SqlDatabaseHelper.USER_NAME));
        assertEquals("acc-amina", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN));
        assertEquals("Merchandiser", Dashboard.userType.getText().toString());
        assertEquals("Amina Otieno", Dashboard.sideName.getText().toString());
    }

    @Test
    public void logInRefusesEmptyFieldsOfflineAndWrongCredentials() throws Exception {
        // With only the email typed, the form check refuses at once, so this toast can be asserted
        // straight away.
        launch();
        Login login = next(Login.class);
        type(login, R.id.email, "amina@example.com");
        login.findViewById(R.id.login).performClick();
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS_ERROR, toast());

        // The wrong password reaches the server, so the refusal arrives from a background request
        // and must be polled.
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        await(() -> ConstantValues.LOGIN_ERROR.equals(toast()));
        // A failed login stores no user.
        assertFalse(Symatech.userCRUD.userExists());

        // The wrong password is still in the field, so this refusal comes from the connectivity
        // check and not from the form check.
        goOffline();
        login.findViewById(R.id.login).performClick();
        assertEquals(ConstantValues.ERROR_INTERNET, toast());
    }

    @Test
    public void forgotPasswordToastsTheServersAnswer() throws Exception {
        // Each toast is the server's own message for that address, polled until the request
        // returns.
        launch();
        Login login = next(Login.class);
        login.findViewById(R.id.forgotPassword).performClick();
        ForgotPassword forgot = next(ForgotPassword.class);
        type(forgot, R.id.email, "amina@example.com");
        forgot.findViewById(R.id.recover).performClick();
        await(() -> toast().equals("Password reset instructions were sent to amina@example.com"));

        type(forgot, R.id.email, "nobody@example.com");
        forgot.findViewById(R.id.recover).performClick();
        await(() -> toast().equals("No account uses that email"));

        // goBack leads back to the Login screen.
        forgot.findViewById(R.id.goBack).performClick();
        next(Login.class);
    }

    @Test
    public void anUpgradedInstallGetsTheTablesItLacks() throws Exception {
        // The previous version's database, still without the calendar table.
        Symatech.database.execSQL("DROP TABLE " + SqlDatabaseHelper.TBL_CALENDAR);
        // Setting the stored version one below DB_VER makes the reopened helper run its upgrade
        // path. Closing the helper and clearing sInstance forces a new helper instead of the
        // cached one.
        Symatech.database.setVersion(SqlDatabaseHelper.DB_VER - 1);
        SqlDatabaseHelper.sInstance.close();
        SqlDatabaseHelper.sInstance = null;
        Symatech.database = DbFunctions.getInstance(RuntimeEnvironment.getApplication()).open();
        // signIn waits on calendarCount, so it fails unless the upgrade created the missing
        // calendar table.
        signIn();
    }

    @Test
    public void choosingACampaignSyncsProductsCalendarAndStatus() throws Exception {
        signIn();
        assertEquals("Summer Push", Dashboard.campaign.getText().toString());
        assertEquals("Summer Push", Symatech.userCRUD.getUser("campaign"));
        // assertArrayEquals also checks order, so the products and SKUs must come back in the
        // order the server sent them.
        assertArrayEquals(new String[]{"Cola", "Juice"}, Symatech.productCRUD.getProducts());
        assertArrayEquals(new String[]{"Cola 300ml", "Cola 1L"}, Symatech.skuCRUD.getSKUs("101"));
        assertArrayEquals(new String[]{"Juice"}, Symatech.shortExpiriesCRUD.getProducts());
        assertEquals("103", Symatech.stockAvailabilityCRUD.getProductID("Water"));
        // The three calendar entries start with none visited, which the Dashboard shows as 0
        // visited and 3 still to visit.
        assertEquals(3, Symatech.calendarCRUD.calendarCount());
        assertEquals("0", Dashboard.visited.getText().toString());
        assertEquals("3", Dashboard.tobevisited.getText().toString());
    }

    @Test
    public void thePlaceholderIsNoCampaign() throws Exception {
        logIn("amina@example.com", "secret1");
        // The spinner starts on the SELECT_CAMPAIGN placeholder. Proceeding with it shows that
        // text as a toast and leaves the dialog open, and the stored campaign count stays at 2.
        Spinner campaigns = ShadowDialog.getLatestDialog().findViewById(R.id.campaignSpinner);
        assertEquals(ConstantValues.SELECT_CAMPAIGN, campaigns.getSelectedItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        assertEquals(ConstantValues.SELECT_CAMPAIGN, toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Symatech.userCRUD.campaignCount());
    }

    @Test
    public void syncFromTheDrawerRefreshesProductsAndCalendar() throws Exception {
        Dashboard dashboard = signIn();
        // Both tables are cleared first, so the await below can pass only if the drawer's sync
        // fills them again.
        Symatech.productCRUD.delete();
        Symatech.calendarCRUD.delete();
        ((android.support.design.widget.NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.sync, 0);
        // The sync ends with getStatus, whose dialog closes last; a task left running would reply into the next test.
        await(() -> Symatech.calendarCRUD.calendarCount() == 3 && Symatech.productCRUD.getProducts().length == 2
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theStatusCardStaysHiddenForAGeneralTrader() throws Exception {
        // For a General Trader the card is forced visible first, so getStatus must hide it again
        // for the test to pass.
        Dashboard dashboard = logIn("brian@example.com", "secret2");
        assertEquals("General Trader", Dashboard.userType.getText().toString());
        Dashboard.cardViewTop.setVisibility(View.VISIBLE);
        new getStatus(dashboard, 1).execute();
        await(() -> Dashboard.cardViewTop.getVisibility() == View.GONE);
    }

    @Test
    public void aboutAccountAndLogOut() throws Exception {
        Dashboard dashboard = signIn();
        android.support.design.widget.NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The drawer's about entry opens About, which shows the app name and phone from
        // ConstantValues.
        nav.getMenu().performIdentifierAction(R.id.about, 0);
        About about = next(About.class);
        assertEquals(ConstantValues.APP_NAME, ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals(ConstantValues.ABOUT_PHONE, ((TextView) about.findViewById(R.id.phone)).getText().toString());

        // Tapping the campaign label opens Account, which shows the stored email, user type and
        // campaign.
        Dashboard.campaign.performClick();
        Account account = next(Account.class);
        assertEquals("amina@example.com", ((TextView) account.findViewById(R.id.email)).getText().toString());
        assertEquals("Merchandiser", ((TextView) account.findViewById(R.id.userType)).getText().toString());
        assertEquals("Summer Push", ((TextView) account.findViewById(R.id.campaign)).getText().toString());

        // Logging out returns to Login and removes the stored user.
        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        next(Login.class);
        assertFalse(Symatech.userCRUD.userExists());
    }
}
