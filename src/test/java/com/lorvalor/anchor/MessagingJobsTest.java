/*
 * Robolectric tests for the messages screens, push-token registration, push notifications and the
 * location alarm, run against the server started by AppTest. They start activities and services
 * directly or from the Dashboard and switch the network with goOffline and goOnline. They check
 * the app's own state, such as stored tokens and locations, views and notifications, and also what
 * the server recorded through server.accepted. Replies from background work are polled with await
 * before asserting.
 */
package com.lorvalor.anchor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvalor.anchor.myfirebase.MyFirebaseInstanceIDService;
import com.lorvalor.anchor.myfirebase.MyFirebaseMessagingService;
import com.lorvalor.anchor.services.registerDevice;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 to 22: messages, push registration, push notification, location tracking. */
public class MessagingJobsTest extends AppTest {

    /**
     * Gives the Robolectric application context, which the tests use for system services and for
     * building intents.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void messagesListTheServersMessagesAndOpenOne() throws Exception {
        Dashboard dashboard = logIn("amina@example.com", "secret1");
        // With the network off when Messages opens, the screen shows the ERROR_INTERNET toast and
        // the noResults view.
        NetworkInfo online = goOffline();
        dashboard.findViewById(R.id.messaging).performClick();
        next(Messages.class);
        assertEquals(ConstantValues.ERROR_INTERNET, toast());
        assertTrue(Messages.noResults.isShown());
        goOnline(online);
        // Back online, tapping noResults retries the fetch, which fills four message rows and
        // hides noResults.
        Messages.noResults.performClick();
        await(() -> Messages.messagesContainer.getChildCount() == 4 && Messages.noResults.getVisibility() == View.GONE);
        // The first row opens ViewMessage with that message's title, content and send time.
        Messages.messagesContainer.getChildAt(0).performClick();
        ViewMessage message = next(ViewMessage.class);
        assertEquals("Target reached", ((TextView) message.findViewById(R.id.title)).getText().toString());
        assertEquals("You reached 80% of this month\u2019s visits.", ((TextView) message.findViewById(R.id.content)).getText().toString());
        assertEquals("Sent at 09:30", ((TextView) message.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void refusedMessagesShowTheNoResultsViewThatRetries() throws Exception {
        // With the access token "expired", the server refuses the fetch and noResults shows.
        // Storing the same user again with the valid token lets the retry from noResults succeed.
        Symatech.userCRUD.add("7", "Amina Otieno", "amina@example.com", "3", "1", "api-amina", "expired");
        Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
        await(() -> Messages.noResults.getVisibility() == View.VISIBLE);
        Symatech.userCRUD.add("7", "Amina Otieno", "amina@example.com", "3", "1", "api-amina", "acc-amina");
        Messages.noResults.performClick();
        await(() -> Messages.messagesContainer.getChildCount() == 4 && Messages.noResults.getVisibility() == View.GONE);
    }

    @Test
    public void theDashboardRegistersThePushTokenOnce() throws Exception {
        logIn("amina@example.com", "secret1");
        // logIn starts registerDevice and stores the Firebase token. tokenExists stays false until
        // the server has accepted that token.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(registerDevice.class.getName(), service.getComponent().getClassName());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Symatech.fcmCRUD.getToken());
        assertFalse(Symatech.fcmCRUD.tokenExists());

        // Running the service posts the token to register_device, the server records it, and the
        // token is marked as registered.
        Robolectric.buildIntentService(registerDevice.class, service).create().handleIntent();
        assertTrue(Symatech.fcmCRUD.tokenExists());
        assertEquals(token, server.accepted("register_device").get(0).getString("token"));

        // With the server stopped, a newly added token starts unmarked and the failed post leaves
        // it unmarked.
        server.stop();
        Symatech.fcmCRUD.add("next-token");
        Robolectric.buildIntentService(registerDevice.class, service).create().handleIntent();
        assertFalse(Symatech.fcmCRUD.tokenExists());
    }

    @Test
    public void aRefusedRegistrationLeavesTheTokenUnmarked() throws Exception {
        // No user is stored here, so the server accepts no registration and the token stays
        // unmarked.
        Symatech.fcmCRUD.add("device-token");
        Robolectric.buildIntentService(registerDevice.class, new Intent(app(), registerDevice.class)).create().handleIntent();
        assertFalse(Symatech.fcmCRUD.tokenExists());
        assertEquals(0, server.accepted("register_device").size());
    }

    @Test
    public void aTokenRefreshStoresAndRegistersTheToken() throws Exception {
        // A token refresh replaces the stored token with the current FirebaseInstanceId token and
        // starts registerDevice.
        Symatech.fcmCRUD.add("old-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Symatech.fcmCRUD.getToken());
        assertEquals(registerDevice.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensMessages() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push with a title but no body posts no notification.
        Intent push = new Intent(app(), MyFirebaseMessagingService.class).putExtra("title", "Visit plan");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Once a body is added, one notification shows that text, and tapping it opens Messages.
        push.putExtra("body", "Three outlets today");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Three outlets today", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Messages.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // A third push leaves at least two notifications. Sending both tap intents fails the test
        // if either was cancelled.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 3);
        notifications = shadowOf(manager).getAllNotifications();
        notifications.get(0).contentIntent.send();
        notifications.get(1).contentIntent.send();
    }

    @Test
    public void theAlarmKeepsAndPostsTheLastLocation() throws Exception {
        // logIn schedules the repeating alarm every half hour.
        logIn("amina@example.com", "secret1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());

        // There is no fix yet, so firing the alarm stores nothing and the last latitude is not
        // "-1.3".
        NetworkInfo online = goOffline();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Symatech.userCRUD.getLastLocation("lat"));

        // Still offline, the alarm stores the GPS fix, with its latitude written by
        // Double.toString as "-1.3", and posts nothing.
        setLocation(-1.3, 36.8);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> "-1.3".equals(Symatech.userCRUD.getLastLocation("lat")));

        // Back online, the next alarm posts the stored locations. The first Location entry the
        // server records is the newest fix, -1.29, with the stored user's id.
        goOnline(online);
        setLocation(-1.29, 36.82);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> server.accepted("locations/add").size() == 1);
        JSONObject location = server.accepted("locations/add").get(0).getJSONObject("post_data").getJSONArray("Location").getJSONObject(0);
        assertEquals("-1.29", location.getString("lat"));
        assertEquals("7", location.getString("userID"));
    }
}
