/*
 * Drives MainActivity through Robolectric as a user would: opening in the stored theme, moving
 * between pages and tabs, editing switches, text fields and sliders, Apply and Undo, the advanced
 * toggle, reverting a page, switching and disabling profiles from the drawer, editing activation
 * rules, the About page and the storage prompt. Checks go to what is visible (views, titles,
 * enabled state of Apply and Undo, toasts, the notification) and to what is stored (field values,
 * preferences, the live file and profile copies, broadcasts). Small helpers read notification 1,
 * the resource an image view's drawable was made from and the tab layout.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.talrero.csconfig.activation.ProfileActivation;
import org.talrero.csconfig.tiles.ProfileNightTileService;

public class MainActivityTest extends AppTesting {

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the notification isn't posted, which the About test uses for the persistent
        // notification check.
        return shadowOf(nm).getNotification(1);
    }

    private static int iconOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.tabs);
    }

    @Test
    public void openShowsTheFirstPageInTheStoredTheme() {
        prefs().edit().putString("theme", "Dark Blue").commit();
        MainActivity activity = open();

        // Opening lands on the first navigation item, whose toolbar icon is ic_info.
        assertEquals(R.drawable.ic_info, iconOf(activity.findViewById(R.id.toolbar_icon)));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            items.add(navigationItem(activity, i).getTitle().toString());
        assertEquals("[Notifications, UX, About, Apply, Undo]", items.toString());
        // The first page has six tabs, and the first tab's title is Smart Timing.
        assertEquals(6, tabs(activity).getTabCount());
        assertEquals("Smart Timing", title(activity));
        assertNotNull(find(activity.findViewById(R.id.fields), "DND Switch Smart-Stop"));
        int background = ((ColorDrawable) activity.findViewById(R.id.fields).getBackground()).getColor();
        // The stored theme is applied on open: the fields' background is the theme's
        // backgroundSecondary.
        assertEquals(AppTheme.getTheme("Dark Blue").backgroundSecondary.intValue(), background);

        assertNotNull(notification());
        // Opening starts MainService and holds one bound connection to it.
        assertEquals(MainService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
    }

    @Test
    public void anUnknownStoredThemeFallsBackToDefault() {
        prefs().edit().putString("theme", "No Such Theme").commit();
        MainActivity activity = open();
        int toolbar = ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
        // A theme name with no match gets Default's toolbar colour.
        assertEquals(AppTheme.getTheme("Default").actionBackground.intValue(), toolbar);
    }

    @Test
    public void browsingShowsEachPagesTabsAndRows() {
        MainActivity activity = open();
        tapNavigation(activity, 1);
        // The UX page has four tabs; the fourth, index 3, is Color Control.
        assertEquals(4, tabs(activity).getTabCount());
        assertEquals("Squeeze Control", title(activity));

        tabs(activity).getTabAt(3).select();
        idle();
        assertEquals("Color Control", title(activity));
        ViewGroup fields = activity.findViewById(R.id.fields);
        assertNotNull(find(fields, "Fine tune your screen"));
        assertTrue(control(activity, "Switch") instanceof Switch);
        // A slider's label row is followed by a row holding the seek bar and its edit text; 256 is
        // kcal_red's default.
        View redRow = fields.getChildAt(fields.indexOfChild((View) find(fields, "Red").getParent()) + 1);
        assertTrue(((ViewGroup) redRow).getChildAt(0) instanceof SeekBar);
        assertEquals("256", ((EditText) ((ViewGroup) redRow).getChildAt(1)).getText().toString());
        boolean image = false;
        // At least one row on Color Control is a LinearLayout whose first child is an image.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            image |= row instanceof LinearLayout && ((LinearLayout) row).getChildCount() > 0 && ((LinearLayout) row).getChildAt(0) instanceof ImageView;
        }
        assertTrue(image);
    }

    @Test
    public void editingAFieldMarksThePageUnsaved() {
        // Set before opening, so the advanced rows such as Smart-Trim are built with the page.
        MainActivity.advancedMode = true;
        MainActivity activity = open();
        // Apply stays disabled until a value changes.
        assertFalse(navigationItem(activity, 3).isEnabled());

        ((Switch) control(activity, "DND Switch Smart-Stop")).performClick();
        // The switch starts checked, value "1"; one click stores "0" and enables both Apply and
        // Undo.
        assertEquals("0", field("smart_silent_mode_stop").getFieldValue());
        assertTrue(navigationItem(activity, 3).isEnabled());
        assertTrue(navigationItem(activity, 4).isEnabled());

        EditText minutes = control(activity, "Smart-Trim");
        // The cursor is read through the public getter, and carries an SRC_IN filter in the
        // theme's widgetTint.
        assertEquals(new PorterDuffColorFilter(AppTheme.getTheme("Default").widgetTint, PorterDuff.Mode.SRC_IN),
                minutes.getTextCursorDrawable().getColorFilter());
        minutes.setText("30");
        // The value is taken on the Done action, not on each keystroke.
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("30", field("smart_trim_inactive_mins").getFieldValue());
        minutes.setText("9999");
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 9999 is refused: the text goes back to the last accepted value, 30, and the field keeps
        // it.
        assertEquals("30", minutes.getText().toString());
        assertEquals("30", field("smart_trim_inactive_mins").getFieldValue());

        tabs(activity).getTabAt(1).select();
        idle();
        ViewGroup fields = activity.findViewById(R.id.fields);
        ViewGroup row = (ViewGroup) fields.getChildAt(fields.indexOfChild((View) find(fields, "Display Time").getParent()) + 1);
        ((SeekBar) row.getChildAt(0)).setProgress(3);
        // Seek bar progress 3 is stored as "8", and the edit text beside it shows the same value.
        assertEquals("8", field("kad_halfseconds").getFieldValue());
        assertEquals("8", ((EditText) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void applyWritesTheFileAndTheProfileCopy() throws Exception {
        MainActivity activity = open();
        ((Switch) control(activity, "DND Switch Smart-Stop")).performClick();
        field("kcal_sat").setFieldValue("100");
        // Apply writes the live file and the current profile's copy, Default.
        tapNavigation(activity, 3);

        for (String profile : new String[]{null, "Default"}) {
            List<String> lines = lines(file(profile));
            assertEquals(MainActivity.allFields.size(), lines.size());
            assertTrue(lines.contains("smart_silent_mode_stop=0"));
            // kcal_sat was set to 100 and is written as 228, the 128 offset added back.
            assertTrue(lines.contains("kcal_sat=228"));
        }
        assertFalse(navigationItem(activity, 3).isEnabled());
        assertFalse(navigationItem(activity, 4).isEnabled());
        boolean told = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            told |= "SettingsChanged".equals(i.getAction());
        assertTrue(told);
    }

    @Test
    public void undoReloadsTheSavedValues() {
        MainActivity activity = open();
        ((Switch) control(activity, "DND Switch Smart-Stop")).performClick();
        assertEquals("0", field("smart_silent_mode_stop").getFieldValue());

        // Undo reloads the saved file, so the switch is checked again and Apply goes back to
        // disabled.
        tapNavigation(activity, 4);
        assertEquals("1", field("smart_silent_mode_stop").getFieldValue());
        assertTrue(((Switch) control(activity, "DND Switch Smart-Stop")).isChecked());
        assertFalse(navigationItem(activity, 3).isEnabled());
    }

    @Test
    public void theToggleShowsAndHidesAdvancedFields() {
        MainActivity activity = open();
        ViewGroup fields = activity.findViewById(R.id.fields);
        // Advanced mode is off by default, so Smart-Trim isn't shown; each click of the toggle
        // shows or hides it.
        assertNull(find(fields, "Smart-Trim"));
        ToggleButton toggle = activity.findViewById(R.id.toggleButton);
        toggle.performClick();
        assertNotNull(find(fields, "Smart-Trim"));
        toggle.performClick();
        assertNull(find(fields, "Smart-Trim"));
    }

    @Test
    public void revertPutsColorControlBackToDefaults() {
        MainActivity activity = open();
        tapNavigation(activity, 1);
        tabs(activity).getTabAt(3).select();
        idle();
        // kcal_red changes from the default 256 to 100 before the revert.
        field("kcal_red").setFieldValue("100");
        ((Button) find(activity.findViewById(R.id.fields), "Revert Page to Defaults")).performClick();
        assertEquals("256", field("kcal_red").getFieldValue());
        // Reverted values count as unsaved, so Apply is enabled.
        assertTrue(navigationItem(activity, 3).isEnabled());
    }

    @Test
    public void aDrawerTapSwitchesProfile() throws Exception {
        MainActivity activity = open();
        // Written after opening; Home has no copy yet, so the switch fills it from this file.
        write(file(null), "kad_on=1");
        tapDrawer(activity, "Home", false);

        assertEquals("Home", prefs().getString("profile", null));
        assertTrue(lines(file("Home")).contains("kad_on=1"));
        assertTrue(lines(file(null)).contains("kad_on=1"));
        assertEquals(R.drawable.ic_home, iconOf(activity.findViewById(R.id.toolbar_icon)));
        // The toolbar and the notification both take Home's icon.
        assertEquals(R.drawable.ic_home, notification().getSmallIcon().getResId());
    }

    @Test
    public void aProfileSwitchIsRefusedWithUnsavedEditsAndDroppedWithoutPermission() {
        MainActivity activity = open();
        ((Switch) control(activity, "DND Switch Smart-Stop")).performClick();
        tapDrawer(activity, "Home", false);
        assertEquals("Default", prefs().getString("profile", "Default"));
        // With unsaved edits the switch is refused and a toast explains why.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Changes not saved"));

        tapNavigation(activity, 4);
        // After Undo clears the edits, storage write is denied, and the switch still doesn't
        // happen.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapDrawer(activity, "Home", false);
        assertEquals("Default", prefs().getString("profile", "Default"));
    }

    @Test
    public void theProfileEditorMarksProfilesInactive() {
        MainActivity activity = open();
        TileService nightTile = Robolectric.buildService(ProfileNightTileService.class).create().get();
        // The Night tile listens first, so its state follows the change below.
        nightTile.onStartListening();
        tapDrawer(activity, "Select Active Profiles", false);
        tapDrawer(activity, "Night", true);
        // Disabled profiles are stored as names each followed by a comma, and Night's tile becomes
        // unavailable.
        assertEquals("Night,", prefs().getString("inactive_profile_string", ""));
        assertEquals(Tile.STATE_UNAVAILABLE, nightTile.getQsTile().getState());

        tapDrawer(activity, "Default", true);
        // The active profile can't be disabled; the stored list stays as it was.
        assertEquals("Cannot disable Active", ShadowToast.getTextOfLatestToast());
        assertEquals("Night,", prefs().getString("inactive_profile_string", ""));

        tapDrawer(activity, "Back To Profiles", false);
        // Back in the normal list, every profile but Night is visible.
        for (android.view.MenuItem mi : MainActivity.profileSet)
            assertEquals(mi.getTitle().toString(), !mi.getTitle().equals("Night"), mi.isVisible());
    }

    @Test
    public void aRecreatedActivityKeepsOnlyItsOwnEditorItems() {
        grantStorage();
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // After recreating, the editor list holds 7 items, not the items of both instances.
        assertEquals(7, MainActivity.profileSetEditor.size());
    }

    @Test
    public void theActivationPageEditsTheCurrentProfilesRules() {
        MainActivity activity = open();
        tapDrawer(activity, "Current Profile's Activation", false);
        // The title names the current profile.
        assertEquals("Profile Activation (Default)", title(activity));
        ViewGroup fields = activity.findViewById(R.id.fields);

        ((Switch) ((ViewGroup) find(fields, "Force Profile").getParent()).getChildAt(1)).performClick();
        ((Switch) ((ViewGroup) find(fields, "Switch when WiFi").getParent()).getChildAt(1)).performClick();
        // Rules are stored as a string in the "activation_Default" preference and parsed back
        // here.
        ProfileActivation stored = ProfileActivation.parsePreferenceString(prefs().getString("activation_Default", ""));
        assertTrue(stored.overridesAutoActivations);
        assertTrue(stored.wifiActivated);

        MainActivity.currentWifiName = "\"HomeNet\"";
        // The broadcast makes the page show the new current AP name.
        app().sendBroadcast(new Intent("WifiNameChanged"));
        idle();
        assertNotNull(find(fields, "Current WiFi AP: \"HomeNet\""));
        ((Button) find(fields, "Add")).performClick();
        // Add stores the current AP, Remove takes it out again, and Clear empties the list.
        assertEquals("[\"HomeNet\"]", ProfileActivation.parsePreferenceString(prefs().getString("activation_Default", "")).wifiNetworks.toString());
        ((Button) find(fields, "Remove")).performClick();
        assertTrue(ProfileActivation.parsePreferenceString(prefs().getString("activation_Default", "")).wifiNetworks.isEmpty());
        ((Button) find(fields, "Add")).performClick();
        ((Button) find(fields, "Clear Wifi APs")).performClick();
        assertTrue(ProfileActivation.parsePreferenceString(prefs().getString("activation_Default", "")).wifiNetworks.isEmpty());
    }

    @Test
    public void theAboutPageSetsThemeAndNotificationAndShowsTheSystem() {
        // A fixed build description makes the system text predictable.
        ShadowSystemProperties.override("ro.build.description", "test-build 15 release-keys");
        MainActivity activity = open();
        tapNavigation(activity, 2);
        assertEquals("About", title(activity));
        ViewGroup fields = activity.findViewById(R.id.fields);

        Spinner themes = (Spinner) ((ViewGroup) find(fields, "App Theme").getParent()).getChildAt(1);
        // Thirteen themes; index 7 is Dark Blue.
        assertEquals(13, themes.getCount());
        // A user's pick, through the spinner's own selection and the next layout pass.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        themes.setSelection(7);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        assertEquals("Dark Blue", prefs().getString("theme", null));
        int background = ((ColorDrawable) activity.findViewById(R.id.fields).getBackground()).getColor();
        assertEquals(AppTheme.getTheme("Dark Blue").backgroundSecondary.intValue(), background);

        // The fields view is looked up again after the theme change.
        fields = activity.findViewById(R.id.fields);
        ViewGroup content = (ViewGroup) find(fields, "App Theme").getParent();
        // The checkbox follows the "Keep app alive" label; unchecking it removes the notification
        // and checking it posts it again.
        CheckBox persistent = (CheckBox) content.getChildAt(content.indexOfChild(find(content, "Keep app alive")) + 1);
        persistent.performClick();
        assertNull(notification());
        persistent.performClick();
        assertNotNull(notification());

        TextView info = find(fields, "Kernel configuration");
        assertTrue(info.getText().toString().endsWith("PREMIUM version 1.0\nThanks for your support!"));
        // The system text is found by its leading newline and "Long tap".
        String system = ((TextView) find(fields, "\nLong tap")).getText().toString();
        assertTrue(system, system.contains("Build version: test-build 15 release-keys"));
        assertTrue(system, system.contains("Product: robolectric - U11"));
    }

    @Test
    public void theStorageAnswerReloadsAndReturnsToTheLastPage() throws Exception {
        // Storage is not granted here, so opening shows the permission prompt.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        tapNavigation(activity, 1);
        tabs(activity).getTabAt(2).select();
        // Written while the prompt is still unanswered, after choosing UX's third tab.
        write(file("Default"), "kadaway=1");
        tapNavigation(activity, 2);

        // Allowing storage reloads the fields from Default's copy and brings back UX's third tab,
        // Gestures and Extras, chosen before About was opened.
        allowStorage(activity, prompt);
        idle();
        assertEquals("1", field("kadaway").getFieldValue());
        assertEquals(2, tabs(activity).getSelectedTabPosition());
        assertEquals("Gestures and Extras", title(activity));
    }
}
