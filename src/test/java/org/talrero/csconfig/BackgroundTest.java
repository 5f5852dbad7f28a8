/*
 * Exercises the app without the activity, or with the activity only watching: it builds
 * connectivity broadcasts from shadow network info, stores a Work profile whose activation lists
 * one Wi-Fi name, and creates MainService so its receiver is registered. Each broadcast is
 * followed by idling the looper, then the stored profile, the content copied into the live file,
 * the notification icon, the toast and the vibration length are checked. The last test follows the
 * service's lifecycle: one receiver after create, START_STICKY, two restart alarms that each start
 * the service again, and no receiver after destroy.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.talrero.csconfig.activation.ProfileActivation;

/**
 * What runs without the activity: the service, its Wi-Fi receiver, the boot receiver and the
 * profile switch helper.
 */
public class BackgroundTest extends AppTesting {

    /** A connectivity broadcast as Android delivers it: its action an equal, not the same, String. */
    private static Intent connectivity(int type, String extraInfo) {
        // Connected and available, of the given type, with subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info carries the network name with its quotes, matched against the quoted
        // names in the activation list; null stands for no name.
        shadowOf(info).setExtraInfo(extraInfo);
        Intent intent = new Intent().putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        // The Intent constructor would keep the constant itself; setting the action to a new
        // String with equal content means the receiver can match it only by value.
        ReflectionHelpers.setField(intent, "mAction", new String(ConnectivityManager.CONNECTIVITY_ACTION));
        return intent;
    }

    private static void listWork(String network) {
        // Work is switched on for Wi-Fi with exactly one listed network and stored through
        // PreferenceHelper.
        ProfileActivation work = new ProfileActivation();
        work.wifiActivated = true;
        work.wifiNetworks.add(network);
        new PreferenceHelper(app()).storePreferenceProfileActivation("Work", work);
    }

    private static long vibration() {
        // The shadow vibrator keeps the length of the last vibrate call; 12 is the buzz
        // GenericUtils.vibrate gives.
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void joiningAListedWifiSwitchesProfileAndLeavingItGoesBack() throws Exception {
        // The two copies differ in kad_on, so the live file's content shows which profile was
        // applied last.
        write(file("Default"), "kad_on=1");
        write(file("Work"), "kad_on=0");
        listWork("\"Office\"");
        // Creating the service registers its connectivity receiver; without it the broadcasts
        // below reach nothing.
        Robolectric.buildService(MainService.class).create();

        app().sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI, "\"Office\""));
        idle();
        assertEquals("Work", prefs().getString("profile", null));
        assertTrue(lines(file(null)).contains("kad_on=0"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 shows the newly selected profile's icon.
        assertEquals(R.drawable.ic_work, shadowOf(nm).getNotification(1).getSmallIcon().getResId());

        // Moving to mobile data, with no network name, goes back to Default and writes Default's
        // copy into the live file.
        app().sendBroadcast(connectivity(ConnectivityManager.TYPE_MOBILE, null));
        idle();
        assertEquals("Default", prefs().getString("profile", null));
        assertTrue(lines(file(null)).contains("kad_on=1"));
    }

    @Test
    public void aForcedProfileOrAnUnlistedWifiKeepsTheProfile() {
        listWork("\"Office\"");
        Robolectric.buildService(MainService.class).create();
        app().sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI, "\"Cafe\""));
        idle();
        // Default is the fallback, so an unset profile and Default both pass.
        assertEquals("Default", prefs().getString("profile", "Default"));

        ProfileActivation forced = new ProfileActivation();
        // With Default forced, even the listed Office network must leave the profile as it is.
        forced.overridesAutoActivations = true;
        new PreferenceHelper(app()).storePreferenceProfileActivation("Default", forced);
        app().sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI, "\"Office\""));
        idle();
        assertEquals("Default", prefs().getString("profile", "Default"));
    }

    @Test
    public void withTheAppOpenTheActivityMakesTheWifiSwitch() {
        listWork("\"Office\"");
        MainActivity activity = open();
        // The activity is already open, so the switch is also checked in its toolbar icon.
        Robolectric.buildService(MainService.class).create();
        app().sendBroadcast(connectivity(ConnectivityManager.TYPE_WIFI, "\"Office\""));
        idle();
        assertEquals("Work", prefs().getString("profile", null));
        ImageView icon = activity.findViewById(R.id.toolbar_icon);
        assertEquals(R.drawable.ic_work, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bootReadsTheFileToastsAndVibrates() throws Exception {
        write(file(null), "kad_on=1");
        // Delivered to the receivers the manifest declares for this action, with no activity or
        // service created first.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("CleanSlate Configuration Boot-Up Applied", ShadowToast.getTextOfLatestToast());
        assertEquals(12, vibration());
    }

    @Test
    public void theSwitchHelperStoresLoadsAndWritesTheProfile() throws Exception {
        write(file("Night"), "kad_on=1");
        PreferenceHelper ph = new PreferenceHelper(app());
        // The helper is built without an activity, as in the background paths.
        ProfileSelectorHelper.switchToProfile(app(), ph, new ConfigFileHelper(null, ph), "Night");
        assertEquals("Night", prefs().getString("profile", null));
        assertTrue(lines(file(null)).contains("kad_on=1"));
        assertEquals("Profile Changed", ShadowToast.getTextOfLatestToast());
        assertEquals(12, vibration());
    }

    @Test
    public void theServiceRegistersOnceStaysStickyAndSetsRestartAlarms() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        MainService service = controller.get();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Exactly one receiver for the connectivity action after create.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(connectivity).size());
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        service.onTaskRemoved(new Intent());
        controller.destroy();
        // Two alarms are expected, ELAPSED_REALTIME first and then RTC_WAKEUP, and firing each
        // one's pending intent must start MainService.
        for (int type : new int[]{AlarmManager.ELAPSED_REALTIME, AlarmManager.RTC_WAKEUP}) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(type, alarm.type);
            alarm.operation.send();
            assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        }
        // Destroying the service unregisters its receiver.
        assertTrue(shadowOf(app()).getReceiversForIntent(connectivity).isEmpty());
    }
}
