/*
 * Holds one profile's activation rules (wifi networks, a start and end hour, and flags) and
 * converts them to and from a single comma-separated preference string.
 */
package org.talrero.csconfig.activation;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ProfileActivation {

    public ArrayList<String> wifiNetworks = new ArrayList<String>();
    public boolean wifiActivated = false;
    public boolean overridesAutoActivations = false;

    public boolean timeActivated = false;
    public int startHour = 0;
    public int endHour = 0;

    public ProfileActivation() {}

    public String toPreferenceString() {
        // Example output:
        // wifiActivated=true,overridesAutoActivation=false,timeActivated=true,startHour=8,endHour=17,wifiNetworks=
        // followed by newline Home newline Work. The key overridesAutoActivation must match the
        // prefix parsePreferenceString looks for.
        String pref = "wifiActivated="+wifiActivated+",overridesAutoActivation="+overridesAutoActivations+",timeActivated="+timeActivated+",startHour="+startHour+",endHour="+endHour+",wifiNetworks=";
        for(String w : wifiNetworks) {
            // Networks are newline-separated and written last, so a name that contains a newline
            // or a comma is split on parsing.
            pref += "\n"+w;
        }
        return pref;
    }

    public static ProfileActivation parsePreferenceString(String p) {
        ProfileActivation ret = new ProfileActivation();
        // Unknown tokens are ignored and missing keys keep their defaults. A non-numeric hour
        // makes Integer.parseInt throw NumberFormatException to the caller.
        StringTokenizer st = new StringTokenizer(p, ",");
        while(st.hasMoreTokens()) {
            String t = st.nextToken();
            if(t.startsWith("wifiActivated=")) {
                ret.wifiActivated = t.substring("wifiActivated=".length()).equals("true");
            }
            if(t.startsWith("overridesAutoActivation=")) {
                ret.overridesAutoActivations = t.substring("overridesAutoActivation=".length()).equals("true");
            }
            if(t.startsWith("timeActivated=")) {
                ret.timeActivated = t.substring("timeActivated=".length()).equals("true");
            }
            if(t.startsWith("startHour=")) {
                ret.startHour = Integer.parseInt(t.substring("startHour=".length()));
            }
            if(t.startsWith("endHour=")) {
                ret.endHour = Integer.parseInt(t.substring("endHour=".length()));
            }
            if(t.startsWith("wifiNetworks=")) {
                String networks = t.substring("wifiNetworks=".length());
                // The newline right after wifiNetworks= yields no empty token, so the example
                // parses to exactly Home and Work.
                StringTokenizer networkTokenizer = new StringTokenizer(networks, "\n");
                while(networkTokenizer.hasMoreTokens()) {
                    String name = networkTokenizer.nextToken();
                    ret.wifiNetworks.add(name);
                }
            }
        }

        return ret;
    }
}
