/*
 * Builds the whole tree of configuration pages and fields for the device the app runs on, once,
 * when the class is first initialized. It picks which fields, ranges and defaults appear by asking
 * getProduct and the three capability helpers at the bottom of the class. The static block creates
 * ConfigField objects and groups them into ConfigSubPage lists. It wraps those lists into two
 * ConfigPage objects and appends both to MainActivity.dynamicPages. Every editable field is also
 * appended to the shared flat list MainActivity.allFields, while read-only TEXT and IMAGE fields
 * go only into page lists. The block ends by filling the icon and image maps that tie page icon
 * types and image types to drawable resource ids.
 */
package org.talrero.csconfig;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.talrero.csconfig.field.ConfigField;
import org.talrero.csconfig.field.ConfigFieldType;
import org.talrero.csconfig.field.ConfigPage;
import org.talrero.csconfig.field.ConfigPageIconType;
import org.talrero.csconfig.field.ConfigPageImageType;
import org.talrero.csconfig.field.ConfigSubPage;

/**
 * Every member is static. The initializer below runs once, the first time the class is touched.
 * MainActivity.allFields and MainActivity.dynamicPages must hold non-null lists by then, because
 * this block only appends to them and never creates them.
 */
public class PageAndFieldConfiguration {
    /**
     * The device models the page tree is tailored to. getProduct maps the running build to one of
     * these constants and falls back to U11 when no substring matches.
     */
    public enum PRODUCT{M10, U11, U11PLUS, U11_NOUGAT, UULTRA, U11LIFE, OP6}

    /**
     * Filled at the end of the static initializer with a drawable resource id for each page icon
     * type. A lookup for a type with no entry gets null from HashMap.get.
     */
    protected static HashMap<ConfigPageIconType, Integer> icons;
    /**
     * Holds the drawable ids for the two IMAGE field types used on the Color Control page.
     */
    protected static HashMap<ConfigPageImageType, Integer> images;

