/*
 * Base for the Robolectric tests: before each test it puts every static the app keeps back to its
 * starting value and clears each field's value and change handler, so no profile, page, edit or
 * callback carries over. The helpers then act as user and host: open the activity with storage
 * already granted, read and write the live config file at the external storage root or a profile's
 * copy under cleanslate/<profile>, look views up by the start of their text, and tap navigation
 * and drawer items. Each tap helper idles the main looper afterwards, so callers can assert on its
 * effects at once.
 */
package org.talrero.csconfig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.talrero.csconfig.field.ConfigField;

/**
 * Base of the app's tests: resets the static state that outlives a test, and reads and writes
 * what the user and the host see.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTesting {

    /**
     * Runs before each test; static fields outlive the activity, so without this one test's
     * profile, page, theme or edits would be seen by the next.
     */
    @Before
    public void resetStatics() {
        ConfigFileHelper.mainActivity = null;
        PreferenceHelper.currentProfile = null;
        PreferenceHelper.pa = null;
        MainActivity.currentWifiName = null;
        MainActivity.profileSet.clear();
        MainActivity.profileSetEditor.clear();
        MainActivity.imageCache.clear();
        MainActivity.advancedMode = false;
        MainActivity.notificationShown = false;
        MainActivity.currentProfileIconId = -1;
        // Private statics are only reachable by reflection; pristine goes back to true, toasted to
        // false and the page and tab positions to 0.
        ReflectionHelpers.setStaticField(MainActivity.class, "pristine", true);
        ReflectionHelpers.setStaticField(MainActivity.class, "toasted", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "currentTheme", "Default");
        ReflectionHelpers.setStaticField(MainActivity.class, "currentPageInstance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "currentMenuItem", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "currentTab", 0);
        ReflectionHelpers.setStaticField(ConfigAppReceiver.class, "profileSelectedByAutoActivation", null);
        // The field list is shared by all tests, so each field loses its value and any handler set
        // up by an earlier activity.
        for (ConfigField f : MainActivity.allFields) {
            f.setFieldValue(null);
            f.setOnConfigFieldChangeHandler(null);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A user tapping Allow on the storage prompt, handed back to the activity as Android does. */
    static void allowStorage(MainActivity activity, ShadowActivity.IntentForResult prompt) {
        // The names are taken from the prompt itself, so the grant and the reply cover exactly the
        // permissions the activity asked for.
        String[] permissions = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        // One PERMISSION_GRANTED per requested name, in the same order as the names.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The reply carries the same names and results extras as the permission dialog's result,
        // so the activity receives it as the answer to its own prompt.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The launcher's start with storage already allowed. */
    static MainActivity open() {
        // Granting first means the activity's create, start and resume, run by setup, already find
        // storage allowed and skip the prompt.
        grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs all work queued on the main looper, such as broadcasts and posted UI updates, so
        // asserts see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // The preference file named "MainActivity", where the tests look for the profile, theme
        // and activation settings.
        return app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** The file, or a profile's copy of it. */
    static File file(String profile) {
        File root = Environment.getExternalStorageDirectory();
        // For example, null gives <root>/uci_user.cfg and "Work" gives
        // <root>/cleanslate/Work/uci_user.cfg.
        return profile == null ? new File(root, "uci_user.cfg") : new File(root, "cleanslate/" + profile + "/uci_user.cfg");
    }

    static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    static void write(File file, String... lines) throws IOException {
        // Creates missing folders so a profile's copy can be written before its folder exists;
        // each argument becomes one line.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    static ConfigField field(String identifier) {
        for (ConfigField f : MainActivity.allFields) {
            if (f.getFieldIdentifier().equals(identifier))
                return f;
        }
        // An unknown identifier fails the test with the identifier as the message instead of
        // returning null.
        throw new AssertionError(identifier);
    }

    /** The first view under root whose text starts with the given words. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String text) {
        // Depth first: the root is checked before its children, and children in order, so the
        // first match in layout order wins; buttons and edit texts are TextViews too, and a prefix
        // such as "Red" also matches longer text.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))
            return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return (T) v;
            }
        }
        // Null when nothing matches, which the tests use to check that a row is hidden.
        return null;
    }

    /** The control in the same row as the label that starts with the given words. */
    @SuppressWarnings("unchecked")
    static <T extends View> T control(MainActivity activity, String label) {
        // The label's parent's parent is taken as the row, and the control as that row's second
        // child; a missing label gives a NullPointerException here.
        View row = (View) find(activity.findViewById(R.id.fields), label).getParent().getParent();
        return (T) ((ViewGroup) row).getChildAt(1);
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /** A tap on a bottom-navigation item: 0 Notifications, 1 UX, 2 About, 3 Apply, 4 Undo. */
    static void tapNavigation(MainActivity activity, int index) {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ((ViewGroup) navigation.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    static MenuItem navigationItem(MainActivity activity, int index) {
        return ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().getItem(index);
    }

    /** A tap on a drawer item; profiles are looked up in the normal list or in the editor's. */
    static void tapDrawer(MainActivity activity, String title, boolean editor) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        MenuItem item = null;
        // The loop doesn't stop at a match, so with two items of the same title the last one is
        // used.
        for (MenuItem mi : editor ? MainActivity.profileSetEditor : MainActivity.profileSet) {
            if (mi.getTitle().equals(title))
                item = mi;
        }
        // The drawer's own menu is searched only when no profile item matched, and there the first
        // item with the title is used.
        for (int i = 0; item == null && i < drawer.getMenu().size(); i++) {
            if (drawer.getMenu().getItem(i).getTitle().equals(title))
                item = drawer.getMenu().getItem(i);
        }
        ((MenuBuilder) drawer.getMenu()).performItemAction(item, 0);
        idle();
    }
}
