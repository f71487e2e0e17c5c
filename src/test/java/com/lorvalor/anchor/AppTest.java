package com.lorvalor.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvalor.anchor.database.SqlDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server and a fresh app database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false);
        server = new StandInServer(Integer.getInteger("standin.port"));
    }

    @After
    public void stopServer() {
        server.stop();
        SqlDatabaseHelper.sInstance.close();
        SqlDatabaseHelper.sInstance = null;
    }

    /** Runs the main looper until the condition holds, while background tasks and HTTP calls finish. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Waits for the app to start an activity of the given class and creates it from that intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Class<T> type) throws Exception {
        final Intent[] intent = new Intent[1];
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName()))) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            intent[0] = started;
            return started != null;
        });
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Opens the manifest's launcher activity, as the host does. */
    protected static Dashboard launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Dashboard.class, intent).setup().get();
    }

    /**
     * From the launcher, logs in through the Login screen and returns the Dashboard it opens, once
     * that has fetched the campaigns and shows their dialog.
     */
    protected static Dashboard logIn(String email, String password) throws Exception {
        launch();
        Login login = next(Login.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        Dashboard dashboard = next(Dashboard.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return dashboard;
    }

    /** Logs in as the merchandiser, chooses the Summer Push campaign, and waits for the sync. */
    protected static Dashboard signIn() throws Exception {
        Dashboard dashboard = logIn("amina@example.com", "secret1");
        Spinner campaigns = ShadowDialog.getLatestDialog().findViewById(R.id.campaignSpinner);
        campaigns.setSelection(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        await(() -> Symatech.calendarCRUD.calendarCount() > 0 && Dashboard.cardViewTop.isShown());
        return dashboard;
    }

    /** Checks in at the first outlet of today's calendar from the Dashboard's card; returns SubmitMenu. */
    protected static SubmitMenu checkIn(Dashboard dashboard) throws Exception {
        setLocation(-1.26, 36.8);
        dashboard.findViewById(R.id.checkin).performClick();
        CheckIn checkIn = next(CheckIn.class);
        checkIn.findViewById(R.id.submit).performClick();
        return next(SubmitMenu.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Drops the connection and hands back the network it replaced, for goOnline. */
    protected static NetworkInfo goOffline() {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return online;
    }

    protected static void goOnline(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        assertNotNull("no toast", text);
        return text;
    }
}
