/*
 * Feeds push broadcasts straight to JpushReceiver.onReceive, using the push library's action and
 * extra names, then idles the main Looper and checks the visible effect: a saved registration id,
 * a notification, a toast, speech or a started screen. Whether startMain ran decides between the
 * background path and the foreground path for messages.
 */
package com.torrito.wsapp.lyhht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torrito.wsapp.lyhht.ui.MainUI;
import com.torrito.wsapp.lyhht.ui.NotifycationApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class JpushReceiverTest extends AppTestCase {

    private static final String ORDER = "{\"title\":\"新订单\",\"alert\":\"您有一个新订单\"}";

    private static void push(String action, String key, String value) {
        // "MESSAGE_RECEIVED" becomes the action cn.jpush.android.intent.MESSAGE_RECEIVED, carrying
        // one string extra.
        Intent intent = new Intent("cn.jpush.android.intent." + action).putExtra(key, value);
        new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // Runs whatever the receiver posted to the main thread, so the assertions see its effects.
        idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void registrationIdIsSavedForThePage() {
        push("REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-9");
        // The id is pushed before MainUI exists, so the page can only get it from what the
        // receiver stored.
        startMain();
        assertEquals("reg-9", call(home, "getJPushAliasID").getString("result"));
    }

    @Test
    public void messageInBackgroundPostsANotificationThatCanBeCleared() {
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "not json");
        // A message body that is not JSON must post nothing.
        assertEquals(0, notifications().size());

        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", ORDER);
        // Without startMain, MainUI.isFront stays false from resetStatics, so the message is
        // posted as a notification under NotifycationApi.APP_ID.
        Notification notification = notifications().getNotification(NotifycationApi.APP_ID);
        assertEquals("新订单", shadowOf(notification).getContentTitle());
        assertEquals("您有一个新订单", shadowOf(notification).getContentText());

        NotifycationApi.clearNotifycationTip(RuntimeEnvironment.getApplication());
        assertNull(notifications().getNotification(NotifycationApi.APP_ID));
    }

    @Test
    public void messageInFrontShowsItsAlert() {
        startMain();
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", ORDER);
        assertEquals("您有一个新订单", ShadowToast.getTextOfLatestToast());
        // With MainUI in front, the same message becomes a toast and no notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationOfType10IsSpoken() {
        push("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{\"alert\":\"订单已发货\",\"type\":1}");
        // Type 1 creates no TextToSpeech at all; only type 10 does.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        push("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{\"alert\":\"订单已发货\",\"type\":10}");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test fires onInit with SUCCESS itself before checking what was spoken.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals("订单已发货", tts.getLastSpokenText());
    }

    @Test
    public void openedNotificationBringsUpMainWithItsExtras() {
        push("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"url\":\"x\"}");
        // Opening the notification starts MainUI and passes the push's extra JSON along unchanged.
        Intent intent = nextStarted();
        assertEquals(MainUI.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"url\":\"x\"}", intent.getStringExtra("cn.jpush.android.EXTRA"));
    }
}
