/*
 * Exercises PreferenceHelper against the app's shared preferences: the set of disabled profiles,
 * the current and before-last profile, and a ProfileActivation stored for each profile. Some steps
 * write the raw preference string through prefs() and so check how the stored form is parsed back.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.talrero.csconfig.activation.ProfileActivation;

public class PreferenceHelperTest extends AppTesting {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own helper.
     */
    private final PreferenceHelper preferences = new PreferenceHelper(app());

    @Test
    public void inactiveProfilesRoundTripAndEmptyEntriesAreDropped() {
        assertTrue(preferences.getPreferenceDisablingForProfiles().isEmpty());
        preferences.storePreferenceDisablingForProfiles(new HashSet<>(Arrays.asList("Night", "Work")));
        assertEquals(new HashSet<>(Arrays.asList("Night", "Work")), preferences.getPreferenceDisablingForProfiles());
        // The stored form is comma-separated, so ",Gaming,,Gaming," has empty entries from the
        // leading, trailing and doubled commas, and these are dropped, while the repeated Gaming
        // collapses into one set element.
        prefs().edit().putString("inactive_profile_string", ",Gaming,,Gaming,").commit();
        assertEquals(new HashSet<>(Arrays.asList("Gaming")), preferences.getPreferenceDisablingForProfiles());
    }

    @Test
    public void theBeforeLastProfileIsOnlyRecordedOnARealChange() {
        // Before anything is stored, the before-last profile reads as Default.
        assertEquals("Default", preferences.getPreferenceForBeforeLastProfile());
        preferences.storePreferenceForProfile("Home");
        assertEquals("Default", preferences.getPreferenceForBeforeLastProfile());
        preferences.storePreferenceForProfile("Work");
        assertEquals("Home", preferences.getPreferenceForBeforeLastProfile());
        // Storing the profile that is already current is no change, so Home stays before-last
        // rather than becoming Work.
        preferences.storePreferenceForProfile("Work");
        assertEquals("Home", preferences.getPreferenceForBeforeLastProfile());
        assertEquals("Work", preferences.getPreferenceForProfile());
    }

    @Test
    public void activationRulesRoundTripThroughTheirPreferenceString() {
        ProfileActivation rules = new ProfileActivation();
        rules.wifiActivated = true;
        rules.startHour = 7;
        // A network name with embedded quotes checks that quoting survives the string encoding.
        rules.wifiNetworks.add("\"My Home\"");
        rules.wifiNetworks.add("office");
        preferences.storePreferenceProfileActivation("Home", rules);

        ProfileActivation read = preferences.getPreferenceProfileActivation("Home");
        assertTrue(read.wifiActivated);
        // A field left unset reads back with its default value, false.
        assertFalse(read.overridesAutoActivations);
        assertEquals(7, read.startHour);
        assertEquals(Arrays.asList("\"My Home\"", "office"), read.wifiNetworks);
        // A profile that was never stored reads back as default rules.
        assertFalse(preferences.getPreferenceProfileActivation("Night").wifiActivated);
    }
}