    static{
        //KAD SUBPAGE
        ConfigSubPage ambientPage = null;
        // The KAD page is built only for U11, U11_NOUGAT, U11LIFE and M10. isCleanSlateEdgeSense
        // admits the four U11 variants, the two exclusions drop U11PLUS, and the OR adds M10. For
        // UULTRA, U11PLUS and OP6, ambientPage stays null. The list assembly further down must
        // test the same condition, or a null sub-page would be added.
        if((isCleanSlateEdgeSense() && getProduct() != PRODUCT.U11PLUS && getProduct() != PRODUCT.OP6) || getProduct() == PRODUCT.M10) {
            // This is a page-local list. Each editable field below goes both here, to appear on
            // this page, and into MainActivity.allFields, the flat list of editable fields across
            // all pages.
            ArrayList<ConfigField> dynamicFieldsKad = new ArrayList<>();
            // This is the introductory TEXT card. Like every TEXT field in this block, it is
            // placed on its page but never registered in MainActivity.allFields. So the key
            // fp_text, which is shared by several intro cards, never appears among the registered
            // keys.
            ConfigField kad_text = new ConfigField("Ambient Display made smart, convenient and pocket safe", "Enable here and enjoy the notifications on your lockscreen without the need to press a button. Pull the phone from your pocket, or from its face down position and check. Phone will turn on automatically for a few seconds to peek on it periodically after a new notification. Double tap to dismiss.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsKad.add(kad_text);
            // This is the page's main switch, default "0". Defaults are passed as strings for
            // switches, sliders and numbers alike.
            ConfigField kad_on = new ConfigField("Notifications", true, "KAD on/off", ConfigFieldType.SWITCH, "kad_on", "0", false);
            dynamicFieldsKad.add(kad_on);
            // Registration follows construction order, so within each page the flat allFields list
            // keeps the same sequence as the on-screen layout.
            MainActivity.allFields.add(kad_on);

            // Default "1". This is one of the switches built with the short constructor, which
            // takes no range.
            ConfigField kad_start_after_proximity_left = new ConfigField("Start Later", "Leaving Pocket or Table will start previously proximity blocked KAD screen", ConfigFieldType.SWITCH, "kad_start_after_proximity_left", "1", true);
            dynamicFieldsKad.add(kad_start_after_proximity_left);
            MainActivity.allFields.add(kad_start_after_proximity_left);

            // Default "0". Per its description, this keeps the KAD screen from starting while the
            // phone is off the charger.
            ConfigField kad_only_on_charger = new ConfigField("Only On Charger", "Do not start while off the charger", ConfigFieldType.SWITCH, "kad_only_on_charger", "0", true);
            dynamicFieldsKad.add(kad_only_on_charger);
            MainActivity.allFields.add(kad_only_on_charger);

            // Per the description, blocking touch input here does not affect the double-tap
            // dismissal mentioned in the intro text.
            ConfigField kad_disable_touch_input = new ConfigField("Disable Touch Input", "Block Touch Input on KAD screen. Notice: Double tap still dismisses KAD screen!", ConfigFieldType.SWITCH, "kad_disable_touch_input", "1", true);
            dynamicFieldsKad.add(kad_disable_touch_input);
            MainActivity.allFields.add(kad_disable_touch_input);

            ConfigField kad_disable_fp_input = new ConfigField("Disable Fingerprint Input", "Block FP Input on KAD screen", ConfigFieldType.SWITCH, "kad_disable_fp_input", "1", true);
            dynamicFieldsKad.add(kad_disable_fp_input);
            MainActivity.allFields.add(kad_disable_fp_input);

            // The two-finger and three-finger gesture switches both default to "1" and are
            // independent keys. Nothing here links their values.
            ConfigField kad_two_finger_gesture = new ConfigField("Two Finger Gesture", "Stop KAD and keep screen on with 2 fingers touch", ConfigFieldType.SWITCH, "kad_two_finger_gesture", "1", true);
            dynamicFieldsKad.add(kad_two_finger_gesture);
            MainActivity.allFields.add(kad_two_finger_gesture);

            ConfigField kad_three_finger_gesture = new ConfigField("Three Finger Gesture", "Stop KAD and keep screen on with 3 fingers touch", ConfigFieldType.SWITCH, "kad_three_finger_gesture", "1", true);
            dynamicFieldsKad.add(kad_three_finger_gesture);
            MainActivity.allFields.add(kad_three_finger_gesture);

            // Slider range is 5 to 16 in half-second units, default 11. Traced: 11 half seconds is
            // 5.5 seconds on screen, and the range spans 2.5 to 8 seconds.
            ConfigField kad_halfseconds = new ConfigField("Display Time", true, "KAD display time in Half seconds", ConfigFieldType.SLIDER, "kad_halfseconds", "11", 5, 16, false);
            dynamicFieldsKad.add(kad_halfseconds);
            MainActivity.allFields.add(kad_halfseconds);

            // Count of appearances per notification, 1 to 10, default 4.
            ConfigField kad_repeat_times = new ConfigField("Number of Appearance", "Number of appearances per notification", ConfigFieldType.SLIDER, "kad_repeat_times", "4", 1, 10, false);
            dynamicFieldsKad.add(kad_repeat_times);
            MainActivity.allFields.add(kad_repeat_times);

            // This switch works with kad_repeat_period_sec below. Per the descriptions, with it on
            // and the initial delay at 4 seconds, the sleep between appearances doubles each time:
            // 4, 8, 16 and so on.
            ConfigField kad_repeat_multiply_period = new ConfigField("Doubled delays", "Double the time of sleep between each appearance", ConfigFieldType.SWITCH, "kad_repeat_multiply_period", "1", true);
            dynamicFieldsKad.add(kad_repeat_multiply_period);
            MainActivity.allFields.add(kad_repeat_multiply_period);

            // Range 4 to 20 seconds. The default 4 sits at the lower bound, so users can only
            // lengthen it.
            ConfigField kad_repeat_period_sec = new ConfigField("Delay between Appearances", "Initial sleep seconds between each appearance", ConfigFieldType.SLIDER, "kad_repeat_period_sec", "4", 4, 20, true);
            dynamicFieldsKad.add(kad_repeat_period_sec);
            MainActivity.allFields.add(kad_repeat_period_sec);

            // Default 2 half seconds, which is one second. The range 1 to 6 half seconds gives 0.5
            // to 3 seconds before the first appearance.
            ConfigField kad_start_delay_halfseconds = new ConfigField("Half Seconds before Showing First", "Time in half seconds before actually showing the KAD screen first appearance.", ConfigFieldType.SLIDER, "kad_start_delay_halfseconds", "2", 1, 6, true);
            dynamicFieldsKad.add(kad_start_delay_halfseconds);
            MainActivity.allFields.add(kad_start_delay_halfseconds);

            // The tint switch pairs with the two sliders that follow, which give the tint values
            // used while it is on.
            ConfigField kad_kcal = new ConfigField("Grayscale Display Tint", true, "Set gray tint on KAD screen", ConfigFieldType.SWITCH, "kad_kcal", "1", true);
            dynamicFieldsKad.add(kad_kcal);
            MainActivity.allFields.add(kad_kcal);

            // Range 120 to 255, default 135. This is narrower than the 0 to 255 range of the
            // similarly named kcal_val slider on the Color Control page.
            ConfigField kad_kcal_val = new ConfigField("Grayscale Tint Magic Value", "Grayscale tint color Magic Value", ConfigFieldType.SLIDER, "kad_kcal_val", "135", 120, 255, true);
            dynamicFieldsKad.add(kad_kcal_val);
            MainActivity.allFields.add(kad_kcal_val);

            // Range 150 to 255, default 255, so the default is the maximum of the slider.
            ConfigField kad_kcal_cont = new ConfigField("Grayscale Tint Contrast Value", "Grayscale tint color Contrast Value", ConfigFieldType.SLIDER, "kad_kcal_cont", "255", 150, 255, true);
            dynamicFieldsKad.add(kad_kcal_cont);
            MainActivity.allFields.add(kad_kcal_cont);

            // The page object exists only inside this branch. Its four constructor arguments are a
            // short title, a long title, an icon type, and the ordered field list.
            ambientPage = new ConfigSubPage("KAD", "Kernel Ambient Display", ConfigPageIconType.AMBIENTDISPLAY, dynamicFieldsKad);
        }

        //LED SUBPAGE
        ConfigSubPage ledPage;
        {
            // The LED page is built for every product. Only the set of fields on it varies.
            ArrayList<ConfigField> dynamicFieldsLed = new ArrayList<>();
            ConfigField led_text = new ConfigField("Notification LED on a new level", "Set you preference to have a nicer looking and more useful Notification/Charging LED.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsLed.add(led_text);

            // The pulse switch is registered for all products, so every LED page has at least the
            // intro card and this switch.
            ConfigField bln_rgb_pulse = new ConfigField("Notification Pulse", true, "LED pulsating on/off. LED will blink with a nice pulsation or pattern instead of simple blinking.", ConfigFieldType.SWITCH, "bln_rgb_pulse", "1", false);
            dynamicFieldsLed.add(bln_rgb_pulse);
            MainActivity.allFields.add(bln_rgb_pulse);

            // The pattern slider is added for U11, U11_NOUGAT, U11LIFE and U11PLUS. OP6 is not an
            // edge-sense product, so its exclusion changes nothing here.
            if(getProduct() != PRODUCT.OP6 && isCleanSlateEdgeSense()) {
                ConfigField bln_rgb_pulse_pattern = new ConfigField("Notification Pattern", "0-4 pattern types", ConfigFieldType.SLIDER, "bln_rgb_pulse_pattern", "0", 0, 4, true);
                // The tooltip gives a name to each of the five slider positions, 0 through 4.
                bln_rgb_pulse_pattern.setTooltip("0 normal pulse, 1 slow pulse, 2 triple, 3 tr.up, 4 tr.down");
                dynamicFieldsLed.add(bln_rgb_pulse_pattern);
                MainActivity.allFields.add(bln_rgb_pulse_pattern);
            }

            // The blink-on-charger fields are added for U11, U11LIFE, U11PLUS and M10. U11_NOUGAT
            // is not listed, so a build below API level 26 that getProduct classifies as
            // U11_NOUGAT does not show them.
            if(getProduct() == PRODUCT.U11 || getProduct() == PRODUCT.U11LIFE || getProduct() == PRODUCT.U11PLUS || getProduct() == PRODUCT.M10) {
                // This switch uses the constructor overload that also takes a 0 to 1 range. Most
                // switches in this block use the shorter form without one.
                ConfigField bln_rgb_pulse_blink_on_charger = new ConfigField("Blink On Charger", "Will start blinking even on charger (needs Companion App).", ConfigFieldType.SWITCH, "bln_rgb_pulse_blink_on_charger", "0", 0, 1, false);
                dynamicFieldsLed.add(bln_rgb_pulse_blink_on_charger);
                MainActivity.allFields.add(bln_rgb_pulse_blink_on_charger);

                // A percentage slider from 0 to 100, default 95. Per the description, a
                // notification while charging blinks red when the battery is below this level.
                ConfigField bln_rgb_pulse_blink_on_charger_red_limit = new ConfigField("Blink On Charger Red Limit", "Percentage below which blink red while charging and notification", ConfigFieldType.SLIDER, "bln_rgb_pulse_blink_on_charger_red_limit", "95", 0, 100, true);
                dynamicFieldsLed.add(bln_rgb_pulse_blink_on_charger_red_limit);
                MainActivity.allFields.add(bln_rgb_pulse_blink_on_charger_red_limit);
            }

            // OP6 gets no chromatic-charge or LED dimming fields. Its LED page holds only the
            // intro card and the pulse switch.
            if(getProduct() != PRODUCT.OP6) {
                ConfigField bln_rgb_batt_colored = new ConfigField("Chromatic Charge LED", true, "Colored LED while charging turning gradually from amber to green", ConfigFieldType.SWITCH, "bln_rgb_batt_colored", "1", false);
                dynamicFieldsLed.add(bln_rgb_batt_colored);
                MainActivity.allFields.add(bln_rgb_batt_colored);

                // UULTRA keeps the chromatic switch and the dimming slider but skips the discrete
                // switch and the three level thresholds.
                if (getProduct() != PRODUCT.UULTRA) {
                    // Per the description, this replaces continuous colour shifting with four
                    // fixed colours while charging.
                    ConfigField bln_rgb_batt_colored_discrete = new ConfigField("Chromatic Charge Discrete", "Use 4 well distinguished LED colors instead of continuous color shifting", ConfigFieldType.SWITCH, "bln_rgb_batt_colored_discrete", "0", false);
                    dynamicFieldsLed.add(bln_rgb_batt_colored_discrete);
                    MainActivity.allFields.add(bln_rgb_batt_colored_discrete);

                    // The three level thresholds default to rising values: 35, 75, 95. Per their
                    // descriptions, at the defaults a charge of 50 is above the red limit and
                    // below the amber limit, so the LED is amber. At 96 it is above the
                    // golden-green limit, so the LED is green.
                    ConfigField bln_rgb_batt_colored_lvl0 = new ConfigField("Chromatic Battery Level Red", "Max charge level under which LED is Color Reddish", ConfigFieldType.SLIDER, "bln_rgb_batt_colored_lvl_0", "35", 0, 99, true);
                    dynamicFieldsLed.add(bln_rgb_batt_colored_lvl0);
                    MainActivity.allFields.add(bln_rgb_batt_colored_lvl0);

                    ConfigField bln_rgb_batt_colored_lvl1 = new ConfigField("Chromatic Battery Level Amber", "Max charge level under which LED is Color Amber.", ConfigFieldType.SLIDER, "bln_rgb_batt_colored_lvl_1", "75", 0, 99, true);
                    dynamicFieldsLed.add(bln_rgb_batt_colored_lvl1);
                    MainActivity.allFields.add(bln_rgb_batt_colored_lvl1);

                    // This slider's upper bound is 100, while the two before it stop at 99. Per
                    // the description, 100 is the point where full pulsing green is used.
                    ConfigField bln_rgb_batt_colored_lvl2 = new ConfigField("Chromatic Battery Level Golden Green", "Max charge level under which LED is Color Golden Green. Over this, Green is used. At 100% - full pulsing Green.", ConfigFieldType.SLIDER, "bln_rgb_batt_colored_lvl_2", "95", 0, 100, true);
                    dynamicFieldsLed.add(bln_rgb_batt_colored_lvl2);
                    MainActivity.allFields.add(bln_rgb_batt_colored_lvl2);
                }
                // The last argument evaluates getProduct() != PRODUCT.OP6. Inside this non-OP6
                // branch that expression is always true.
                ConfigField bln_rgb_light_level = new ConfigField("LED Light Dimming", true, "Level of dimming, higher the dimmer 0-20", ConfigFieldType.SLIDER, "bln_rgb_light_level", "0", 0, 20, getProduct() != PRODUCT.OP6);
                dynamicFieldsLed.add(bln_rgb_light_level);
                MainActivity.allFields.add(bln_rgb_light_level);
            }


            // The LED page is always created, and ledPage is always non-null. The notification
            // list adds it unconditionally.
            ledPage = new ConfigSubPage("LED", "LED Settings", ConfigPageIconType.LED, dynamicFieldsLed);
        }
        //BLN SUBPAGE
        ConfigSubPage blnPage = null;
        // isWithoutVirtualKeys is true for U11PLUS and OP6. So the Button Lights page exists for
        // M10, U11, U11_NOUGAT, UULTRA and U11LIFE, and otherwise blnPage stays null. The list
        // assembly below repeats this same test.
        if(!isWithoutVirtualKeys()) {
            ArrayList<ConfigField> dynamicFieldsBln = new ArrayList<>();
            ConfigField bln_text = new ConfigField("Use Back and App-switch key LED for more", "Set you preference to use aesthetic pulsating blinks for notifications. Set a dimming to the button LEDs.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsBln.add(bln_text);
            // The main switch for button-light notifications, default "1".
            ConfigField bln = new ConfigField("Notifications", true, "BLN switch on/off", ConfigFieldType.SWITCH, "bln", "1", false);
            dynamicFieldsBln.add(bln);
            MainActivity.allFields.add(bln);

            // These two switches are added only for edge-sense products. Within this branch that
            // means U11, U11_NOUGAT and U11LIFE.
            if (isCleanSlateEdgeSense()) {
                ConfigField bln_ignore_vibration = new ConfigField("Ignore Vibration detection", "Do not trigger upon vibration based notification detection", ConfigFieldType.SWITCH, "bln_ignore_vibration", "0", true);
                dynamicFieldsBln.add(bln_ignore_vibration);
                MainActivity.allFields.add(bln_ignore_vibration);

                // Per the description, on means blink both on and off the charger, and off means
                // blink only while charging. The default "1" is the on case.
                ConfigField bln_no_charger_switch = new ConfigField("Blink Off-Charger", "Blink off of charger too (set this on), Only blink while charging (set this off)", ConfigFieldType.SWITCH, "bln_no_charger_switch", "1", true);
                dynamicFieldsBln.add(bln_no_charger_switch);
                MainActivity.allFields.add(bln_no_charger_switch);
            }

            // Per the description, 0 means unlimited and 50 is the cap. Default 6.
            ConfigField bln_number = new ConfigField("Number of Button Blinks", "0 Infinity - Max 50", ConfigFieldType.SLIDER, "bln_number", "6", 0, 50, false);
            dynamicFieldsBln.add(bln_number);
            MainActivity.allFields.add(bln_number);

            // Exactly one of the two bln_speed variants is added. Inside this branch the product
            // is one of M10, U11, U11_NOUGAT, UULTRA or U11LIFE, and each of those satisfies
            // exactly one of isCleanSlateEdgeSense and isCleanSlateNoEdgeSense. Both variants
            // share the key bln_speed, so allFields never gets two entries for it on one device.
            if (isCleanSlateEdgeSense()) {
                ConfigField bln_speed = new ConfigField("Speed of Button Blinks", "Slowest 0 - Fastest 2", ConfigFieldType.SLIDER, "bln_speed", "1", 0, 2, true);
                dynamicFieldsBln.add(bln_speed);
                MainActivity.allFields.add(bln_speed);
            }
            // This variant covers UULTRA and M10. It has a range of 0 to 9, default 5, and a scale
            // described in the opposite direction: 0 is fastest. The edge-sense variant runs 0 to
            // 2, default 1, with 0 slowest. Code that reads bln_speed has to interpret the value
            // according to the product.
            if (isCleanSlateNoEdgeSense()) {
                ConfigField bln_speed = new ConfigField("Speed of Button Blinks", "Fastest 0 - Slowest 9", ConfigFieldType.SLIDER, "bln_speed", "5", 0, 9, true);
                dynamicFieldsBln.add(bln_speed);
                MainActivity.allFields.add(bln_speed);
            }

            // Dim blinking after the normal sequence is offered only on edge-sense products.
            if (isCleanSlateEdgeSense()) {

                ConfigField bln_dim_blink = new ConfigField("Dim Blinks", "Dimmed blinking after finishing normal BLN", ConfigFieldType.SWITCH, "bln_dim_blink", "0", true);
                dynamicFieldsBln.add(bln_dim_blink);
                MainActivity.allFields.add(bln_dim_blink);

                // As with bln_number, 0 means unlimited per the description, up to 50. Default 6.
                ConfigField bln_dim_number = new ConfigField("Number of Dimmed Blinks", "0 Infinity - Max 50", ConfigFieldType.SLIDER, "bln_dim_number", "6", 0, 50, true);
                dynamicFieldsBln.add(bln_dim_number);
                MainActivity.allFields.add(bln_dim_number);
            }
            // Range 0 to 20, default 6. Per the description, 20 turns the normal key light off, so
            // higher values mean dimmer.
            ConfigField bln_light_level = new ConfigField("Dimming", true, "Level of dimming, higher the dimmer 0-20, 20 = normal key light off", ConfigFieldType.SLIDER, "bln_light_level", "6", 0, 20, false);
            dynamicFieldsBln.add(bln_light_level);
            MainActivity.allFields.add(bln_light_level);

            // Created only inside this branch. The page uses the VIRTUALKEYS icon type.
            blnPage = new ConfigSubPage("Button Lights", "Button Lights", ConfigPageIconType.VIRTUALKEYS, dynamicFieldsBln);
        }
        //FLASHLIGHT SUBPAGE
        ConfigSubPage flashPage;
        {

            // The Flashlight page is built for every product, but OP6 gets only the intro card.
            // The page is also left out of the notification list for OP6.
            ArrayList<ConfigField> dynamicFieldsFlash = new ArrayList<>();
            ConfigField flash_text = new ConfigField("The Flashlight can do more", "The back of these phone can look really beautiful. If you have the right case, it's safe to put it face down without scratches." +
                    " You can still see your notifications with Flashlight blinking.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsFlash.add(flash_text);

            if(getProduct() != PRODUCT.OP6) {
                // The main switch for flash blinking on notifications, default "1".
                ConfigField flash_blink = new ConfigField("Notifications", true, "Flash blink on/off", ConfigFieldType.SWITCH, "flash_blink", "1", false);
                dynamicFieldsFlash.add(flash_blink);
                MainActivity.allFields.add(flash_blink);

                // UULTRA gets no flashing for incoming calls. Every other non-OP6 product does.
                if (getProduct() != PRODUCT.UULTRA){
                    // Per the description, the face-down and bright-blink switches below also
                    // affect call flashing.
                    ConfigField flash_blink_ringing = new ConfigField("Calls", true, "Flash while incoming call ringing (face down /bright blink switch affects this)", ConfigFieldType.SWITCH, "flash_blink_ringing", "1", false);
                    dynamicFieldsFlash.add(flash_blink_ringing);
                    MainActivity.allFields.add(flash_blink_ringing);
                }

                // Per the description, this depends on the separate Companion app to detect the
                // face-down position.
                ConfigField flash_only_face_down = new ConfigField("Face down", "Start only while phone face down (e.g. table, bed) (needs Companion app)", ConfigFieldType.SWITCH, "flash_only_face_down", "1", false);
                dynamicFieldsFlash.add(flash_only_face_down);
                MainActivity.allFields.add(flash_only_face_down);

                if (isCleanSlateEdgeSense()) {
                    // Edge-sense products get the option to ignore vibration-based notification
                    // detection here and on the Button Lights page.
                    ConfigField flash_ignore_vibration = new ConfigField("Ignore Vibration detection", "Do not trigger upon vibration based notification detection", ConfigFieldType.SWITCH, "flash_ignore_vibration", "0", true);
                    dynamicFieldsFlash.add(flash_ignore_vibration);
                    MainActivity.allFields.add(flash_ignore_vibration);
                }

                // Per the description, with this on, notifications without vibration do not start
                // the flash.
                ConfigField flash_haptic_mode = new ConfigField("Flash only when Vibrating", "Start only when notification has vibration", ConfigFieldType.SWITCH, "flash_haptic_mode", "0", true);
                dynamicFieldsFlash.add(flash_haptic_mode);
                MainActivity.allFields.add(flash_haptic_mode);

                // Per the description, on limits dimming to the hours set by the two sliders
                // below, and off dims all the time.
                ConfigField flash_dim_use_period = new ConfigField("Dim Period", true, "Should only dim in specific hours (on) or all the time (off)", ConfigFieldType.SWITCH, "flash_dim_use_period", "1", true);
                dynamicFieldsFlash.add(flash_dim_use_period);
                MainActivity.allFields.add(flash_dim_use_period);

                // The default window of 22 to 6 wraps past midnight, so the start hour is greater
                // than the end hour. Both ends are plain hours from 0 to 23.
                ConfigField flash_dim_start_hour = new ConfigField("Dim Period Start", "Start hour 0-23", ConfigFieldType.SLIDER, "flash_dim_start_hour", "22", 0, 23, true);
                dynamicFieldsFlash.add(flash_dim_start_hour);
                MainActivity.allFields.add(flash_dim_start_hour);

                ConfigField flash_dim_end_hour = new ConfigField("Dim Period End", "Ending hour 0-23", ConfigFieldType.SLIDER, "flash_dim_end_hour", "6", 0, 23, true);
                dynamicFieldsFlash.add(flash_dim_end_hour);
                MainActivity.allFields.add(flash_dim_end_hour);

                // A three-way mode from 0 to 2, default 1. Per the description: 0 means no
                // dimming, 1 means no bright blinks, 2 means fully off.
                ConfigField flash_dim_mode = new ConfigField("Dim Mode", "Should or not dim the Flashlight blinks: 0 - don't dim, 1 - do no bright blink, 2 - fully off", ConfigFieldType.SLIDER, "flash_dim_mode", "1", 0, 2, true);
                dynamicFieldsFlash.add(flash_dim_mode);
                MainActivity.allFields.add(flash_dim_mode);

                // Bright blinks are on by default. The slider below sets how often they occur.
                ConfigField flash_blink_bright = new ConfigField("Bright Blink", "Do bright blinks", ConfigFieldType.SWITCH, "flash_blink_bright", "1", false);
                dynamicFieldsFlash.add(flash_blink_bright);
                MainActivity.allFields.add(flash_blink_bright);

                // Range 1 to 10, default 5. Per the description, this sets how often bright blinks
                // occur.
                ConfigField flash_blink_bright_number = new ConfigField("Bright Blink Number", "Periodicity of bright blinks", ConfigFieldType.SLIDER, "flash_blink_bright_number", "5", 1, 10, true);
                dynamicFieldsFlash.add(flash_blink_bright_number);
                MainActivity.allFields.add(flash_blink_bright_number);

                // Range 0 to 50, default 46. Per the description, 0 means unlimited.
                ConfigField flash_blink_number = new ConfigField("Blink Max Number", true, "Stop Flashing at a maximum number of blinks 0 infinite - 50 max", ConfigFieldType.SLIDER, "flash_blink_number", "46", 0, 50, true);
                dynamicFieldsFlash.add(flash_blink_number);
                MainActivity.allFields.add(flash_blink_number);

                // Range 1 to 10 seconds, default 4. This is the starting delay between blinks.
                ConfigField flash_blink_wait_sec = new ConfigField("Blink Delay", "Period between blinks in Sec", ConfigFieldType.SLIDER, "flash_blink_wait_sec", "4", 1, 10, true);
                dynamicFieldsFlash.add(flash_blink_wait_sec);
                MainActivity.allFields.add(flash_blink_wait_sec);

                // Works with the max-increase slider below. Per the descriptions, when on, the
                // period between blinks grows gradually from the base delay.
                ConfigField flash_blink_wait_inc = new ConfigField("Blink Delay Increase", "Increase Period gradually between blinks", ConfigFieldType.SWITCH, "flash_blink_wait_inc", "1", true);
                dynamicFieldsFlash.add(flash_blink_wait_inc);
                MainActivity.allFields.add(flash_blink_wait_inc);

                // Range 1 to 8 seconds. The default 8 is the top of the range.
                ConfigField flash_blink_wait_inc_max = new ConfigField("Blink Max Delay Increase", "Maximum Increase Period in Sec", ConfigFieldType.SLIDER, "flash_blink_wait_inc_max", "8", 1, 8, true);
                dynamicFieldsFlash.add(flash_blink_wait_inc_max);
                MainActivity.allFields.add(flash_blink_wait_inc_max);
            }
            // The page is constructed for every product, so flashPage is never null. Its inclusion
            // is decided in the list assembly.
            flashPage = new ConfigSubPage("Flashlight", "Flashlight Notification", ConfigPageIconType.FLASH, dynamicFieldsFlash);
        }
        //VIBRATION SUBPAGE
        ConfigSubPage vibPage;
        {
            // The Vibration page is built and listed for every product.
            ArrayList<ConfigField> dynamicFieldsVib = new ArrayList<>();
            ConfigField vib_text = new ConfigField("Vibration feedback made smarter", "Why not vibrate stronger when in your pocket and not just keyboard feedback? Why not remind of unchecked " +
                    "notifications with a slight buzz in your pocket after a while? Check these options below.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);

            dynamicFieldsVib.add(vib_text);
            // The notification reminder fields exist only off OP6. Their description ties them to
            // the flashlight blinking, which OP6 does not have.
            if(getProduct() != PRODUCT.OP6){
                ConfigField vib_notification_reminder = new ConfigField("Notification Reminder", true, "Remind periodically if notification not checked with a small vibration. Needs Flashlight Notif set On", ConfigFieldType.SWITCH, "vib_notification_reminder", "1", false);
                dynamicFieldsVib.add(vib_notification_reminder);
                MainActivity.allFields.add(vib_notification_reminder);

                // Range 5 to 30, default 12. Per the description, at the default the phone
                // vibrates once every 12 flashlight blinks.
                ConfigField vib_notification_slowness = new ConfigField("Reminder Delay", "At each number of flashlight blinks will vibrate", ConfigFieldType.SLIDER, "vib_notification_slowness", "12", 5, 30, true);
                dynamicFieldsVib.add(vib_notification_slowness);
                MainActivity.allFields.add(vib_notification_slowness);

                // Duration in milliseconds, 1 to 500, default 250.
                ConfigField vib_notification_length = new ConfigField("Reminder Vib Time", "Vibration time in milisec", ConfigFieldType.SLIDER, "vib_notification_length", "250", 1, 500, true);
                dynamicFieldsVib.add(vib_notification_length);
                MainActivity.allFields.add(vib_notification_length);
            }


            // The booster switch and the in-pocket switch are added for every product.
            ConfigField notification_booster = new ConfigField("Notification Booster", true, "Boost vibration upon notifications On/Off", ConfigFieldType.SWITCH, "notification_booster", "1", false);
            dynamicFieldsVib.add(notification_booster);
            MainActivity.allFields.add(notification_booster);

            // Per the description, this depends on the Companion app for pocket detection.
            ConfigField boost_only_in_pocket = new ConfigField("Boost In pocket", "Boost notif vibration only in pocket (needs Companion app)", ConfigFieldType.SWITCH, "boost_only_in_pocket", "1", true);
            dynamicFieldsVib.add(boost_only_in_pocket);
            MainActivity.allFields.add(boost_only_in_pocket);

            // Only OP6 gets the overdrive slider. Its range is 70 to 100 percent, and per the
            // description 70 matches the stock strength. The default is 100.
            if(getProduct() == PRODUCT.OP6){
                ConfigField notification_booster_overdrive_perc = new ConfigField("Notification booster overdrive", "Override percentage 70% default stock strength, 100% max", ConfigFieldType.SLIDER, "notification_booster_overdrive_perc", "100", 70, 100, false);
                dynamicFieldsVib.add(notification_booster_overdrive_perc);
                MainActivity.allFields.add(notification_booster_overdrive_perc);
            }

            // Off by default. Per the description, the power slider below applies only when this
            // override is on.
            ConfigField vibration_power_set = new ConfigField("Vibration power override", true, "Set if you want to override default power for typing, buttons", ConfigFieldType.SWITCH, "vibration_power_set", "0", false);
            dynamicFieldsVib.add(vibration_power_set);
            MainActivity.allFields.add(vibration_power_set);

            // Range 0 to 100 percent, default 70. Per the description, 0 turns it off.
            ConfigField vibration_power_percentage = new ConfigField("Vibration power level", "Override percentage 0% off, 100% maximum", ConfigFieldType.SLIDER, "vibration_power_percentage", "70", 0, 100, false);
            dynamicFieldsVib.add(vibration_power_percentage);
            MainActivity.allFields.add(vibration_power_percentage);

            vibPage = new ConfigSubPage("Vibration", "Vibration", ConfigPageIconType.VIBRATION, dynamicFieldsVib);
        }
        //SMART SUBPAGE
        ConfigSubPage smartPage;
        {
            // The three tooltip strings are shared, so a mode's silent-mode switch and its
            // inactivity number show the same text.
            String tooltipSmartTrim = "SMART Trim mode: KAD: for shorter times / less repetition - Flashlight: less bright blinks / blink delays longer";
            String tooltipSmartStop = "SMART Stop: KAD: off - Flash: no bright blinks / blink delays longer - Vib notif reminder: longer delays - BLN: on charger ";
            String tooltipSmartHibernate = "SMART Hibernate: KAD: off - Flash: off - Vib notif reminder: off - BLN: on charger - Notif booster: off - RGB led: dimmed";

            ArrayList<ConfigField> dynamicFieldsSmart = new ArrayList<>();
            // Per the text, modes escalate with inactivity time: Trim, then Stop, then Hibernate.
            ConfigField smart_text = new ConfigField("Smart Notification Intensities", "Based on the time passed without your activity, the phone can fall back to less intensive, less battery heavy notification modes (Trim > Stop > Hibernate). Also you can set phone volume's Silent/DND mode to trigger these Smart Notification intensity levels for an easy switching.", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsSmart.add(smart_text);
            // Default "1". Per the description, silent mode triggers Smart-Stop; the Hibernate
            // variant below defaults to "0".
            ConfigField smart_silent_mode_stop = new ConfigField("DND Switch Smart-Stop", "Silent mode triggers Smart-Stop notif mode (needs Companion app)", ConfigFieldType.SWITCH, "smart_silent_mode_stop", "1", false);
            smart_silent_mode_stop.setTooltip(tooltipSmartStop);
            dynamicFieldsSmart.add(smart_silent_mode_stop);
            MainActivity.allFields.add(smart_silent_mode_stop);
            ConfigField smart_silent_mode_hibernate = new ConfigField("DND Switch Smart-Hibernate", "Silent mode triggers Smart-Hibernate notif mode (needs Companion app)", ConfigFieldType.SWITCH, "smart_silent_mode_hibernate", "0", false);
            smart_silent_mode_hibernate.setTooltip(tooltipSmartHibernate);
            dynamicFieldsSmart.add(smart_silent_mode_hibernate);
            MainActivity.allFields.add(smart_silent_mode_hibernate);
            // This is a NUMBER field rather than a slider. Its range is 0 to 2880 minutes, which
            // is 48 hours, and 0 switches the mode off. The defaults escalate across the three
            // modes: 6, 60 and 240 minutes.
            ConfigField smart_trim_inactive_mins = new ConfigField("Smart-Trim Notif inactivity time", "Minutes of inactivity to trigger Smart-Trim mode. Less intense notifications. (0 - off)", ConfigFieldType.NUMBER, "smart_trim_inactive_mins", "6", 0, 2880, true);
            dynamicFieldsSmart.add(smart_trim_inactive_mins);
            smart_trim_inactive_mins.setTooltip(tooltipSmartTrim);
            MainActivity.allFields.add(smart_trim_inactive_mins);
            // Its tooltip is the Stop tooltip, shared with the silent-mode Smart-Stop switch
            // above.
            ConfigField smart_stop_inactive_mins = new ConfigField("Smart-Stop Notif inactivity time", "Minutes to trigger Smart-Trim mode. Rather reduced intensity. (0 - off)", ConfigFieldType.NUMBER, "smart_stop_inactive_mins", "60", 0, 2880, true);
            smart_stop_inactive_mins.setTooltip(tooltipSmartStop);
            dynamicFieldsSmart.add(smart_stop_inactive_mins);
            MainActivity.allFields.add(smart_stop_inactive_mins);
            // Same 0 to 2880 minute range as the other two. The default of 240 minutes is four
            // hours.
            ConfigField smart_hibernate_inactive_mins = new ConfigField("Smart-Hibernate Notif inactivity time", "Minutes to trigger Smart-Hibernate mode. Bare minimum: only dimmed Notification LED. (0 - off)", ConfigFieldType.NUMBER, "smart_hibernate_inactive_mins", "240", 0, 2880, true);
            smart_hibernate_inactive_mins.setTooltip(tooltipSmartHibernate);
            dynamicFieldsSmart.add(smart_hibernate_inactive_mins);
            MainActivity.allFields.add(smart_hibernate_inactive_mins);

            // The Smart page is built, and its fields registered in allFields, for every product
            // including OP6. The page itself is listed only for non-OP6 products.
            smartPage = new ConfigSubPage("Smart", "Smart Timing", ConfigPageIconType.SMART, dynamicFieldsSmart);
        }

        //FILLING WITH DATA DEPENDING ON MACHINE TYPE
        ArrayList<ConfigSubPage> dynamicSubPagesNotifications = new ArrayList<>();
        {
            //BUILDING FINAL LISTS
            if(getProduct() != PRODUCT.OP6)
                dynamicSubPagesNotifications.add(smartPage);

            // This is the same condition used where ambientPage was built, so a null sub-page
            // never enters the list. Changing one test without the other would either add null or
            // drop a built page.
            if((isCleanSlateEdgeSense() && getProduct() != PRODUCT.U11PLUS && getProduct() != PRODUCT.OP6)|| getProduct() == PRODUCT.M10){
                dynamicSubPagesNotifications.add(ambientPage);
            }
            // The resulting order for U11 is Smart, KAD, LED, Button Lights, Flashlight,
            // Vibration. For UULTRA it is Smart, LED, Button Lights, Flashlight, Vibration. For
            // OP6 it is LED, Vibration.
            dynamicSubPagesNotifications.add(ledPage);
            // This repeats the test that decided whether blnPage was built, keeping null out of
            // the list for U11PLUS and OP6.
            if(!isWithoutVirtualKeys()) {
                dynamicSubPagesNotifications.add(blnPage);
            }

            // flashPage is non-null for every product. This test only keeps the text-only OP6
            // version off the list.
            if(getProduct() != PRODUCT.OP6)
                dynamicSubPagesNotifications.add(flashPage);
            // Vibration is always last among the notification sub-pages.
            dynamicSubPagesNotifications.add(vibPage);

        }
        // The first top-level page. It gathers the sub-pages in the order built just above.
        ConfigPage notifications = new ConfigPage("Notifications", "Notifications", ConfigPageIconType.NOTIFICATIONS, dynamicSubPagesNotifications);

        //FINGERPRINT SUBPAGE
        ConfigSubPage fpPage;
        {
            ArrayList<ConfigField> dynamicFieldsFingerprint = new ArrayList<>();
            // Uses the same fp_text key as the other intro cards. Since it is never registered,
            // the key is never among the registered ones.
            ConfigField fp_text = new ConfigField("Use Fingerprint Scanner for more", "Enable fingerprint button as a Doubletap sleep button, or a mappable HOME input button with other " +
                    "configuration apps .", ConfigFieldType.TEXT, "fp_text", "0", 0, 1, false);
            dynamicFieldsFingerprint.add(fp_text);
            ConfigField fingerprint_mode;

            // There are three variants of the same fingerprint_mode key. The first branch covers
            // every product except U11PLUS and OP6 (0 to 2, default 2). The else-if is reached
            // only by U11PLUS and OP6, and it excludes OP6, so it applies to U11PLUS only (0 to 4,
            // default 2). The final else is OP6 (0 to 3, default 0).
            if(getProduct() != PRODUCT.U11PLUS && getProduct() != PRODUCT.OP6)
                fingerprint_mode = new ConfigField("Fingerprint Mode", "Home - Stock / Mappable / Doubletap Sleep", ConfigFieldType.SLIDER, "fingerprint_mode", "2", 0, 2, false);
            else if(getProduct() != PRODUCT.OP6)
                fingerprint_mode = new ConfigField("Fingerprint Mode", "0 Home - Stock / 1 Mappable / 2 Doubletap Sleep \n 3 Double tap = home, longer double tap = sleep) \n 4 Double tap = home, Triple = sleep", ConfigFieldType.SLIDER, "fingerprint_mode", "2", 0, 4, false);
            else
                fingerprint_mode = new ConfigField("Fingerprint Mode", "0 Home - Stock / 1 Mappable Home \n2 Home (or App Select) + Doubletap Sleep \n3 Double tap = Home (or App Select), Triple = sleep", ConfigFieldType.SLIDER, "fingerprint_mode", "0", 0, 3, false);
            // Whichever variant was chosen, exactly one fingerprint_mode entry is registered.
            dynamicFieldsFingerprint.add(fingerprint_mode);
            MainActivity.allFields.add(fingerprint_mode);

            // Only OP6 gets the emulated-key slider: 0 to 2, default 0. Per the description, it
            // applies to the fingerprint modes that emulate a key.
            if(getProduct() == PRODUCT.OP6){
                ConfigField fingerprint_key = new ConfigField("Key to Emulate", "For FP modes (2/3/4) \n0 Home\n1 App Select\n2 Notification pull down ", ConfigFieldType.SLIDER, "fingerprint_key", "0", 0, 2, false);
                dynamicFieldsFingerprint.add(fingerprint_key);
                MainActivity.allFields.add(fingerprint_key);
            }

            // Range 0 to 9, default 2. Per the description, this is the time allowed between the
            // two taps of a doubletap.
            ConfigField fp_doubletap_wait_period = new ConfigField("Doubletap Sleep Latency", "Time limit for a doubletap", ConfigFieldType.SLIDER, "fp_doubletap_wait_period", "2", 0, 9, true);
            dynamicFieldsFingerprint.add(fp_doubletap_wait_period);
            MainActivity.allFields.add(fp_doubletap_wait_period);

            // The home and unlock vibration sliders share a range of 0 to 90 and a default of 20.
            ConfigField fp_vib_strength = new ConfigField("Home Vibration", "Vibration Strength as Home", ConfigFieldType.SLIDER, "fp_vib_strength", "20", 0, 90, false);
            dynamicFieldsFingerprint.add(fp_vib_strength);
            MainActivity.allFields.add(fp_vib_strength);

            ConfigField fp_unlock_vib_strength = new ConfigField("Unlock Vibration", "Unlock Vibration Strength", ConfigFieldType.SLIDER, "fp_unlock_vib_strength", "20", 0, 90, true);
            dynamicFieldsFingerprint.add(fp_unlock_vib_strength);
            MainActivity.allFields.add(fp_unlock_vib_strength);

            // Created for every product, so fpPage is never null. It is always listed in the UX
            // page.
            fpPage = new ConfigSubPage("Fingerprint", "Fingerprint Sensor", ConfigPageIconType.FINGERPRINT, dynamicFieldsFingerprint);
        }
        // squeezePage stays null unless isCleanSlateEdgeSense holds. The settings list assembly
        // tests the same method before adding it.
        ConfigSubPage squeezePage = null;
        if(isCleanSlateEdgeSense())
        {
            //SQUEEZE SUBPAGE
            {
                ArrayList<ConfigField> dynamicFieldsSqueeze = new ArrayList<>();
                // The intro text gives the setup steps in the phone settings that the squeeze
                // options below rely on.
                ConfigField squeeze_text = new ConfigField("Use Edge Sense for more", "Enable one of these below to get Short Squeeze, Medium Squeeze and Long Squeeze. To make this work:\n- In your phone Settings enable Edge Sense, " +
                        "Advanced Mode. \n- map Long Squeeze in Edge Sense as usual with Wake From Sleep. \n- In 3 dot menu Enable Vibration Feedback. \n- " +
                        "Unmap short squeeze then Enable one or more of these below.", ConfigFieldType.TEXT, "squeeze_text", "0", 0, 1, false);
                dynamicFieldsSqueeze.add(squeeze_text);

                // Off by default, like the other squeeze actions. Per the description, squeezing
                // harder soon after a squeeze reverses the scroll direction.
                ConfigField squeeze_swipe = new ConfigField("Swipe", true, "Squeeze and scroll vertically. Squeeze faster to scroll faster.. If shortly after a squeeze, you squeeze holding it till a second " +
                        "vibration, scroll direction turns.\nYou can set direction by touch screen swipe as well.", ConfigFieldType.SWITCH, "squeeze_swipe", "0", false);
                dynamicFieldsSqueeze.add(squeeze_swipe);
                MainActivity.allFields.add(squeeze_swipe);

                // Default "1". Per the description, this gives a vibration when the chance to
                // reverse scrolling has expired.
                ConfigField squeeze_swipe_vibration = new ConfigField("Swipe Vibration", "Vibrate after swipe when scoll turning possibility timed off", ConfigFieldType.SWITCH, "squeeze_swipe_vibration", "1", true);
                dynamicFieldsSqueeze.add(squeeze_swipe_vibration);
                MainActivity.allFields.add(squeeze_swipe_vibration);

                // Per the description, the squeeze length needed to wake depends on whether Peek
                // and Keep is on.
                ConfigField squeeze_wake = new ConfigField("Wake", true, "Squeeze Wakes. If Peek'n'Keep below is on, this needs a middle long squeeze (two vibrations), otherwise a short one.", ConfigFieldType.SWITCH, "squeeze_wake", "0", false);
                dynamicFieldsSqueeze.add(squeeze_wake);
                MainActivity.allFields.add(squeeze_wake);

                // Per the description, with Swipe on, sleep needs a medium-length squeeze;
                // otherwise a short squeeze is enough.
                ConfigField squeeze_sleep = new ConfigField("Sleep", "Squeeze Sleep. If Swipe is on, this needs a middle long squeeze. If not it sleeps screen on a short squeeze.", ConfigFieldType.SWITCH, "squeeze_sleep", "0", false);
                dynamicFieldsSqueeze.add(squeeze_sleep);
                MainActivity.allFields.add(squeeze_sleep);

                ConfigField squeeze_peek = new ConfigField("Peek and Keep", true, "Squeeze to Peek for a few sec and again to keep screen on", ConfigFieldType.SWITCH, "squeeze_peek", "0", false);
                dynamicFieldsSqueeze.add(squeeze_peek);
                MainActivity.allFields.add(squeeze_peek);

                // Range 2 to 12 half seconds, default 4. Traced: 4 half seconds gives a two-second
                // peek, and the range spans 1 to 6 seconds.
                ConfigField squeeze_peek_halfseconds = new ConfigField("Peek On Time", "Half seconds of peek time", ConfigFieldType.SLIDER, "squeeze_peek_halfseconds", "4", 2, 12, false);
                dynamicFieldsSqueeze.add(squeeze_peek_halfseconds);
                MainActivity.allFields.add(squeeze_peek_halfseconds);

                // Default "1". Per the description, the peek starts in grayscale.
                ConfigField squeeze_peek_kcal = new ConfigField("Peek Grayscale", "Squeeze Peek will start off with Grayscale colors", ConfigFieldType.SWITCH, "squeeze_peek_kcal", "1", true);
                dynamicFieldsSqueeze.add(squeeze_peek_kcal);
                MainActivity.allFields.add(squeeze_peek_kcal);

                // Range 0 to 9, default 1. This field is built and registered in allFields for
                // every edge-sense product.
                ConfigField squeeze_power_kernel_max_threshold = new ConfigField("Squeeze Control Max Power", "Threshold below which squeeze control works 0-9", ConfigFieldType.SLIDER, "squeeze_power_kernel_max_threshold", "1", 0, 9, false);
                // It is shown on the page only for U11_NOUGAT. On U11, U11LIFE and U11PLUS its
                // value sits in allFields with no control on screen.
                if(getProduct() == PRODUCT.U11_NOUGAT)
                    dynamicFieldsSqueeze.add(squeeze_power_kernel_max_threshold);
                MainActivity.allFields.add(squeeze_power_kernel_max_threshold);
                // The only place squeezePage gets a value.
                squeezePage = new ConfigSubPage("Squeeze", "Squeeze Control", ConfigPageIconType.SQUEEZE, dynamicFieldsSqueeze);
            }
        }
        //Sweep SUBPAGE
        ConfigSubPage sweepPage;
        {
            // The sweep list stays empty for every product except OP6. The page is still
            // constructed, but only OP6 adds it to the settings list.
            ArrayList<ConfigField> dynamicFieldsSweep = new ArrayList<>();
            if(getProduct() == PRODUCT.OP6){
                // Uses the squeeze_text key. Since TEXT cards are never registered, this does not
                // collide with the squeeze intro card in allFields.
                ConfigField sweep_text = new ConfigField("Use an additional Sweep gesture", "Set this on to use a right-to-left " +
                        "/ left-to-right sweep gesture on the lower part of the screen for screen off.\n\n" +
                        "Set a low height / 0 sensitivity for no-virtual-buttons Gestures Mode, so to avoid collision with keyboards.\n\n"+
                        "Credits to kerneldev7 for the original implementation.", ConfigFieldType.TEXT, "squeeze_text", "0", 0, 1, false);
                dynamicFieldsSweep.add(sweep_text);
                // Modes from 0 to 3, default 0. Per the description: 0 off, 1 left to right, 2
                // right to left, 3 both directions.
                ConfigField sweep2sleep_mode = new ConfigField("Sweep to Sleep", "0 off / 1 Left to Right / 2 Right to Left / 3 Both direction\nSet a Height below 100 and a Sensitivity of around 0 if you want to use it together with Gestures, instead of On-screen buttons.", ConfigFieldType.SLIDER, "sweep2sleep_mode", "0", 0, 3, false);
                dynamicFieldsSweep.add(sweep2sleep_mode);
                MainActivity.allFields.add(sweep2sleep_mode);
                // Range 50 to 200, default 100. Per the description, this is the height of the
                // screen area that accepts the sweep.
                ConfigField sweep2sleep_height = new ConfigField("Sweep Area Height", "50 - 200 (100 default) screen area where sweep works", ConfigFieldType.SLIDER, "sweep2sleep_height", "100", 50, 200, false);
                dynamicFieldsSweep.add(sweep2sleep_height);
                MainActivity.allFields.add(sweep2sleep_height);
                // Range 0 to 100, default 60. Per the description, lower values mean more
                // sensitive.
                ConfigField sweep2sleep_width = new ConfigField("Sweep Sensitivity", "0 - 100 (60 default) 0 most sensitive, 100 least sensitive", ConfigFieldType.SLIDER, "sweep2sleep_width", "60", 0, 100, false);
                dynamicFieldsSweep.add(sweep2sleep_width);
                MainActivity.allFields.add(sweep2sleep_width);
                // Off by default. Per the description, with it on, only sweeps started from a
                // corner are intercepted.
                ConfigField sweep2sleep_from_corner = new ConfigField("Gesture from the corner", "Gesture intercepted only if started from the corner area of the screen. Good for Gestures mode.", ConfigFieldType.SWITCH, "sweep2sleep_from_corner", "0", false);
                dynamicFieldsSweep.add(sweep2sleep_from_corner);
                MainActivity.allFields.add(sweep2sleep_from_corner);
            }

            // sweepPage is never null. The OP6 test in the settings assembly decides whether it is
            // listed.
            sweepPage = new ConfigSubPage("Gestures", "Sweep To Sleep", ConfigPageIconType.SWEEP, dynamicFieldsSweep);
        }
        //Sound PAGE
        ConfigSubPage soundPage;
        {
            // Like the sweep page, the sound list is filled only on OP6, and only OP6 adds the
            // page.
            ArrayList<ConfigField> dynamicFieldsSound = new ArrayList<>();
            if(getProduct() == PRODUCT.OP6){
                // Uses the sound_text key. Per the text, users revert to defaults with the page's
                // revert action and then save.
                ConfigField soundcontrol = new ConfigField("Control Phone's Sound", "Control headphone, speakers and more parts of the phone's audio. If needed you can boost up the gain a little bit.\n\nYou can revert to the sane defaults at the top of this page, Press save after revert pressed. ", ConfigFieldType.TEXT, "sound_text", "0", 0, 1, false);
                dynamicFieldsSound.add(soundcontrol);
                // This slider's range goes below zero, from -84 to 20, with default 0. The right
                // channel uses the same range.
                ConfigField sound_hp_l_gain = new ConfigField("Headphone gain Left", "-84 to 20 dB", ConfigFieldType.SLIDER, "sound_hp_l_gain", "0", -84, 20, false);
                dynamicFieldsSound.add(sound_hp_l_gain);
                MainActivity.allFields.add(sound_hp_l_gain);
                ConfigField sound_hp_r_gain = new ConfigField("Headphone gain Right", "-84 to 20 dB", ConfigFieldType.SLIDER, "sound_hp_r_gain", "0", -84, 20, false);
                dynamicFieldsSound.add(sound_hp_r_gain);
                MainActivity.allFields.add(sound_hp_r_gain);
                // Range 0 to 6, default 6, so the speaker starts at the top step.
                ConfigField sound_speaker_gain = new ConfigField("Speaker gain", "0 to 6 (18dB)", ConfigFieldType.SLIDER, "sound_speaker_gain", "6", 0, 6, false);
                dynamicFieldsSound.add(sound_speaker_gain);
                MainActivity.allFields.add(sound_speaker_gain);
                // The earpiece and microphone gains share a range of -10 to 20 and a default of 0.
                ConfigField sound_earpiece_gain = new ConfigField("Earpiece gain", "-10 to 20 dB", ConfigFieldType.SLIDER, "sound_earpiece_gain", "0", -10, 20, false);
                dynamicFieldsSound.add(sound_earpiece_gain);
                MainActivity.allFields.add(sound_earpiece_gain);
                ConfigField sound_mic_gain = new ConfigField("Microphone gain", "-10 to 20 dB", ConfigFieldType.SLIDER, "sound_mic_gain", "0", -10, 20, false);
                dynamicFieldsSound.add(sound_mic_gain);
                MainActivity.allFields.add(sound_mic_gain);
            }

            soundPage = new ConfigSubPage("Sound Control", "Sound Conotrol", ConfigPageIconType.SOUND, dynamicFieldsSound);
            // Marks the page as revertible to default values. The Color Control page gets the same
            // flag.
            soundPage.setReversibleToDefaultValues(true);
        }
        //Tweaks, Extras PAGE
        ConfigSubPage extraPage;
        {
            // The extras page is built and listed for every product.
            ArrayList<ConfigField> dynamicFieldsExtra = new ArrayList<>();

            // Per the descriptions, the first three switches rely on the Companion app.
            ConfigField phone_ring_in_silent_mode = new ConfigField("Phone Call Vibrate in DND", "Vibrate twice at calls in Silent mode (needs Companion app)", ConfigFieldType.SWITCH, "phone_ring_in_silent_mode", "0", false);
            dynamicFieldsExtra.add(phone_ring_in_silent_mode);
            MainActivity.allFields.add(phone_ring_in_silent_mode);

            ConfigField block_power_key_in_pocket = new ConfigField("Power Button block in Pocket", "In proximity/pocket block Power presses (needs Companion app)", ConfigFieldType.SWITCH, "block_power_key_in_pocket", "0", false);
            dynamicFieldsExtra.add(block_power_key_in_pocket);
            MainActivity.allFields.add(block_power_key_in_pocket);

            ConfigField face_down_screen_off = new ConfigField("Face Down Screen off", "Putting phone on table switches Screen off (needs Companion app)", ConfigFieldType.SWITCH, "face_down_screen_off", "0", false);
            dynamicFieldsExtra.add(face_down_screen_off);
            MainActivity.allFields.add(face_down_screen_off);

            if(getProduct() != PRODUCT.U11_NOUGAT) {
                // Every product except U11_NOUGAT gets this switch. Per the description, it works
                // against a hosts file installed with the kernel and needs no reboot.
                ConfigField kadaway = new ConfigField("K.Adaway", "Kernel side Ad blocking switch (no need to reboot). Extra hosts file used, flashed with kernel beforehand.", ConfigFieldType.SWITCH, "kadaway", "0", false);
                dynamicFieldsExtra.add(kadaway);
                MainActivity.allFields.add(kadaway);
            }

            // Both branches register the same key, backlight_dimmer, and exactly one of them runs.
            // Non-OP6 labels it a dimmer that goes below the normal autobrightness level. OP6
            // labels it a minimum that stops below-normal levels.
            if(getProduct() != PRODUCT.OP6) {
                ConfigField backlight_dimmer = new ConfigField("Backlight Dimmer", false, "\"Go under normal autobrightness level in dark rooms, at night.", ConfigFieldType.SWITCH, "backlight_dimmer", "0", false);
                dynamicFieldsExtra.add(backlight_dimmer);
                MainActivity.allFields.add(backlight_dimmer);
            }
            else{
                // The OP6 variant's description reverses the meaning of the same switch. The
                // stored key and the default "0" are unchanged.
                ConfigField backlight_dimmer = new ConfigField("Backlight Minimum", false, "Don't go under to normal autobrightness level in dark rooms, at night.", ConfigFieldType.SWITCH, "backlight_dimmer", "0", false);
                dynamicFieldsExtra.add(backlight_dimmer);
                MainActivity.allFields.add(backlight_dimmer);
            }

            // The upper bound depends on the product: 2047 on OP6 and 4090 elsewhere. The last
            // flag is true except on OP6. The default is "5" for every product, and the minimum is
            // 1.
            ConfigField backlight_min = new ConfigField("Backlight Dimming Min Value", "Backlight minimum value under which dimmer won't go. Setting minimum is 1, default 10.", ConfigFieldType.SLIDER, "backlight_min", "5", 1, getProduct() == PRODUCT.OP6? 2047:4090, getProduct() != PRODUCT.OP6);
            dynamicFieldsExtra.add(backlight_min);
            MainActivity.allFields.add(backlight_min);

            if(getProduct() != PRODUCT.OP6){
                // Off OP6 only. Per the description, pressing both volume keys with the screen off
                // switches between notification intensity modes, and the press pattern picks the
                // mode.
                ConfigField double_volume_gesture = new ConfigField("Volume Up/Dn Buttons Press", false, "Use pressing VolUp/Dn simultaneously while screen is off to set notification level/light intensity. Press short once: switch between Non-Dimmed mode and Dimmed LED mode. Press long once: Dim mode with notif booster off. Double press quickly: switch to Non-Dimmed mode with KAD forced ON.", ConfigFieldType.SWITCH, "double_volume_gesture", "0", true);
                dynamicFieldsExtra.add(double_volume_gesture);
                MainActivity.allFields.add(double_volume_gesture);
            }

            // Range 0 to 3, default 1. Per the description, 0 is off and 3 is the strongest boost.
            ConfigField adrenoboost = new ConfigField("GPU Boost", "GPU frequency governor boosting 0 - off, 3 - strongest, needs more battery", ConfigFieldType.SLIDER, "adrenoboost", "1", 0, 3, true);
            dynamicFieldsExtra.add(adrenoboost);
            MainActivity.allFields.add(adrenoboost);

            if(getProduct() == PRODUCT.OP6){
                // High brightness mode and the wakelock filter both belong only to OP6. They sit
                // under two separate identical tests.
                ConfigField hbm_switch = new ConfigField("High brightness mode", "Enable AMOLED panel's High brightness - brighter, and more battery consumption in direct light", ConfigFieldType.SWITCH, "hbm_switch", "0", false);
                dynamicFieldsExtra.add(hbm_switch);
                MainActivity.allFields.add(hbm_switch);
            }

            if(getProduct() == PRODUCT.OP6){
                // Default "1", so the filter is on unless the user turns it off.
                ConfigField wl_blocker_active = new ConfigField("Wake lock Filter for QCOM", "Filter default non-vital QCOM wakelocks for better battery life. Should be safe, but possible to disable here.", ConfigFieldType.SWITCH, "wl_blocker_active", "1", false);
                dynamicFieldsExtra.add(wl_blocker_active);
                MainActivity.allFields.add(wl_blocker_active);
            }

            // Added for every product, default "1".
            ConfigField fastcharge = new ConfigField("Fastcharge", "Laptop USB, Legacy USB faster charging", ConfigFieldType.SWITCH, "fastcharge", "1", true);
            dynamicFieldsExtra.add(fastcharge);
            MainActivity.allFields.add(fastcharge);

            // The short title "Gestures" is the same one the sweep page uses. The two are told
            // apart by icon type, EXTRA versus SWEEP.
            extraPage = new ConfigSubPage("Gestures", "Gestures and Extras", ConfigPageIconType.EXTRA, dynamicFieldsExtra);
        }
        //COLOR CONTROL PAGE
        ConfigSubPage kcalPage = null;
        {
            // kcalPage stays null for U11PLUS and OP6. The settings assembly excludes the same two
            // products.
            ArrayList<ConfigField> dynamicFieldsKcal = new ArrayList<>();

            if(getProduct() != PRODUCT.U11PLUS) {
                // Every product except U11PLUS gets this card. Per the text, changes apply only
                // after saving.
                ConfigField kcal_text = new ConfigField("Fine tune your screen's color calibration in Vivid display mode", "Do not use it in sRGB mode or with Night Mode, only with pure Vivid (Display Settings). To Apply, you must SAVE the settings with the Save button in the bottom menu.\nYou can revert to sane application defaults:\nPressing REVERT button above then SAVE.", ConfigFieldType.TEXT, "kcal_text", "0", 0, 1, false);
                dynamicFieldsKcal.add(kcal_text);
            }
            // This switch is registered in allFields for every product, but a page list receives
            // it only when the product is not U11PLUS. On OP6 the list gets it, but the list is
            // wrapped into a page only in the next branch, so OP6 gets no Color Control page.
            ConfigField kcal_enable = new ConfigField("Switch", true, "KCal color control ON/OFF", ConfigFieldType.SWITCH, "kcal_enable", "0", 0, 1, false);
            MainActivity.allFields.add(kcal_enable);
            if(getProduct() != PRODUCT.U11PLUS)
                dynamicFieldsKcal.add(kcal_enable);

            if(getProduct() != PRODUCT.U11PLUS && getProduct() != PRODUCT.OP6) {
                // This IMAGE field has a null key and a range of 0 to 0. Like the TEXT cards, it
                // goes only into the page list.
                ConfigField kcal_image = new ConfigField("Showcase", true, "", ConfigFieldType.IMAGE, null, "0", 0, 0, false);
                // KCAL is one of the two keys placed in the images map at the end of this block.
                kcal_image.setImageType(ConfigPageImageType.KCAL);
                dynamicFieldsKcal.add(kcal_image);

                // The three channel sliders run from 20 to 256. Their defaults are 256, 256 and
                // 252.
                ConfigField kcal_red = new ConfigField("Red", "", ConfigFieldType.SLIDER, "kcal_red", "256", 20, 256, false);
                dynamicFieldsKcal.add(kcal_red);
                MainActivity.allFields.add(kcal_red);

                ConfigField kcal_green = new ConfigField("Green", "", ConfigFieldType.SLIDER, "kcal_green", "256", 20, 256, false);
                dynamicFieldsKcal.add(kcal_green);
                MainActivity.allFields.add(kcal_green);

                ConfigField kcal_blue = new ConfigField("Blue", "", ConfigFieldType.SLIDER, "kcal_blue", "252", 20, 256, false);
                dynamicFieldsKcal.add(kcal_blue);
                MainActivity.allFields.add(kcal_blue);

                // The floor slider shares the channel range of 20 to 256, default 40.
                ConfigField kcal_min = new ConfigField("Minimum RGB", "20-256 minimum floor of all RGB values", ConfigFieldType.SLIDER, "kcal_min", "40", 20, 256, true);
                dynamicFieldsKcal.add(kcal_min);
                MainActivity.allFields.add(kcal_min);

                ConfigField kcal_sat = new ConfigField("Saturation", true, "0-255", ConfigFieldType.SLIDER, "kcal_sat", "123", 0, 255, false);
                // setOffset(128) is applied to saturation, contrast and magic value, all 0 to 255
                // sliders. The RGB channel sliders and the floor do not get it.
                kcal_sat.setOffset(128);
                dynamicFieldsKcal.add(kcal_sat);
                MainActivity.allFields.add(kcal_sat);

                ConfigField kcal_image2 = new ConfigField("Showcase", true, "", ConfigFieldType.IMAGE, null, "0", 0, 0, false);
                // This second showcase uses KCAL2, the other key of the images map.
                kcal_image2.setImageType(ConfigPageImageType.KCAL2);
                dynamicFieldsKcal.add(kcal_image2);

                // Range 0 to 255, default 125, with the same offset as saturation.
                ConfigField kcal_cont = new ConfigField("Contrast", "0-255", ConfigFieldType.SLIDER, "kcal_cont", "125", 0, 255, false);
                kcal_cont.setOffset(128);
                dynamicFieldsKcal.add(kcal_cont);
                MainActivity.allFields.add(kcal_cont);

                // Magic value shares the 0 to 255 range, the default 125 and the 128 offset of
                // contrast.
                ConfigField kcal_val = new ConfigField("Magic Value", "0-255", ConfigFieldType.SLIDER, "kcal_val", "125", 0, 255, true);
                kcal_val.setOffset(128);
                dynamicFieldsKcal.add(kcal_val);
                MainActivity.allFields.add(kcal_val);
                // This is the only assignment of kcalPage, inside the same product test that the
                // settings assembly repeats.
                kcalPage = new ConfigSubPage("Color Control", "Color Control", ConfigPageIconType.COLOR, dynamicFieldsKcal);
                // Per the intro text, reverting on this page still needs a save to take effect.
                kcalPage.setReversibleToDefaultValues(true);
            }
        }

        // The settings sub-pages are assembled in a fixed order: Sweep for OP6, Squeeze for
        // edge-sense products, Fingerprint, Sound for OP6, Extras, then Color Control.
        ArrayList<ConfigSubPage> dynamicSubPagesSettings = new ArrayList<>();
        {
            //BUILDING FINAL LISTS
            if(getProduct() == PRODUCT.OP6)
                dynamicSubPagesSettings.add(sweepPage);

            // Uses the same predicate that decided whether squeezePage was built, so null is never
            // added.
            if(isCleanSlateEdgeSense()){
                dynamicSubPagesSettings.add(squeezePage);
            }
            // Fingerprint is listed for every product.
            dynamicSubPagesSettings.add(fpPage);


            if(getProduct() == PRODUCT.OP6)
                dynamicSubPagesSettings.add(soundPage);

            // Extras is listed for every product, after any Sound page.
            dynamicSubPagesSettings.add(extraPage);


            // Matches the condition under which kcalPage was created. Without the match, OP6 and
            // U11PLUS would add null.
            if(getProduct() != PRODUCT.U11PLUS && getProduct() != PRODUCT.OP6)
                dynamicSubPagesSettings.add(kcalPage);
        }
        // Traced lists: U11 gets Squeeze, Fingerprint, Extras, Color Control. U11PLUS gets
        // Squeeze, Fingerprint, Extras. M10 gets Fingerprint, Extras, Color Control. OP6 gets
        // Sweep, Fingerprint, Sound, Extras.
        ConfigPage settings = new ConfigPage("UX","User Experience", ConfigPageIconType.USEREXPERIENCE, dynamicSubPagesSettings);


        // The two pages are appended, not replaced: Notifications first, then UX. Since the
        // initializer runs once per class initialization, dynamicPages gains exactly these two
        // entries from it.
        MainActivity.dynamicPages.add(notifications);
        MainActivity.dynamicPages.add(settings);

        // ICONS HASHMAP write
        icons = new HashMap<>();
        // The maps are filled after the pages are registered. Nothing in this initializer reads
        // them.
        icons.put(ConfigPageIconType.FLASH, R.drawable.ic_flash);
        icons.put(ConfigPageIconType.AMBIENTDISPLAY, R.drawable.ic_ambient);
        icons.put(ConfigPageIconType.FINGERPRINT, R.drawable.ic_fingerprint);
        icons.put(ConfigPageIconType.VIBRATION, R.drawable.ic_vibrate);
        icons.put(ConfigPageIconType.SMART, R.drawable.ic_timer);
        icons.put(ConfigPageIconType.EXTRA, R.drawable.ic_gestures);
        // GESTURES and EXTRA share one drawable. None of the pages built above uses the GESTURES
        // type.
        icons.put(ConfigPageIconType.GESTURES, R.drawable.ic_gestures);
        icons.put(ConfigPageIconType.LED, R.drawable.ic_led);
        icons.put(ConfigPageIconType.USEREXPERIENCE, R.drawable.ic_ux);
        icons.put(ConfigPageIconType.VIRTUALKEYS, R.drawable.ic_virtualkeys);
        icons.put(ConfigPageIconType.NOTIFICATIONS, R.drawable.ic_notifications);
        icons.put(ConfigPageIconType.SQUEEZE, R.drawable.ic_squeeze);
        icons.put(ConfigPageIconType.COLOR, R.drawable.ic_kcal);
        // Every icon type passed to a page constructor above has an entry in this map.
        icons.put(ConfigPageIconType.SWEEP, R.drawable.ic_sweep);
        icons.put(ConfigPageIconType.SOUND, R.drawable.ic_sndctrl);


        // Image HASHMAP write
        images = new HashMap<>();
        // The two showcase image types used by the IMAGE fields on the Color Control page.
        images.put(ConfigPageImageType.KCAL, R.drawable.rainbow_wp2);
        images.put(ConfigPageImageType.KCAL2, R.drawable.rainbow_wp3);

    }
    /**
     * Classifies the device by checking substrings of Build.PRODUCT in a fixed order and returning
     * the first match. A build string containing none of the tested substrings is treated as U11.
     * Build is read on every call and nothing is cached, so each of the many calls in the static
     * initializer repeats the checks. If a build string contained two of the substrings, the
     * earlier branch would win.
     */
    public static PRODUCT getProduct(){
        if(Build.PRODUCT.contains("pme")){
            return PRODUCT.M10;
        }
        else if(Build.PRODUCT.contains("ocn")){
            // Build.VERSION_CODES.O is API level 26, and only this match depends on the OS
            // version. A matching build on API 25 yields U11_NOUGAT; on API 26 or higher it yields
            // U11.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PRODUCT.U11 : PRODUCT.U11_NOUGAT;
        }
        else if(Build.PRODUCT.contains("ocm")){
            return PRODUCT.U11PLUS;
        }
        else if(Build.PRODUCT.contains("oce")){
            return PRODUCT.UULTRA;
        }
        else if(Build.PRODUCT.contains("ocl")){
            return PRODUCT.U11LIFE;
        }
        else if(Build.PRODUCT.contains("OnePlus6")){
            return PRODUCT.OP6;
        }
        else{
            // This fallback makes unknown devices use the U11 layout, including its edge-sense
            // fields.
            return PRODUCT.U11;
        }
    }
    /**
     * True for U11, U11_NOUGAT, U11LIFE and U11PLUS; false for M10, UULTRA and OP6. The
     * initializer uses it to gate the squeeze page, the LED pattern, the vibration-ignore
     * switches, the dimmed blinks and part of the KAD condition.
     */
    public static boolean isCleanSlateEdgeSense(){
        return getProduct() == PRODUCT.U11 || getProduct() == PRODUCT.U11_NOUGAT || getProduct() == PRODUCT.U11LIFE || getProduct() == PRODUCT.U11PLUS;
    }

    /**
     * True only for UULTRA and M10. It never overlaps isCleanSlateEdgeSense, and OP6 satisfies
     * neither, which is why exactly one bln_speed variant is added on devices that have the Button
     * Lights page.
     */
    public static boolean isCleanSlateNoEdgeSense(){
        return getProduct() == PRODUCT.UULTRA || getProduct() == PRODUCT.M10;
    }
    /**
     * True for U11PLUS and OP6. It decides both whether blnPage is built and whether it is listed.
     */
    public static boolean isWithoutVirtualKeys(){
        return (getProduct() == PRODUCT.U11PLUS || getProduct() == PRODUCT.OP6);
    }
}
