/*
 * Exercises the push path end to end. MyFirebaseMessagingService turns a message into a local
 * broadcast plus a notification, and a new token into a registration broadcast and a setReg call.
 * The map registers a token only once notifications are allowed. A newer version leads to a
 * download and install, and pushes reach an open GMapActivity. deliverLatestPush replays the
 * server's last push, without its token, into the app. notificationIntent reads the saved intent
 * behind the newest notification, which tests hand to the map as a new intent.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.RequestActivity;
import com.app.aza.app.G;
import com.app.aza.app.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {

    /** The host's part: hands the stand-in server's latest push to the app's service. */
    private void deliverLatestPush() {
        // The copy leaves the recorded push intact when its token entry is removed.
        Map<String, String> data = new java.util.HashMap<>(server.pushes.get(server.pushes.size() - 1));
        data.remove("token");
        push(data);
    }

    /**
     * Only the last posted notification is read, so each call sees the one produced by the most
     * recent push.
     */
    private static Intent notificationIntent() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushBecomesABroadcastAndANotificationForTheMapAndATokenBecomesRegistration() {
        List<Intent> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter("pushNotification"));
        broadcasts.registerReceiver(receiver, new IntentFilter("registrationComplete"));
        // The message carries only id and message. The notification built from it opens
        // GMapActivity with both, and done is false there, since the default passed would give
        // true.
        Map<String, String> data = new java.util.HashMap<>();
        data.put("id", "1007");
        data.put("message", "درخواست جدید پرستار");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        idle();
        assertEquals("pushNotification", heard.get(0).getAction());
        assertEquals("1007", heard.get(0).getStringExtra("id"));
        Intent open = notificationIntent();
        assertEquals(GMapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("درخواست جدید پرستار", open.getStringExtra("message"));
        assertEquals("1007", open.getStringExtra("id"));
        assertFalse(open.getBooleanExtra("done", true));
        // A new token must raise registrationComplete as the second broadcast heard, after the
        // push broadcast.
        service.onNewToken("token-new");
        idle();
        assertEquals("registrationComplete", heard.get(1).getAction());
    }

    @Test
    public void theTokenIsSavedAndRegisteredOnlyWithNotificationPermission() {
        login("09120001111", "نگار رحیمی", "101", false);
        GMapActivity map = launch(GMapActivity.class);
        // With permission in place, launching the map sends setReg with the stored token, the
        // user's phone and driver 0 for this patient.
        Map<String, String> reg = server.calls.stream().filter(c -> "setReg".equals(c.get("action"))).findFirst().get();
        assertEquals(G.preferences.getString("regID", ""), reg.get("reg"));
        assertEquals("09120001111", reg.get("phone"));
        assertEquals("0", reg.get("driver"));

        // a new token from the push service is registered in place of the first
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-new")).create().startCommand(0, 1);
        idle();
        assertEquals("token-new", server.calls.get(server.calls.size() - 1).get("reg"));

        // With POST_NOTIFICATIONS denied and no stored token, the map asks through a dialog and
        // saves no token. Its positive button then requests that permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        G.preferences.edit().remove("regID").commit();
        map = launch(GMapActivity.class);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("نیاز به دسترسی اعلان‌ها", shadowOf(ask).getTitle().toString());
        assertEquals("", G.preferences.getString("regID", ""));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * The host's storage as a device has it: public folders under the external storage root. And
     * FileProvider keeps its roots per JVM, while Robolectric gives each test a new storage folder.
     */
    private static void clearFileProviderCache() throws ReflectiveOperationException {
        // sCache is a private static field, so reflection is needed to reach it. Clearing it drops
        // roots computed for an earlier test's storage folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aNewerVersionOffersTheUpdateDownloadsAndInstallsIt() throws Exception {
        // Public directories are pointed at the external storage root so that the download target
        // lies inside the current storage folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        clearFileProviderCache();
        // The version is set low before the map starts, and 1100 ms lets the update dialog appear.
        // It is raised to 0.1.72 only before download is chosen.
        G.version = "0.1.70";
        login("09120001111", "نگار رحیمی", "101", false);
        GMapActivity map = launch(GMapActivity.class);
        idleFor(1100);
        G.version = "0.1.72";
        clickInDialog("دانلود");
        // no storage permission is asked for on Android 10 and later: the download starts at once
        DownloadManager downloads = (DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The download-complete broadcast starts the install: a VIEW intent for an APK through the
        // app's FileProvider content URI, after which the map finishes.
        map.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent install = next(map);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.app.aza.fileprovider", install.getData().getAuthority());
        assertTrue(map.isFinishing());
    }

    @Test
    public void pushesReachTheOpenMap() throws Exception {
        call("sendCode", "phone", "09120001111", "name", "نگار رحیمی");
        call("checkCode", "phone", "09120001111", "code", server.sms.get("09120001111"));
        login("09120001111", "نگار رحیمی", "1000", false);
        ActivityController<GMapActivity> controller = Robolectric.buildActivity(GMapActivity.class).setup();
        idle();
        String id = sendRequest("09120001111", "1");
        // Confirming on the server produces a push. Replaying it and passing the notification's
        // intent to the open map shows the acceptance toast and opens the request with its id.
        call("taeed", "id", id, "peyk_id", "11", "peyk_name", "مریم احمدی");
        deliverLatestPush();
        controller.newIntent(notificationIntent());
        idle();
        assertEquals("درخواست شما توسط مریم احمدی تأیید شد", toast());
        assertEquals(id, next(controller.get()).getStringExtra("id"));

        // Saving a signature produces a push whose intent opens the rating dialog naming the
        // nurse.
        call("signature", "id", id, "image", "AAAA");
        deliverLatestPush();
        controller.newIntent(notificationIntent());
        idle();
        assertEquals("مریم احمدی", ((android.widget.TextView) dialog().findViewById(R.id.name)).getText().toString());
        // Only the first question is set to 5. The second is sent as 3 without being touched,
        // together with the typed comment.
        click(dialog().findViewById(R.id.hPikker1), "5");
        ((EditText) dialog().findViewById(R.id.text)).setText("عالی بود");
        dialog().findViewById(R.id.send).performClick();
        idle();
        Map<String, String> vote = server.calls.get(server.calls.size() - 1);
        assertEquals("vote", vote.get("action"));
        assertEquals("5", vote.get("question1"));
        assertEquals("3", vote.get("question2"));
        assertEquals("عالی بود", vote.get("text"));
        assertEquals("نظرسنجی با موفقیت ثبت شد", toast());

        // For a nurse, a push with only an id opens RequestActivity for that id.
        login("09121111111", "مریم احمدی", "11", true);
        GMapActivity nurseMap = launch(GMapActivity.class);
        push(Map.of("id", "1077"));
        Intent opened = next(nurseMap);
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1077", opened.getStringExtra("id"));
    }
}
