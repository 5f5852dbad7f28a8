/*
 * Drives the quick settings tile services as the host would: creates them, starts and stops their
 * listening, and clicks them. Each test then checks the tiles' states and icons against the
 * profile stored in shared preferences, the config files, and the notification. Profile tiles
 * activate their own profile or return to the before-last one. The selector tile either opens a
 * picker dialog or, on the lock screen, steps to the next profile. The KAD tile flips a config
 * field. Preferences are seeded directly through prefs() and PreferenceHelper, and idle() runs
 * after the steps whose effects are only checked later.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.talrero.csconfig.tiles.ProfileDefaultTileService;
import org.talrero.csconfig.tiles.ProfileHomeTileService;
import org.talrero.csconfig.tiles.ProfileNightTileService;
import org.talrero.csconfig.tiles.ProfileSelectorTileService;
import org.talrero.csconfig.tiles.ProfileWorkTileService;
import org.talrero.csconfig.tiles.dynamic.KadTileService;

public class TilesTest extends AppTesting {

    /** A tile as quick settings shows it: created, then listening. */
    private static <T extends TileService> T shown(Class<T> tileClass) {
        // State is read when listening starts, so right after shown the tile reflects what is
        // stored.
        T tile = Robolectric.buildService(tileClass).create().get();
        tile.onStartListening();
        return tile;
    }

    private static int state(TileService tile) {
        return tile.getQsTile().getState();
    }

    private static void disable(String... profiles) {
        // Replaces the whole disabled set, so earlier entries are lost.
        new PreferenceHelper(app()).storePreferenceDisablingForProfiles(new HashSet<>(Arrays.asList(profiles)));
    }

    /** Quick settings closed and opened again: the tiles stop and start listening. */
    private static void reopen(TileService... tiles) {
        for (TileService tile : tiles) {
            // Stop and start make the tile read its state again; a change made elsewhere shows on
            // the tile only after this.
            tile.onStopListening();
            tile.onStartListening();
        }
    }

    /** A click on the selector tile, answered by quick settings, whose picker it returns. */
    private static ViewGroup openPicker(ProfileSelectorTileService selector) {
        // Quick settings' side of showDialog, which the host hands in when it binds the tile.
        ReflectionHelpers.setField(selector, "mService", Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[]{IQSService.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        // The proxy answers boolean calls with false and every other call with null, which is
        // enough for the click to show its dialog, and that dialog is then the latest one.
        selector.onClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // The icon row is the first child of the dialog's content view, with one icon per offered
        // profile.
        return (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void pick(ViewGroup icons, String profile) {
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Every icon whose content description equals the profile is clicked; if none matches,
            // nothing is clicked.
            if (profile.contentEquals(icons.getChildAt(i).getContentDescription()))
                icons.getChildAt(i).performClick();
        }
        idle();
    }

    private static void select(String profile, String beforeLast) {
        // Writes the current and before-last profiles directly under their keys, which sets a
        // before-last value that storePreferenceForProfile would only record on a real change.
        prefs().edit().putString("profile", profile).putString("beforelastprofile", beforeLast).commit();
    }

    @Test
    public void quickSettingsFindsEveryTileWithItsLabelAndIcon() {
        java.util.List<android.content.pm.ResolveInfo> tiles = app().getPackageManager()
                .queryIntentServices(new Intent(TileService.ACTION_QS_TILE), 0);
        // Each of the 14 tile services found must require the bind permission and declare both an
        // icon and a non-empty label.
        assertEquals(14, tiles.size());
        for (android.content.pm.ResolveInfo tile : tiles) {
            assertEquals(android.Manifest.permission.BIND_QUICK_SETTINGS_TILE, tile.serviceInfo.permission);
            assertTrue(tile.serviceInfo.name, tile.serviceInfo.icon != 0 && tile.serviceInfo.nonLocalizedLabel.length() > 0);
        }
    }

    @Test
    public void aProfileTileActivatesItsProfileAndAClickMoreGoesBack() throws Exception {
        // Only Home's profile file holds kad_on=1, so finding it in the live config file later
        // shows that activating Home copied it there.
        write(file("Home"), "kad_on=1");
        TileService defaultTile = shown(ProfileDefaultTileService.class);
        TileService home = shown(ProfileHomeTileService.class);
        // With no profile stored, Default counts as the active one.
        assertEquals(Tile.STATE_ACTIVE, state(defaultTile));
        assertEquals(Tile.STATE_INACTIVE, state(home));

        home.onClick();
        idle();
        assertEquals("Home", prefs().getString("profile", null));
        assertTrue(lines(file(null)).contains("kad_on=1"));
        assertEquals(Tile.STATE_ACTIVE, state(home));
        assertEquals(Tile.STATE_INACTIVE, state(defaultTile));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 shows the icon of the new profile.
        assertEquals(R.drawable.ic_home, shadowOf(nm).getNotification(1).getSmallIcon().getResId());

        // Clicking the already active tile goes back to the before-last profile, here Default.
        home.onClick();
        idle();
        assertEquals("Default", prefs().getString("profile", null));
        assertEquals(Tile.STATE_INACTIVE, state(home));
        assertEquals(Tile.STATE_ACTIVE, state(defaultTile));
    }

    @Test
    public void aDisabledProfileIsUnavailableAndNotReturnedTo() {
        select("Work", "Night");
        disable("Night");
        TileService night = shown(ProfileNightTileService.class);
        assertEquals(Tile.STATE_UNAVAILABLE, state(night));
        // A click on an unavailable tile changes nothing.
        night.onClick();
        assertEquals("Work", prefs().getString("profile", null));

        TileService work = shown(ProfileWorkTileService.class);
        // Clicking the active Work tile would return to Night, but Night is disabled, so the
        // profile stays Work and the tile stays active.
        work.onClick();
        assertEquals("Work", prefs().getString("profile", null));
        assertEquals(Tile.STATE_ACTIVE, state(work));
    }

    @Test
    public void theSelectorTileFollowsTheProfileAndPicksFromEnabledOnes() {
        select("Home", "Default");
        disable("Night");
        ProfileSelectorTileService selector = shown(ProfileSelectorTileService.class);
        // The selector's icon follows the current profile, here Home.
        assertEquals(R.drawable.ic_home, selector.getQsTile().getIcon().getResId());

        ViewGroup icons = openPicker(selector);
        // Six icons are expected, with the disabled Night left out.
        assertEquals(6, icons.getChildCount());
        pick(icons, "Work");
        assertEquals("Work", prefs().getString("profile", null));
        // The icon updates on the pick itself, without listening being restarted.
        assertEquals(R.drawable.ic_work, selector.getQsTile().getIcon().getResId());
    }

    @Test
    public void listeningAgainAProfileTileShowsWhetherItsProfileIsStoredNow() {
        TileService defaultTile = shown(ProfileDefaultTileService.class);
        TileService home = shown(ProfileHomeTileService.class);
        TileService work = shown(ProfileWorkTileService.class);
        // The profile changes through the app's screen, not through a tile, so the tiles show it
        // only after they listen again.
        tapDrawer(open(), "Home", false);
        reopen(defaultTile, home);
        assertEquals(Tile.STATE_INACTIVE, state(defaultTile));
        assertEquals(Tile.STATE_ACTIVE, state(home));

        ViewGroup icons = openPicker(shown(ProfileSelectorTileService.class));
        // The selector's ProfileChanged goes out as the picker opens, before the pick.
        idle();
        pick(icons, "Work");
        reopen(home, work);
        assertEquals("Work", prefs().getString("profile", null));
        assertEquals(Tile.STATE_INACTIVE, state(home));
        assertEquals(Tile.STATE_ACTIVE, state(work));
    }

    @Test
    public void onTheLockScreenTheSelectorStepsToTheNextEnabledProfile() {
        select("Home", "Default");
        disable("Night", "Default");
        ProfileSelectorTileService selector = shown(ProfileSelectorTileService.class);
        shadowOf(selector).setLocked(true);
        // On the lock screen, the click steps straight to the next enabled profile instead of
        // opening the picker, so Home becomes Work.
        selector.onClick();
        assertEquals("Work", prefs().getString("profile", null));

        // Disabled profiles are skipped when stepping, so from Outdoors the selector lands on
        // Home.
        select("Outdoors", "Work");
        selector.onClick();
        assertEquals("Home", prefs().getString("profile", null));
    }

    @Test
    public void aSettingTileMirrorsFlipsAndFollowsItsField() throws Exception {
        write(file(null), "kad_on=1");
        TileService kad = shown(KadTileService.class);
        assertEquals(Tile.STATE_ACTIVE, state(kad));

        // With Default as the current profile, the flip is written both to the live config and to
        // Default's profile file.
        kad.onClick();
        assertEquals(Tile.STATE_INACTIVE, state(kad));
        assertTrue(lines(file(null)).contains("kad_on=0"));
        assertTrue(lines(file("Default")).contains("kad_on=0"));

        // The field changes outside the tile, and the SettingsChanged broadcast is what lets the
        // tile pick up the new value.
        field("kad_on").setFieldValue("1");
        app().sendBroadcast(new Intent("SettingsChanged"));
        idle();
        assertEquals(Tile.STATE_ACTIVE, state(kad));
    }

    @Test
    public void aSettingTileStaysAsItIsWhenTheConfigCannotBeRead() {
        // A directory stands where Default's profile file would be, so the config cannot be read,
        // and the click must leave the live file unwritten.
        file("Default").mkdirs();
        TileService kad = shown(KadTileService.class);
        kad.onClick();
        assertFalse(file(null).exists());
    }
}
