/*
 * Drives OrderAlertMessagingService and InAppNotification under Robolectric against the local test
 * API. The first test follows one "paid" push from the posted system notification, through its tap
 * intent, into MainActivity, which must go on to open OrderDetailActivity for that order. It then
 * pushes again while MainActivity is live and expects a coloured snackbar in its content view. The
 * second test uses InAppNotification alone: a null type shows nothing and an unknown type gives a
 * light-coloured snackbar.
 */
package com.melvabex.orderalert.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.melvabex.orderalert.ApiTestServer;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.activities.MainActivity;
import com.melvabex.orderalert.activities.OrderDetailActivity;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.utils.notifications.InAppNotification;
import com.nispok.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An order event pushed to the app: the system notification, its tap and the in-app snackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAlertMessagingServiceTest {

    @Test
    public void pushNotifiesOpensTheOrderAndShowsTheSnackbar() throws Exception {
        ApiTestServer.start();
        ApiTestServer.signIn("owner@demolen.example");

        RemoteMessage push = new RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", "paid")
                .addData("title", "ORD1002").addData("message", "Paid").addData("order_id", "5002").build();
        OrderAlertMessagingService service = Robolectric.setupService(OrderAlertMessagingService.class);
        service.onMessageReceived(push);

        // Robolectric's shadow NotificationManager records every notification posted, so one push
        // must leave exactly one.
        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The shadow PendingIntent exposes the intent it wraps, so the test can check that a tap
        // targets MainActivity and reuse that same intent to launch it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity stream = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity starts the detail screen asynchronously, so waitFor polls until a started
        // activity is queued instead of checking straight after setup.
        ApiTestServer.waitFor(() -> shadowOf(stream).peekNextStartedActivity() != null);
        Intent detail = shadowOf(stream).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the order as a Parcelable under "Order", and its number must
        // match the pushed title ORD1002.
        assertEquals("ORD1002", detail.<BaseOrder>getParcelableExtra("Order").order.number);

        // A second push arrives while MainActivity is resumed. Idling the main looper runs the UI
        // work it posted, so the snackbar is in place before the lookup.
        service.onMessageReceived(push);
        shadowOf(getMainLooper()).idle();
        Snackbar snackbar = snackbar(stream);
        assertEquals(color(R.color.notification_paid), snackbar.getColor());
        // The snackbar text is the push title and message joined by a newline.
        assertEquals("ORD1002\nPaid", snackbar.getText().toString());
    }

    @Test
    public void unknownTypeShowsLightAndNoTypeNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null type, InAppNotification attaches no snackbar at all.
        new InAppNotification(activity, activity, null).show("ORD1002", "Paid");
        shadowOf(getMainLooper()).idle();
        assertNull(snackbar(activity));

        // An unknown type such as "refunded" still shows a snackbar, in the light typography
        // colour.
        new InAppNotification(activity, activity, "refunded").show("ORD1002", "Refunded");
        shadowOf(getMainLooper()).idle();
        assertEquals(color(R.color.oa_typography_light), snackbar(activity).getColor());
    }

    /**
     * Looks only at the direct children of the activity's content frame and returns the first
     * Snackbar there, or null when none is attached.
     */
    private static Snackbar snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof Snackbar)
                return (Snackbar) content.getChildAt(i);
        return null;
    }

    /**
     * Resolves a colour resource to its ARGB int through the application context, the same form in
     * which Snackbar.getColor is compared.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}
