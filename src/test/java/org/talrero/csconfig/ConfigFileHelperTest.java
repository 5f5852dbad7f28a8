/*
 * Checks ConfigFileHelper, built without an activity, against files on disk: how each kind of line
 * is parsed and written back, that a profile's missing copy is filled from the live file, that
 * with no file every field takes its default and the page counts as unsaved, and that no
 * descriptor on the file is left open after a load.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

public class ConfigFileHelperTest extends AppTesting {

    private final PreferenceHelper preferences = new PreferenceHelper(app());
    private final ConfigFileHelper helper = new ConfigFileHelper(null, preferences);

    /** The process's open descriptors on the file, as Linux lists them. */
    private static long descriptorsOn(File file) throws IOException {
        // Canonical, so a path reached through links compares equal to the targets the descriptor
        // links resolve to.
        Path target = file.getCanonicalFile().toPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    // Each entry in /proc/self/fd is a link to an open file; entries that can't be
                    // read are not counted.
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void commentsAndLinesWithoutValueAreSkippedAndOffsetsTakenOff() throws Exception {
        // Traced: "#kad_on=1" is skipped as a comment, so kad_on takes 0; the empty value and the
        // line without "=" are skipped, leaving 0 and 1; "kcal_sat=251" loads as 123, with 128
        // taken off; "abc" is not a number and is kept as it stands.
        write(file(null), "#kad_on=1", "kad_on=0", "kad_only_on_charger=", "kad_kcal", "kcal_sat=251", "kcal_red=abc");
        assertTrue(helper.loadUCIConfig(null));
        assertEquals("0", field("kad_on").getFieldValue());
        assertEquals("0", field("kad_only_on_charger").getFieldValue());
        assertEquals("1", field("kad_kcal").getFieldValue());
        assertEquals("123", field("kcal_sat").getFieldValue());
        assertEquals("abc", field("kcal_red").getFieldValue());
        assertEquals(0, descriptorsOn(file(null)));

        // Saving adds the offset back, 123 + 128 = 251, and writes "abc" unchanged.
        helper.saveUCIConfig(null);
        assertTrue(lines(file(null)).contains("kcal_sat=251"));
        assertTrue(lines(file(null)).contains("kcal_red=abc"));
    }

    @Test
    public void aMissingProfileCopyIsSeededFromTheFile() throws Exception {
        write(file(null), "kad_on=1");
        prefs().edit().putString("profile", "Gaming").commit();
        // Without an argument the stored profile, Gaming, is used; its copy is written from the
        // live file with one line per field.
        assertTrue(helper.loadUCIConfig());
        assertEquals(MainActivity.allFields.size(), lines(file("Gaming")).size());
        assertTrue(lines(file("Gaming")).contains("kad_on=1"));
        // The second load, with the copy now in place, returns false.
        assertFalse(helper.loadUCIConfig());
    }

    @Test
    public void withoutAnyFileTheFieldsTakeTheirDefaultsAndStayUnsaved() throws Exception {
        // No file: the load reports false, fields take their defaults such as 256 and 11, and
        // pristine becomes false.
        assertFalse(helper.loadUCIConfig(null));
        assertEquals("256", field("kcal_red").getFieldValue());
        assertEquals("11", field("kad_halfseconds").getFieldValue());
        assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getStaticField(MainActivity.class, "pristine"));
        // A profile without a copy, while the live file is missing too, also leaves the defaults.
        assertFalse(helper.loadUCIConfig("Work"));
        assertEquals("256", field("kcal_red").getFieldValue());
    }
}
