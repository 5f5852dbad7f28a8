/*
 * Reads and writes a key=value config file in external storage, kept as one shared copy at the
 * storage root and one copy per profile under cleanslate/<profile>/. Loading fills the value of
 * each ConfigField in MainActivity.allFields and marks the state pristine, and saving writes those
 * fields out in the same order. The static mainActivity decides whether pristine state and the
 * settings broadcast go through the activity instance or through MainActivity's static setter.
 */
package org.talrero.csconfig;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.talrero.csconfig.field.ConfigField;

public class ConfigFileHelper {
    static String fileName = "uci_user.cfg";
    /**
     * Set by any construction with a non-null activity; constructing with null leaves the existing
     * reference unchanged.
     */
    public static MainActivity mainActivity = null;

    PreferenceHelper preferenceHelper = null;

    private boolean file_profileExists(String profile) {
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "/cleanslate/" + profile + "/" + fileName);
        return file.exists();
    }

    private void file_createProfileDir(String profile) {
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "/cleanslate/" + profile + "/");
        file.mkdirs();
    }

    public ConfigFileHelper(MainActivity activity, PreferenceHelper preferenceHelper) {
        if (activity != null) {
            ConfigFileHelper.mainActivity = activity;
        }
        this.preferenceHelper = preferenceHelper;
    }

    /**
     * Loads the selected profile's file. If it is missing, loads the shared file, or defaults when
     * that is missing too, and copies the result into the profile file. Returns true only in that
     * copying case, and only when a profile is selected.
     */
    public boolean loadUCIConfig() throws IOException {
        boolean reloadActive = false;
        String selectedProfile = preferenceHelper.getPreferenceForProfile();

        // profile folder creation failure is not handled
        if (file_profileExists(selectedProfile) == false) {
            file_createProfileDir(selectedProfile);
        }

        if (loadUCIConfig(selectedProfile) == false) {
            loadUCIConfig(null);
            if (selectedProfile != null) {
                saveUCIConfig(selectedProfile);
                reloadActive = true;
            }
        }

        return reloadActive;
    }

    /**
     * Returns true only when the file existed and was read. A missing profile file returns false
     * and leaves all fields untouched, while a missing shared file resets every field to its
     * default.
     */
    public boolean loadUCIConfig(String profile) throws IOException {
        boolean reloadActive = false;
        File root = Environment.getExternalStorageDirectory();
        File file;

        if (profile != null) {
            file = new File(root, "/cleanslate/" + profile + "/" + fileName);
        } else {
            file = new File(root, fileName);
        }

        if (file.exists()) {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String s;
            HashMap<String, String> keyValues = new HashMap<>();
            while ((s = br.readLine()) != null) {
                if (s.startsWith("#")) continue;
                // Lines are split on "=" and empty tokens are skipped. "volume=30" gives key
                // volume and value 30; "a=b=c" keeps only b; "a=" or a blank line throws
                // NoSuchElementException and is dropped. For duplicate keys, the later line wins.
                StringTokenizer st = new StringTokenizer(s, "=");
                try {
                    String key = st.nextToken();
                    String value = st.nextToken();
                    if ((key != null) && (value != null)) {
                        Log.e("Load", "Loading uci: " + key + "=" + value);
                        keyValues.put(key, value);
                    }
                } catch (NoSuchElementException e) { }
            }
            br.close();

            for (ConfigField cf : MainActivity.allFields) {
                String mappedValue = keyValues.get(cf.getFieldIdentifier());

                // Stored numbers are shifted by the field's offset, so with offset 10 a stored 30
                // loads as 20. A missing key makes parseInt(null) throw, so the null passes
                // through and the default applies below. Non-numeric text is kept unchanged.
                if (cf.getOffset() != 0) {
                    try {
                        int value = Integer.parseInt(mappedValue);
                        value = value - cf.getOffset();

                        mappedValue = "" + value;
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                cf.setFieldValue(mappedValue);
                if (cf.getFieldValue() == null) {
                    cf.setFieldValue(cf.getDefaultValue());
                }

                Log.e("Load", "Loading uci to field: " + cf.getStringValue());
            }

            if (mainActivity != null) {
                mainActivity.setPristine(true);
            } else {
                MainActivity.setPristineValue(true);
            }

            reloadActive = true;
        } else if (profile == null) {
            for (ConfigField cf : MainActivity.allFields) {
                cf.setFieldValue(cf.getDefaultValue());
                Log.e("Load", "UCI Loading default value to field: " + cf.getStringValue());
            }
            if (mainActivity != null) {
                mainActivity.setPristine(false);
            } else {
                MainActivity.setPristineValue(false);
            }
        }

        return reloadActive;
    }

    /**
     * Writes the shared file first, then the selected profile's copy (creating its directory if
     * needed), so both hold the same values.
     */
    public void saveUCIConfig() {
        saveUCIConfig(null);
        String selectedProfile = preferenceHelper.getPreferenceForProfile();

        if (file_profileExists(selectedProfile) == false) {
            file_createProfileDir(selectedProfile);
        }
        saveUCIConfig(selectedProfile);

        if (mainActivity != null) {
            mainActivity.sendBroadcast(new Intent("SettingsChanged"));
        }
    }

    public void saveUCIConfig(String profile) {
        if (mainActivity != null) {
            mainActivity.isStorageWritePermissionGranted();
        }
        FileOutputStream f;
        File file;

        File root = Environment.getExternalStorageDirectory();
        if (profile != null) {
            file = new File(root, "/cleanslate/" + profile + "/" + fileName);
        } else {
            file = new File(root, fileName);
        }

        // Creates the file first so that setLastModified and the stream below have an existing
        // target.
        if (file.exists() == false) {
            try {
                boolean result = file.createNewFile();
                if (result == false) {
                    Log.e("Save UCI", "new file");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean result = file.setLastModified(System.currentTimeMillis());
        if (result == true) {
            Log.e("Save UCI", "last modified");
        }

        try {
            // Opens in append mode and then truncates to zero length, so the old content is
            // replaced.
            f = new FileOutputStream(file, true);

            try {
                f.getChannel().truncate(0);

                // No separator is written between fields, so loadUCIConfig can only split them
                // back into lines if each string carries its own line ending.
                for (ConfigField cf : MainActivity.allFields) {
                    Log.e("UCI Save", cf.getStringValueWithOffset());
                    f.write(cf.getStringValueWithOffset().getBytes());
                }
                f.close();
                if (mainActivity != null) {
                    mainActivity.setPristine(true);
                } else {
                    MainActivity.setPristineValue(true);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                f.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared file and reads its first line without using it; if the file is missing,
     * nothing happens.
     */
    public static void touchUCIConfig() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, fileName);
        if (file.exists()) {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            br.readLine();

            fr.close();
        }
    }
}
