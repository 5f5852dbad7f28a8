/*
 * Builds the main configuration screen. A bottom bar has one entry per page in the static
 * dynamicPages list, and each page's sub-pages appear as tabs. Each sub-page's fields are drawn as
 * switches, sliders, number boxes, text or images bound to ConfigField objects. Editing a field
 * marks the screen as not pristine, which enables Apply (save through ConfigFileHelper) and
 * Restore (reload and reopen the remembered page and tab). A drawer lists seven fixed profiles;
 * picking one stores it through PreferenceHelper, loads and writes its configuration, and updates
 * the toolbar icon and a persistent notification. onCreate has to run first: it binds and starts
 * MainService, registers a receiver that refreshes the activation page on "WifiNameChanged"
 * broadcasts, and looks up the views the page builders use. Much of the state (pristine,
 * advancedMode, current tab and bottom item, profile menu sets, image cache) is static and
 * outlives a single activity instance.
 */
package org.talrero.csconfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.talrero.csconfig.field.ConfigField;
import org.talrero.csconfig.field.ConfigFieldType;
import org.talrero.csconfig.field.ConfigPage;
import org.talrero.csconfig.field.ConfigSubPage;
import org.talrero.csconfig.field.OnConfigFieldChangeHandler;

/**
 * The drawer reports its item taps through onNavigationItemSelected below, which handles profile
 * picks. The bottom bar uses the separate mOnNavigationItemSelectedListener field, so the two
 * menus do not share a handler.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    protected static final boolean PREMIUM = true;
    /**
     * Built at construction time, before onCreate runs. fileHelper is handed this same
     * PreferenceHelper instance, and the pair supplies the selected profile, theme and
     * notification settings as well as loading and saving the configuration.
     */
    protected PreferenceHelper preferenceHelper = new PreferenceHelper(this);
    protected ConfigFileHelper fileHelper = new ConfigFileHelper(this, preferenceHelper);

    /**
     * When false, pageTo skips every field whose isAdvancedField() is true. It is the inverse of
     * the toolbar toggle mtb, where checked means basic view. Being static, the choice carries
     * over to a recreated activity.
     */
    protected static boolean advancedMode = false;
    /**
     * True while nothing has been edited since the last load; the field editors set it false
     * through setPristine. While it is false, onNavigationItemSelected refuses to switch profiles
     * and applyPristine enables Apply and Restore.
     */
    private static boolean pristine = true;
    /**
     * Keyed by drawable resource id. A cached ImageView can have only one parent, which is why
     * each user detaches it from its previous parent before adding it to a newly built page.
     */
    static HashMap<Integer, ImageView> imageCache = new HashMap<Integer, ImageView>();
    /**
     * Name of the theme last applied from the spinner. The About page's selection listener
     * compares against it, so a selection that reports the already applied theme does not rebuild
     * the page again.
     */
    private static String currentTheme = "Default";
    /**
     * Page whose tabs loadTabs built last. Loading the same page again keeps currentTab; loading a
     * different page resets it to 0.
     */
    private static ConfigPage currentPageInstance = null;

    /**
     * onCreate adds one bottom-bar item per entry, in list order, with item ids 0, 1, 2 and so on.
     * It maps each item back to its page in tabMenuItemsForPages.
     */
    protected static ArrayList<ConfigPage> dynamicPages = new ArrayList<ConfigPage>();
    /**
     * Within this class it is read only by the Apply handler, which logs each field's identifier
     * and value before saving.
     */
    public static ArrayList<ConfigField> allFields = new ArrayList<ConfigField>();
    protected static PageAndFieldConfiguration pafc = new PageAndFieldConfiguration();
    /**
     * Name of the currently connected access point, or null. The activation page turns a value
     * starting with "<unknown" into null, and offers the Add button only for a non-null name that
     * is not yet in the profile's list.
     */
    public static  String currentWifiName = null;
    /**
     * Colors are read from this object when views are built, so a theme change only shows on views
     * built or recolored afterwards. onCreate and the theme spinner replace it.
     */
    private AppTheme appTheme = AppTheme.getTheme("Default");
    /**
     * Registered in onCreate for the "WifiNameChanged" action and unregistered in onDestroy. It
     * rebuilds the activation page only while that page is the one showing, so a WiFi change does
     * not pull the user away from another page.
     */
    private BroadcastReceiver mWifiChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("--- WIFI", "intent " + intent.getAction().toString() + " " + mTextMessage.getText());
            // Uses startsWith rather than equals because pageToProfileActivationSetup appends the
            // profile in brackets to the title. For example, the activation title followed by "
            // (Home)" still matches.
            if (mTextMessage != null && mTextMessage.getText() != null && mTextMessage.getText().toString().startsWith(getResources().getString(R.string.title_activation))) {
                pageToProfileActivationSetup();
            }
        }
    };

    private TextView mTextMessage;
    /**
     * Basic/advanced toggle in the toolbar. loadTabs shows it on configuration pages, and the
     * activation and About pages hide it because it has no effect there.
     */
    private ToggleButton mtb;
    /**
     * Drawer entry whose title switchToProfilesEditor flips between "Select Active Profiles" and
     * "Back To Profiles".
     */
    private MenuItem setProfilesMenuItem;
    private BottomNavigationView navigation;
    private Toolbar mToolbar;
    private ScrollView mScrollView;
    private TabLayout mTabLayout;
    private LinearLayout mFieldsLinearLayout;
    /**
     * Apply and Restore items of the bottom bar. They stay null until onCreate adds them, which is
     * why applyPristine checks mApply before enabling or disabling both.
     */
    private MenuItem mUndo;
    private MenuItem mApply;
    private MenuItem mInfoMenuItem;
    /**
     * Maps each page item of the bottom bar to its page. The bar's listener uses membership here
     * to tell page items apart from About, Apply and Restore.
     */
    private HashMap<MenuItem, ConfigPage> tabMenuItemsForPages = new HashMap<MenuItem, ConfigPage>();
    /**
     * Maps each tab created by loadTabs to the sub-page it shows. The tab listener looks up the
     * selected tab here to find what pageTo should render.
     */
    private HashMap<TabLayout.Tab, ConfigSubPage> tabLayoutTabsForSubPages = new HashMap<TabLayout.Tab, ConfigSubPage>();

    /**
     * Returns true only for page items and the About item, so the bar moves its highlight only to
     * those. Apply and Restore match neither branch and return false, which keeps the highlight on
     * the current page while their own click listeners do the work.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener
            mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean ret = false;
            if (tabMenuItemsForPages.containsKey(item)) {
                loadTabs(tabMenuItemsForPages.get(item));
                ret = true;
                // Page item ids equal their index in the bar, so storing the id lets reloadUI and
                // onCreate later call getItem(currentMenuItem). For the third page the id is 2,
                // and getItem(2) finds it again. Selecting About leaves this value unchanged, so
                // Restore returns to the last configuration page.
                currentMenuItem = item.getItemId();
                Log.e("MenuItem", "itemid "+currentMenuItem);
                // Re-syncs the toggle with advancedMode. CompoundButton calls its change listener
                // only when the checked state actually changes, so this does not reselect the tab
                // when toggle and mode already agree.
                mtb.setChecked(!advancedMode);
            } else
                if(item == mInfoMenuItem){
                    pageToInfo();
                    ret = true;
                    mtb.setChecked(!advancedMode);
                }
            return ret;
        }

    };
    /**
     * Selecting a tab shows its sub-page's header, rebuilds the field list through pageTo and
     * scrolls back to the top.
     */
    private TabLayout.OnTabSelectedListener mOnTabSelectedListener
            = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tabLayoutTabsForSubPages.containsKey(tab)) {
                mTextMessage.setText(tabLayoutTabsForSubPages.get(tab).getHeader());
                pageTo(tabLayoutTabsForSubPages.get(tab));
                mScrollView.scrollTo(0, 0);
            }
            // The first selection after this instance is created is not recorded. An automatic
            // selection made while the first tabs are being added therefore cannot overwrite the
            // static currentTab carried over from an earlier instance, and loadTabs then selects
            // the remembered tab itself.
            if(!initialSelection)
                currentTab = mTabLayout.getSelectedTabPosition();
            else
                initialSelection = false;
            mFieldsLinearLayout.clearFocus();
            Log.e("TABS", "onTabSelected... currentTab " + currentTab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        // The advanced toggle and reloadUI call select() on the already selected tab, which lands
        // here. Rebuilding the sub-page is what makes a mode change or reloaded values appear.
        // Unlike a new selection, this keeps the scroll position.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tabLayoutTabsForSubPages.containsKey(tab)) {
                mTextMessage.setText(tabLayoutTabsForSubPages.get(tab).getHeader());
                pageTo(tabLayoutTabsForSubPages.get(tab));
            }
            if(!initialSelection)
                currentTab = mTabLayout.getSelectedTabPosition();
            else
                initialSelection = false;
            mFieldsLinearLayout.clearFocus();
            Log.e("TABS", "onTabSelected... currentTab " + currentTab);
        }
    };
    /**
     * True while the drawer shows the profile enable/disable editor items instead of the
     * selectable profiles.
     */
    private boolean currentEditorState = false;

    /**
     * Selectable profile items in the drawer, one per profile name, rebuilt by createProfileMenu.
     * They are matched by title when switching, checking and setting the toolbar icon.
     */
    public static HashSet<MenuItem> profileSet = new HashSet<MenuItem>();
    public static HashMap<MenuItem, Integer> profileSetDrawable = new HashMap<MenuItem, Integer>();
    /**
     * Editor items for the same profiles, shown with radio icons that mark each profile as enabled
     * or disabled.
     */
    public static HashSet<MenuItem> profileSetEditor = new HashSet<MenuItem>();
    /**
     * Maps a profile name to a drawable id, used both as the drawer icon and as the notification's
     * small icon. createProfileMenuItem unboxes the lookup to int, so a title absent here throws
     * NullPointerException.
     */
    public static HashMap<String, Integer> profileIcons = new HashMap<>();
    public static ArrayList<String> profileOrder = new ArrayList<>();

    static {
    // Seven fixed profiles. createProfileMenu adds menu items with exactly these titles.
    profileIcons.put("Default", R.drawable.ic_info);
    profileOrder.add("Default");
    profileIcons.put("Home", R.drawable.ic_home);
    profileOrder.add("Home");
    profileIcons.put("Night", R.drawable.ic_night);
    profileOrder.add("Night");
    profileIcons.put("Work", R.drawable.ic_work);
    profileOrder.add("Work");
    profileIcons.put("Meeting", R.drawable.ic_silent);
    profileOrder.add("Meeting");
    profileIcons.put("Gaming", R.drawable.ic_gaming);
    profileOrder.add("Gaming");
    profileIcons.put("Outdoors", R.drawable.ic_outdoors);
    profileOrder.add("Outdoors");
    }

    /**
     * Whether this process has posted notification id 1. When set, showNotification cancels that
     * notification first, so at most one such notification is shown.
     */
    static boolean notificationShown = false;
    /**
     * Last non-negative icon passed to showNotification. It stays -1 until a profile has been
     * applied, and in that case the launcher notification icon is used.
     */
    static int currentProfileIconId = -1;
    private static String TAG = "cleanslate";
    /**
     * Shared by both permission checks, so the grant toasts appear at most once per process.
     * onCreate runs the read check first, which shows its toasts and sets this flag, so the write
     * check then stays silent.
     */
    private static boolean toasted = false;
    /**
     * Static, so the last bottom item and tab survive activity recreation. onCreate, reloadUI and
     * onRequestPermissionsResult use them to reopen the same place.
     */
    private static int currentMenuItem = 0;
    private static int currentTab = 0;

    /**
     * Text for the About page and for toasts, built from the app version that GenericUtils
     * returns.
     */
    private String getPremiumRes() {
        return "PREMIUM version " + GenericUtils.getVersion(this) + "\nThanks for your support!";
    }

    /**
     * Replaces the tab strip with one tab per sub-page, then selects the remembered tab, which
     * fires the tab listener and so pageTo. Going back to the same page with currentTab 2 reopens
     * its third tab, while opening another page starts at tab 0. If currentTab is past the last
     * tab, getTabAt returns null and nothing is selected. With null sub-pages the strip is left
     * empty.
     */
    private void loadTabs(final ConfigPage page) {
        mtb.setVisibility(View.VISIBLE);
        mTabLayout.removeAllTabs();
        ArrayList<ConfigSubPage> subpages = page.getFields();

        if (subpages != null) {
            for (final ConfigSubPage sp : subpages) {
                TabLayout.Tab tab = mTabLayout.newTab();
                // The icon id comes from the shared icon table, keyed by the sub-page's icon key.
                tab.setIcon(PageAndFieldConfiguration.icons.get(sp.getIcon()));
                mTabLayout.addTab(tab);
                tabLayoutTabsForSubPages.put(tab, sp);
            }
            Log.e("TABS", "select... " + currentTab);

            if(currentPageInstance == null || currentPageInstance != page)
                currentTab = 0;
            currentPageInstance = page;
            TabLayout.Tab selectedTab = mTabLayout.getTabAt(currentTab);
            if(selectedTab != null)
                selectedTab.select();
            // Recolors the new tab icons, which start out uncolored.
            reapplyTheme();
        }
    }
    /**
     * Builds the auto-activation page for the selected profile from the static
     * PreferenceHelper.pa. Every control writes its change into pa and stores it under the current
     * profile name. List edits then call this method again to rebuild the whole page from the
     * updated data.
     */
    @SuppressLint("SetTextI18n")
    private void pageToProfileActivationSetup(){
        mTextMessage.setText(R.string.title_activation);
        // Appends the profile in brackets, for example " (Work)". The WiFi receiver relies on the
        // header still starting with the title.
        mTextMessage.setText(mTextMessage.getText() + " ("+preferenceHelper.getPreferenceForProfile()+")");
        mtb.setVisibility(View.GONE);

        mFieldsLinearLayout.removeAllViews();
        mTabLayout.setVisibility(View.GONE);
        // The display size is only logged here; the margins below come from fixed dp values
        // instead.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        Log.i("Pixels", "Size: " + p.x);

        final LinearLayout contentLayout = new LinearLayout(getBaseContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets 30 dp on the sides and 10 dp on top, converted to pixels for the device density.
        lp.setMargins(GenericUtils.convertDpToPixels(getBaseContext(), 30), GenericUtils.convertDpToPixels(getBaseContext(), 10), GenericUtils.convertDpToPixels(getBaseContext(), 30), 0);
        contentLayout.setLayoutParams(lp);
        mFieldsLinearLayout.addView(contentLayout);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Shown only on API 23 and later, where battery optimisation exists, and only while the
        // app is not exempt from it. The notice asks the user to exempt the app so activation can
        // keep working in the background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&
                !pm.isIgnoringBatteryOptimizations(getPackageName())) {
            // Use those that require API >= 23
            final TextView desc = new TextView(getBaseContext());
            desc.setText("Battery Optimization ON.\nPlease set app to 'Don't Optimize' mode!\nPress button below, change to All Apps in dropdown menu and search for CleanSlate word. Then tap on the app, select Don't Optimize."+
                    " That way this app could work in the background for Auto Profile Activation. Then press Back.\n");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                desc.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
            }
            desc.setTextColor(Color.RED);
            contentLayout.addView(desc);
            final Button button = new Button(getBaseContext());
            button.setText("Disable Optimization");
            button.setTextColor(Color.WHITE);
            button.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notice and button are removed before the settings screen opens. A later
                    // rebuild of this page shows them again only if the app is still not exempt.
                    contentLayout.removeView(desc);
                    contentLayout.removeView(button);
                    // Opens the system list of battery optimisation settings, where the user picks
                    // the app.
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    startActivity(intent);
                }
            });
            contentLayout.addView(button);
        }
        TextView desc = new TextView(getBaseContext());
        desc.setText("Set Automatic Activation rules for your currently selected profile. Switch to other profiles to set them up for auto activation.\n\n" +
                "Currently connected access point can be added, for WiFi triggering.\n\n" +
                "If you want to keep a Profile unchanged, even when other profile's activation is triggering, set Force Profile on. (Like Meeting or Night shouldn't depend on WiFi)\n\n");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            desc.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
        }
        desc.setTextColor(appTheme.foregroundPrimary);
        contentLayout.addView(desc);

        LinearLayout overrideSwitch = new LinearLayout(getBaseContext());
        overrideSwitch.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelOverrideSwitch = new TextView(getBaseContext());
        labelOverrideSwitch.setText("Force Profile :    ");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelOverrideSwitch.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        labelOverrideSwitch.setTextColor(appTheme.foregroundPrimary);
        overrideSwitch.addView(labelOverrideSwitch);
        final Switch switchOverrideSwitch = new Switch(getBaseContext());
        // Starts from the stored flag and tints track and thumb with the accent when on and the
        // inactive color when off. The listener repeats the tinting on each change and stores pa
        // immediately.
        switchOverrideSwitch.setChecked(PreferenceHelper.pa.overridesAutoActivations);
        if(switchOverrideSwitch.isChecked()) {
            switchOverrideSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
            switchOverrideSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        } else {
            switchOverrideSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
            switchOverrideSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
        }
        switchOverrideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceHelper.pa.overridesAutoActivations = b;
                preferenceHelper.storePreferenceProfileActivation(preferenceHelper.getPreferenceForProfile(), PreferenceHelper.pa);
                if(b) {
                    switchOverrideSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    switchOverrideSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                }
                if(!b) {
                    switchOverrideSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                    switchOverrideSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                }
            }
        });
        overrideSwitch.addView(switchOverrideSwitch);
        contentLayout.addView(overrideSwitch);

        LinearLayout wifiSwitch = new LinearLayout(getBaseContext());
        wifiSwitch.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelWifiSwitch = new TextView(getBaseContext());
        labelWifiSwitch.setText("Switch when WiFi Connected : ");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelWifiSwitch.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        labelWifiSwitch.setTextColor(appTheme.foregroundPrimary);
        wifiSwitch.addView(labelWifiSwitch);
        final Switch switchWifiSwitch = new Switch(getBaseContext());
        // Same pattern as the Force Profile switch, for the flag that lets a WiFi connection
        // activate this profile.
        switchWifiSwitch.setChecked(PreferenceHelper.pa.wifiActivated);
        if(switchWifiSwitch.isChecked()) {
            switchWifiSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
            switchWifiSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        } else {
            switchWifiSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
            switchWifiSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
        }
        switchWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceHelper.pa.wifiActivated = b;
                preferenceHelper.storePreferenceProfileActivation(preferenceHelper.getPreferenceForProfile(), PreferenceHelper.pa);
                if(b) {
                    switchWifiSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    switchWifiSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                }
                if(!b) {
                    switchWifiSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                    switchWifiSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                }
            }
        });
        wifiSwitch.addView(switchWifiSwitch);
        contentLayout.addView(wifiSwitch);

        TextView networks = new TextView(this);
        networks.setText("Wifi Access Points:");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networks.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        networks.setTextColor(appTheme.foregroundPrimary);
        contentLayout.addView(networks);
        // Adds one row per saved access point name. Remove deletes that name from the list, stores
        // pa and rebuilds the page, so the row disappears. With an empty list only the header
        // remains.
        for (final String nw : PreferenceHelper.pa.wifiNetworks) {
            LinearLayout networkLayout = new LinearLayout(getBaseContext());
            networkLayout.setOrientation(LinearLayout.HORIZONTAL);
            Button removeButton = new Button(this);
            removeButton.setText("Remove");
            removeButton.setTextColor(appTheme.foregroundPrimary);
            removeButton.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceHelper.pa.wifiNetworks.remove(nw);
                    preferenceHelper.storePreferenceProfileActivation(preferenceHelper.getPreferenceForProfile(), PreferenceHelper.pa);
                    pageToProfileActivationSetup();
                }
            });
            TextView name = new TextView(this);
            name.setText(nw + "   ");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                name.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
            }
            name.setTextColor(appTheme.foregroundPrimary);
            networkLayout.addView(name);
            networkLayout.addView(removeButton);
            contentLayout.addView(networkLayout);
        }

        LinearLayout currentWifiAP = new LinearLayout(getBaseContext());
        currentWifiAP.setOrientation(LinearLayout.HORIZONTAL);
        TextView currentWifiText = new TextView(getBaseContext());
        // A name beginning with "<unknown" is treated as no connection: the label then ends empty
        // and no Add button is offered.
        if(currentWifiName != null && currentWifiName.startsWith("<unknown"))
            currentWifiName = null;
        currentWifiText.setText("Current WiFi AP: " + (currentWifiName == null ? "" : currentWifiName) + "   ");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentWifiText.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        currentWifiText.setTextColor(appTheme.foregroundPrimary);
        currentWifiAP.addView(currentWifiText);
        // Add is offered only for a known name not already listed, which keeps duplicates out of
        // the list. The click checks again that the name is non-empty, since currentWifiName can
        // change before the tap.
        if(currentWifiName != null && !PreferenceHelper.pa.wifiNetworks.contains(currentWifiName)) {
            Button addButton = new Button(getBaseContext());
            addButton.setText("Add");
            addButton.setTextColor(appTheme.foregroundPrimary);
            addButton.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currentWifiName != null && currentWifiName.length() != 0) {
                        PreferenceHelper.pa.wifiNetworks.add(currentWifiName);
                        preferenceHelper.storePreferenceProfileActivation(preferenceHelper.getPreferenceForProfile(), PreferenceHelper.pa);
                        pageToProfileActivationSetup();
                    }
                }
            });
            currentWifiAP.addView(addButton);
        }
        contentLayout.addView(currentWifiAP);

        LinearLayout layout = new LinearLayout(getBaseContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        Button clearWifiList = new Button(getBaseContext());
        clearWifiList.setText("Clear Wifi APs");
        clearWifiList.setTextColor(appTheme.foregroundPrimary);
        clearWifiList.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        clearWifiList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the list with a new empty one rather than clearing it, then stores pa
                // and rebuilds the page.
                PreferenceHelper.pa.wifiNetworks = new ArrayList<>();
                preferenceHelper.storePreferenceProfileActivation(preferenceHelper.getPreferenceForProfile(), PreferenceHelper.pa);
                pageToProfileActivationSetup();
            }
        });
        layout.addView(clearWifiList);
        contentLayout.addView(layout);
    }

    /**
     * Builds the About page, which also holds the settings: theme spinner, two notification
     * checkboxes, info and description texts, system details and a logo. Tabs and the mode toggle
     * are hidden because this is not a configuration page.
     */
    @SuppressLint("SetTextI18n")
    private void pageToInfo() {
        mTextMessage.setText(R.string.title_about);
        mtb.setVisibility(View.GONE);

        mFieldsLinearLayout.removeAllViews();
        mTabLayout.setVisibility(View.GONE);
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        Log.i("Pixels", "Size: " + p.x);
        // Margins scale with screen width against a 1280-pixel reference. For a 1080-pixel-wide
        // screen, 98 × 1080 / 1280 = 82.6875 becomes 82, and 50 × 1080 / 1280 = 42.1875 becomes
        // 42.
        int MARGIN_LEFT = (int) (98.0 * ((double) p.x / 1280));
        int MARGIN_TOP_ROW = (int) (50.0 * ((double) p.x / 1280));

        LinearLayout contentLayout = new LinearLayout(getBaseContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView themeChooserText = new TextView(getBaseContext());
        themeChooserText.setTextColor(appTheme.foregroundPrimary);
        themeChooserText.setText(R.string.spinner_theme);
        themeChooserText.setTextSize(19);
        contentLayout.addView(themeChooserText);

        // The spinner has a fixed height of 120 pixels with a 25-pixel gap below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
        lp.setMargins(0, 0, 0, 25);
        Spinner mThemeSelector = new Spinner(getApplicationContext());
        mThemeSelector.setLayoutParams(lp);
        ArrayAdapter<CharSequence> sAdapter = ArrayAdapter.createFromResource(this, R.array.themes_array,
                android.R.layout.simple_spinner_item);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mThemeSelector.setAdapter(sAdapter);
        mThemeSelector.setBackgroundColor(Color.LTGRAY);
        contentLayout.addView(mThemeSelector);

        // Preselects the stored theme by matching names in the resource array. If no name matches,
        // the spinner stays on its first entry.
        String[] themesArray = getResources().getStringArray(R.array.themes_array);
        for (int i = 0; i < themesArray.length; i++) {
            if (themesArray[i].equals(preferenceHelper.getPreferenceForTheme())) {
                if (mThemeSelector.getSelectedItemPosition() != i)
                    mThemeSelector.setSelection(i);
                break;
            }
        }
        mThemeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected row view is cast to TextView so its label can be read as the theme
                // name.
                String theme = ((TextView) view).getText().toString();
                Log.e("Theme", "selected = " + ((TextView) view).getText());
                // This check stops a rebuild loop: a spinner reports a selection after layout, and
                // pageToInfo creates a new spinner each time. With a stored theme other than
                // "Default" on a fresh start, the first report differs, so the theme is applied
                // and the page rebuilt. The new spinner then reports the same name, which now
                // equals currentTheme, and nothing more happens.
                if (!theme.equals(currentTheme)) {
                    currentTheme = theme;
                    appTheme = AppTheme.getTheme(theme);
                    preferenceHelper.storePreferenceForTheme(theme);
                    reapplyTheme();
                    pageToInfo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        TextView showPersistentNotification = new TextView(getBaseContext());
        showPersistentNotification.setTextColor(appTheme.foregroundPrimary);
        showPersistentNotification.setText("Keep app alive with pers. notification:");
        showPersistentNotification.setTextSize(19);
        contentLayout.addView(showPersistentNotification);
        CheckBox cbPersistentNotification = new CheckBox(getBaseContext());
        cbPersistentNotification.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cbPersistentNotification.getButtonDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        }
        cbPersistentNotification.setChecked(preferenceHelper.getPreferenceForPersistentNotification());
        contentLayout.addView(cbPersistentNotification);
        // Stores the flag, then calls showNotification with -1 so the last profile icon is reused.
        // That call cancels any shown notification and posts it again only if the flag is now on.
        cbPersistentNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceHelper.storePreferenceForPersistentNotification(b);
                showNotification(-1, preferenceHelper, getBaseContext());
            }
        });

        TextView showPersistentNotificationIcon = new TextView(getBaseContext());
        showPersistentNotificationIcon.setTextColor(appTheme.foregroundPrimary);
        showPersistentNotificationIcon.setText("Show Statusbar Icon for notification:");
        showPersistentNotificationIcon.setTextSize(19);
        contentLayout.addView(showPersistentNotificationIcon);
        CheckBox cbPersistentNotificationIcon = new CheckBox(getBaseContext());
        cbPersistentNotificationIcon.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cbPersistentNotificationIcon.getButtonDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
        }
        cbPersistentNotificationIcon.setChecked(preferenceHelper.getPreferenceForPersistentNotificationIcon());
        contentLayout.addView(cbPersistentNotificationIcon);
        // This flag decides which channel the notification is posted to, so reposting right away
        // moves it to the other channel.
        cbPersistentNotificationIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceHelper.storePreferenceForPersistentNotificationIcon(b);
                showNotification(-1, preferenceHelper, getBaseContext());
            }
        });

        TextView infoTextView = new TextView(getBaseContext());
        infoTextView.setText(R.string.main_info);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            infoTextView.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        infoTextView.setTextColor(appTheme.foregroundPrimary);

        TextView infoSubText = new TextView(getBaseContext());
        infoSubText.setText(R.string.main_description);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            infoSubText.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        }
        infoSubText.setTextColor(appTheme.foregroundPrimary);

        TextView systemInfoText = new TextView(getBaseContext());
        systemInfoText.setText("");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemInfoText.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
        }
        systemInfoText.setTextColor(appTheme.foregroundPrimary);
        // The tooltip hint is added only on API 26 and later, matching pageTo, which sets tooltips
        // only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            systemInfoText.setText(systemInfoText.getText() + "\nLong tap on options for more info in tooltips!\n");
        }
        // Adds the kernel version from the os.version system property, then the board, the
        // ro.build.description property read through GenericUtils, and the product names.
        systemInfoText.setText(systemInfoText.getText() + "\n\nKernel version: " + System.getProperty("os.version"));
        systemInfoText.setText(systemInfoText.getText() + "\n\nBoard: " + Build.BOARD);
        systemInfoText.setText(systemInfoText.getText() + "\n\nBuild version: " + GenericUtils.getGetProp("ro.build.description"));
        systemInfoText.setText(systemInfoText.getText() + "\n\nProduct: " + Build.PRODUCT + " - " + PageAndFieldConfiguration.getProduct());
        infoSubText.setMovementMethod(LinkMovementMethod.getInstance());

        contentLayout.addView(infoTextView);
        contentLayout.addView(infoSubText);
        contentLayout.addView(systemInfoText);
        // The premium text is appended after the resource text, on its own line.
        infoTextView.setText(infoTextView.getText() + "\n" + getPremiumRes());

        LinearLayout.LayoutParams llrparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llrparams.setMargins(MARGIN_LEFT, MARGIN_TOP_ROW, MARGIN_LEFT, 0);
        LinearLayout linearLayoutResource = new LinearLayout(getBaseContext());
        linearLayoutResource.setOrientation(LinearLayout.HORIZONTAL);
        // The page wrapper is inserted at index 0 of the field list with the scaled margins, and
        // contentLayout then goes inside it.
        mFieldsLinearLayout.addView(linearLayoutResource, 0, llrparams);

        LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams.gravity = 70;
        linearLayoutResource.addView(contentLayout, 0, rparams);

        // The logo ImageView comes from imageCache, keyed by its drawable id, and is built only
        // once.
        ImageView logo = imageCache.get(R.drawable.android);
        if (logo == null) {
            logo = new ImageView(getBaseContext());
            logo.setImageResource(R.drawable.android);
            logo.setAdjustViewBounds(true);
            imageCache.put(R.drawable.android, logo);
        }
        // the cached view may still be attached to a previous page
        if (logo.getParent() != null)
            ((LinearLayout) logo.getParent()).removeView(logo);
        contentLayout.addView(logo);
    }

    /**
     * Enables Apply and Restore exactly when there are unsaved edits. Before onCreate adds those
     * items it does nothing.
     */
    private void applyPristine() {
        if (mApply != null) {
            mApply.setEnabled(!pristine);
            mUndo.setEnabled(!pristine);
        }
    }

    /**
     * Sets the flag and updates the buttons at once; the field editors call this on each change.
     */
    protected void setPristine(boolean p) {
        Log.e("Pristine", "bool " + p);
        pristine = p;
        applyPristine();
    }

    /**
     * Static variant that only changes the flag. Apply and Restore keep their enabled state until
     * the next applyPristine, which runs in onCreate and in setPristine.
     */
    protected static void setPristineValue(boolean p) {
        Log.e("Pristine", "bool " + p);
        pristine = p;
    }

    /**
     * Rebuilds the field list for one sub-page, inserting each field's rows at the running index
     * row in field order. Sizes scale with screen width against a 1440-pixel reference. On a
     * 1080-pixel screen: width = (int)(1080 / 1.6) = 675, MARGIN_LEFT = (int)(98 × 0.75) = 73,
     * MARGIN_TOP_ROW = 37, MARGIN_BTM_ROW = 22, and slider_width = 675 + 73 = 748.
     */
    @SuppressLint("ResourceType")
    private void pageTo(final ConfigSubPage page) {
        mFieldsLinearLayout.removeAllViews();
        mTabLayout.setVisibility(View.VISIBLE);
        ArrayList<ConfigField> fields = page.getFields();
        if (fields != null) {
            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);
            Log.i("Pixels", "Size: " + p.x);
            int width = (int) (p.x / 1.6);
            int MARGIN_LEFT = (int) (98.0 * ((double) p.x / 1440));
            int MARGIN_TOP_ROW = (int) (50.0 * ((double) p.x / 1440));
            int MARGIN_BTM_ROW = (int) (30.0 * ((double) p.x / 1440));
            int slider_width = width + MARGIN_LEFT;
            int row = 0;

            // Optional first row. Reverting resets the page's fields through
            // revertToDefaultValues, marks the screen edited so Apply will save it, and rebuilds
            // the page to show the new values.
            if (page.isReversibleToDefaultValues()) {
                Button revertButton = new Button(getBaseContext());
                revertButton.setText("Revert Page to Defaults");
                revertButton.setBackgroundColor(Color.WHITE);
                revertButton.setTextColor(Color.BLACK);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    revertButton.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
                }
                revertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        page.revertToDefaultValues();
                        setPristine(false);
                        pageTo(page);
                    }
                });
                mFieldsLinearLayout.addView(revertButton, row++);
            }

            // In basic mode advanced fields get no rows at all, so their values stay as loaded.
            for (final ConfigField f : fields) {
                if (!advancedMode && f.isAdvancedField())
                    continue;

                LinearLayout resource = new LinearLayout(getBaseContext());
                resource.setOrientation(LinearLayout.VERTICAL);
                TextView resourceName = new TextView(getBaseContext());
                resourceName.setText(f.getResourceName());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (f.isHighlight())
                        resourceName.setTextAppearance(R.style.TextAppearance_AppCompat_Large);
                    else
                        resourceName.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
                }
                resourceName.setTextColor(appTheme.foregroundPrimary);
                TextView resourceDescription = new TextView(getBaseContext());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resourceDescription.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
                }
                resourceDescription.setText(f.getDescription());
                resourceDescription.setTextColor(appTheme.foregroundSecondary);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Tooltips need API 26. The field's tooltip is used when present, otherwise
                    // its description.
                    resourceName.setTooltipText(f.getTooltip() != null ? f.getTooltip() : f.getDescription());
                    resourceDescription.setTooltipText(f.getTooltip() != null ? f.getTooltip() : f.getDescription());
                }
                resource.addView(resourceName);
                // A null or empty description adds no second line, so the label sits alone.
                if (f.getDescription() != null && f.getDescription().length() > 0)
                    resource.addView(resourceDescription);

                LinearLayout.LayoutParams llrparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llrparams.setMargins(MARGIN_LEFT, MARGIN_TOP_ROW, 0, MARGIN_BTM_ROW);
                LinearLayout linearLayoutResource = new LinearLayout(getBaseContext());
                linearLayoutResource.setOrientation(LinearLayout.HORIZONTAL);
                // Row container for this field. TEXT and IMAGE fields also give it a right margin
                // equal to the left one after insertion.
                mFieldsLinearLayout.addView(linearLayoutResource, row++, llrparams);

                if (f.getType() == ConfigFieldType.TEXT) {
                    linearLayoutResource.addView(resource);
                    llrparams.rightMargin = MARGIN_LEFT;
                }
                if (f.getType() == ConfigFieldType.IMAGE) {
                    // The image table lookup is unboxed to int, so an image type absent from
                    // PageAndFieldConfiguration.images throws NullPointerException.
                    int imageRes = PageAndFieldConfiguration.images.get(f.getImageType());
                    // Image views are cached per resource id and reused across pages; onDestroy
                    // empties the cache, so a new activity instance builds its own.
                    ImageView imageView = imageCache.get(imageRes);
                    if (imageView == null) {
                        imageView = new ImageView(getBaseContext());
                        imageView.setImageResource(imageRes);
                        imageView.setAdjustViewBounds(true);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setCropToPadding(true);
                        }
                        imageCache.put(imageRes, imageView);
                    }
                    // Empties the previous parent row so the cached view can be added to this
                    // page's row.
                    if (imageView.getParent() != null)
                        ((LinearLayout) imageView.getParent()).removeAllViews();
                    linearLayoutResource.addView(imageView);
                    llrparams.rightMargin = MARGIN_LEFT;
                }
                // The label column gets the fixed width computed above. The switch goes to its
                // right at index 1, offset by an extra 60 pixels.
                if (f.getType() == ConfigFieldType.SWITCH) {
                    LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rparams.gravity = 70;
                    linearLayoutResource.addView(resource, 0, rparams);

                    LinearLayout.LayoutParams switch_params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    switch_params.setMargins(MARGIN_LEFT + 60, MARGIN_TOP_ROW, 0, 0);
                    final Switch fieldSwitch = new Switch(getBaseContext());
                    // Lets code outside this view push a new value, where "1" means on and
                    // anything else off. The switch and its tint follow the value, and the
                    // configuration is then written through fileHelper.
                    f.setOnConfigFieldChangeHandler(new OnConfigFieldChangeHandler() {
                        @Override
                        public void onChange(String value) {
                            boolean b = value.equals("1");
                            Log.d("ToggleTile", "onChange " + value + " b=" + b);
                            fieldSwitch.setChecked(b);
                            if (b) {
                                fieldSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                                fieldSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                            }
                            if (!b) {
                                fieldSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                                fieldSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                            }
                            fileHelper.saveUCIConfig();
                        }
                    });
                    // A null value shows as off; only the exact string "1" counts as on.
                    fieldSwitch.setChecked(f.getFieldValue() != null && f.getFieldValue().equals("1"));
                    if (fieldSwitch.isChecked()) {
                        fieldSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                        fieldSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    } else {
                        fieldSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                        fieldSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                    }
                    // A user toggle stores "1" or "0" in the field and marks the screen edited.
                    // Nothing is written to the file here; saving waits for Apply.
                    fieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            Log.d("ToggleTile", "onChecked  b=" + b);
                            f.setFieldValue(b ? "1" : "0");
                            setPristine(false);
                            if (b) {
                                fieldSwitch.getTrackDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                                fieldSwitch.getThumbDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                            }
                            if (!b) {
                                fieldSwitch.getTrackDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                                fieldSwitch.getThumbDrawable().setColorFilter(appTheme.foregroundInactive, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    });
                    linearLayoutResource.addView(fieldSwitch, 1, switch_params);
                }
                // A slider field takes two rows: the label row, then a row with a SeekBar and a
                // numeric EditText. The SeekBar runs from 0 to getValueSetLength(), and its
                // progress is the value minus getMinValue(), so min 10 and value 50 give progress
                // 40. For maximums above 99 the slider shrinks to 95% and the text box gets a
                // minimum width of slider_width / 6; for example, 748 gives 710 and 124.
                if (f.getType() == ConfigFieldType.SLIDER) {
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(MARGIN_LEFT, 0, MARGIN_LEFT, 0);
                    lparams.gravity = 70;
                    mFieldsLinearLayout.addView(resource, row++, lparams);

                    LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    iparams.setMargins(MARGIN_LEFT, MARGIN_TOP_ROW, 0, 0);
                    LinearLayout ll = new LinearLayout(getBaseContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    mFieldsLinearLayout.addView(ll, row++, iparams);

                    int slider_width_calc;
                    if (f.getMaxValue() > 99)
                        slider_width_calc = (int) (slider_width * 0.95);
                    else
                        slider_width_calc = slider_width;
                    ConstraintLayout.LayoutParams cparams = new ConstraintLayout.LayoutParams(
                            slider_width_calc, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    cparams.setMargins(0, MARGIN_TOP_ROW, 0, 0);

                    final SeekBar slider = new SeekBar(getBaseContext());
                    slider.getProgressDrawable().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    slider.getThumb().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    final EditText valueText = new EditText(getBaseContext());
                    valueText.setTextColor(appTheme.foregroundPrimary);
                    valueText.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    if (f.getMaxValue() > 99)
                        valueText.setMinimumWidth(slider_width / 6);
                    GenericUtils.setCursorDrawableColor(valueText, appTheme.widgetTint);
                    slider.setMax(f.getValueSetLength());
                    try {
                        // NumberFormat parses with the default locale. If parsing fails, the stack
                        // trace is printed and the progress stays at 0.
                        slider.setProgress(NumberFormat.getNumberInstance().parse(f.getFieldValue()).intValue() - f.getMinValue());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    // The listener is attached after the initial setProgress, so opening the page
                    // does not mark it edited.
                    slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Maps progress back to a value: progress 40 with min 10 gives "50".
                            // The screen is marked edited only when this differs from the stored
                            // value, so a programmatic move to the same value leaves pristine
                            // unchanged.
                            String v = "" + (seekBar.getProgress() + f.getMinValue());
                            valueText.setText(v);
                            if (!f.getFieldValue().equals(v))
                                setPristine(false);
                            f.setFieldValue(v);
                            Log.e("seeking...", f.getFieldIdentifier() + "=" + seekBar.getProgress() + " min " + f.getMinValue()
                                    + " -- field value = " + f.getFieldValue());
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    ll.addView(slider, 0, cparams);

                    valueText.setText(f.getFieldValue());
                    valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueText.setMinEms(1);
                    valueText.setMaxEms(2);
                    valueText.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            Log.e("Edit", "parsed value = " + i + " event" + keyEvent.getKeyCode());
                            // Marks the screen edited as soon as a printing key or delete is
                            // pressed, before the value is committed. Returning false lets the
                            // EditText still handle the key.
                            if (keyEvent.isPrintingKey() || i == KeyEvent.KEYCODE_DEL)
                                setPristine(false);
                            return false;
                        }
                    });
                    // Commits on the keyboard action. An in-range value is stored and the slider
                    // moved to match, which in turn rewrites the text with the same number. An
                    // out-of-range value is replaced by the stored one: with min 0 and max 100,
                    // typing 150 restores the previous value. Returning true consumes the action.
                    valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            try {
                                int val = NumberFormat.getNumberInstance().parse("" + textView.getText()).intValue();
                                Log.e("Edit", "parsed value = " + val);
                                if (val >= f.getMinValue() && val <= f.getMaxValue()) {
                                    String v = textView.getText().toString();
                                    if (!f.getFieldValue().equals(v))
                                        setPristine(false);
                                    f.setFieldValue(v);
                                    Log.e("Edit", "SetFieldValue = " + f.getStringValue());
                                    slider.setProgress(val - f.getMinValue());
                                } else {
                                    valueText.setText("" + f.getFieldValue());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                    // The profile selected when this page was built, captured for the focus check
                    // below.
                    final String currentProfile = preferenceHelper.getPreferenceForProfile();
                    valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            // ignore focus loss caused by a profile switch
                            if (currentProfile.equals(preferenceHelper.getPreferenceForProfile()) && !b) {
                                Thread.dumpStack();
                                try {
                                    TextView textView = (TextView) view;
                                    int val = NumberFormat.getNumberInstance().parse("" + textView.getText()).intValue();
                                    Log.e("Edit", "parsed value = " + val);
                                    // Uses the same validation as the editor action. Focus is also
                                    // lost when Apply clears it, so a typed value is committed
                                    // before saving.
                                    if (val >= f.getMinValue() && val <= f.getMaxValue()) {
                                        String v = textView.getText().toString();
                                        if (!f.getFieldValue().equals(v))
                                            setPristine(false);
                                        f.setFieldValue(v);
                                        Log.e("Edit", "SetFieldValue = " + f.getStringValue());
                                        slider.setProgress(val - f.getMinValue());
                                    } else {
                                        valueText.setText("" + f.getFieldValue());
                                    }
                                } catch (ParseException e) {
                                    // On a parse failure, such as an empty box, the stored value
                                    // is put back.
                                    valueText.setText("" + f.getFieldValue());
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    ll.addView(valueText, 1, lparams);
                }
                // A number field shows its label at the fixed width and an EditText to its right
                // with an extra 90-pixel offset. Input is committed on the keyboard action or on
                // focus loss. Only values from getMinValue() to getMaxValue() inclusive are kept;
                // others are replaced by the stored value.
                if (f.getType() == ConfigFieldType.NUMBER) {
                    LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rparams.gravity = 70;
                    linearLayoutResource.addView(resource, 0, rparams);

                    LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    iparams.setMargins(MARGIN_LEFT + 90, MARGIN_TOP_ROW, 0, 0);
                    final EditText valueText = new EditText(getBaseContext());
                    valueText.setText(f.getFieldValue());
                    valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueText.setMinEms(1);
                    valueText.setTextColor(appTheme.foregroundPrimary);
                    valueText.setMaxEms(2);
                    valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            int val = 0;
                            Log.e("Edit", "parsed value = " + val);
                            try {
                                val = NumberFormat.getNumberInstance().parse("" + textView.getText()).intValue();
                                Log.e("Edit", "parsed value = " + val);
                                if (val >= f.getMinValue() && val <= f.getMaxValue()) {
                                    String v = textView.getText().toString();
                                    if (!f.getFieldValue().equals(v))
                                        setPristine(false);
                                    f.setFieldValue(v);
                                    Log.e("Edit", "SetFieldValue = " + f.getStringValue());
                                } else {
                                    valueText.setText("" + f.getFieldValue());
                                }
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            return true;
                        }
                    });
                    valueText.getBackground().setColorFilter(appTheme.widgetTint, PorterDuff.Mode.SRC_IN);
                    GenericUtils.setCursorDrawableColor(valueText, appTheme.widgetTint);
                    // Focus loss commits too. Leaving the box without the keyboard action, or
                    // Apply clearing focus, still stores a valid typed value.
                    valueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onFocusChange(View view, boolean b) {
                            if (!b) {
                                TextView textView = (TextView) view;
                                int val = 0;
                                Log.e("Edit", "parsed value = " + val);
                                try {
                                    val = NumberFormat.getNumberInstance().parse("" + textView.getText()).intValue();
                                    Log.e("Edit", "parsed value = " + val);
                                    if (val >= f.getMinValue() && val <= f.getMaxValue()) {
                                        String v = textView.getText().toString();
                                        if (!f.getFieldValue().equals(v))
                                            setPristine(false);
                                        f.setFieldValue(v);
                                        Log.e("Edit", "SetFieldValue = " + f.getStringValue());
                                    } else {
                                        valueText.setText("" + f.getFieldValue());
                                    }
                                } catch (ParseException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    });
                    linearLayoutResource.addView(valueText, 1, iparams);
                }
            }
        }
    }

    /**
     * Delegates to the framework. The Apply handler uses it to clear focus, so the edit boxes'
     * focus listeners commit typed values before the save.
     */
    @Override
    @Nullable
    public View getCurrentFocus() {
        return super.getCurrentFocus();
    }

    /**
     * Recolors the toolbar, field area, tab strip, tab icons and bottom bar from appTheme. A
     * NullPointerException, for example from a view not yet looked up or a tab without an icon, is
     * logged and ends the recoloring there, leaving later elements unchanged.
     */
    protected void reapplyTheme() {
        try {
            mToolbar.setBackgroundColor(appTheme.actionBackground);
            setTitleColor(appTheme.actionForeground);
            mToolbar.setTitleTextColor(appTheme.actionForeground);
            mFieldsLinearLayout.setBackgroundColor(appTheme.backgroundSecondary);
            mScrollView.setBackgroundColor(appTheme.backgroundSecondary);
            mTextMessage.setTextColor(appTheme.foregroundPrimary);
            (findViewById(R.id.drawer_layout)).setBackgroundColor(appTheme.backgroundPrimary);
            mTabLayout.setBackgroundColor(appTheme.backgroundPrimary);
            mTabLayout.setTabTextColors(appTheme.foregroundPrimary, appTheme.foregroundSecondary);
            mTabLayout.setSelectedTabIndicatorColor(appTheme.tabSelected);
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                Log.e("theme", "tab coloring: " + mTabLayout.getTabAt(i).getText());
                mTabLayout.getTabAt(i).getIcon().setColorFilter(appTheme.foregroundPrimary, PorterDuff.Mode.SRC_IN);
            }
            navigation = findViewById(R.id.navigation);
            navigation.setBackgroundColor(appTheme.backgroundPrimary);
            // ColorStateList uses the first state set that matches a view's state, so the order of
            // these rows decides which color applies.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed}  // pressed
                    , new int[]{-android.R.attr.state_selected}  // unselected
                    , new int[]{-android.R.attr.state_active}  // inactive
                    , new int[]{android.R.attr.state_single}

            };

            int[] colors = new int[]{
                    appTheme.foregroundPrimary,
                    appTheme.foregroundInactive,
                    Color.GREEN,
                    Color.BLUE,
                    appTheme.foregroundSecondary,
                    appTheme.foregroundSecondary,
                    appTheme.foregroundPrimary
            };

            ColorStateList myList = new ColorStateList(states, colors);
            navigation.setItemIconTintList(myList);
            navigation.setItemTextColor(myList);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Log.e("theme", npe.toString());
        }
    }

    /**
     * Loads the configuration for the newly selected profile, writes it back through
     * saveUCIConfig(null) and optionally rebuilds the visible page. It then shows the matching
     * profile's icon in gray in the toolbar and posts the notification with that icon. An
     * IOException skips every later step, including the icon and the notification.
     */
    private void changeProfile(boolean reloadUI) {
        try {
            fileHelper.loadUCIConfig();
            fileHelper.saveUCIConfig(null);
            if(reloadUI)
                reloadUI();
            for (MenuItem mi : profileSet) {
                if(mi.getTitle().equals(preferenceHelper.getPreferenceForProfile())) {
                    ((ImageView)findViewById(R.id.toolbar_icon)).setImageDrawable(mi.getIcon());
                    ((ImageView)findViewById(R.id.toolbar_icon)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    showNotification(profileIcons.get(mi.getTitle()), preferenceHelper, getBaseContext());
                }
            }
        } catch(IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * Adds one drawer item. With notEditor true it is a checkable profile item with the profile's
     * icon, checked when it is the active profile. With notEditor false it is an editor item: the
     * active profile and "Default" keep their own icon, and other profiles show radio on or off
     * from the stored disabled set. Items whose title is in inactiveProfiles start hidden.
     */
    private void createProfileMenuItem(String title, SubMenu sm, final String activeProfile, MenuItem.OnMenuItemClickListener profilesListener, Set<String> inactiveProfiles, HashSet<MenuItem> profileSet, boolean notEditor) {
        MenuItem mi = sm.add(title);
        Log.e("icon", "radio " + title);
        if(inactiveProfiles.contains(title))
            mi.setVisible(false);
        int icon = profileIcons.get(title);
        mi.setCheckable(notEditor);
        if(notEditor)
            mi.setIcon(icon);
        if(notEditor) {
            if (mi.getTitle().equals(activeProfile)) {
                mi.setChecked(true);
            }
        }
        else {
            // Reads the disabled set fresh instead of using inactiveProfiles, because
            // createProfileMenu passes an empty set for editor items so that none is hidden.
            Set<String> inactives = preferenceHelper.getPreferenceDisablingForProfiles();
            if(activeProfile.equals(title)) {
                mi.setIcon(icon);
            } else
            if(title.equals("Default")) {
                mi.setIcon(icon);
            } else
            if (!inactives.contains(title)) {
                Log.e("icon", "radio_on");
                mi.setIcon(R.drawable.ic_radio_on);
            } else {
                Log.e("icon", "radio_off");
                mi.setIcon(R.drawable.ic_radio_off);
            }

        }
        if (profilesListener != null)
            mi.setOnMenuItemClickListener(profilesListener);
        profileSet.add(mi);
    }

    public boolean getEditorState() {
        return currentEditorState;
    }

    /**
     * Shows either the editor items or the profile items and refreshes the editor icons: the
     * active profile and "Default" copy their profile item's icon, and the others show radio on or
     * off. Disabled profile items are left as they are. After disabling Work in the editor and
     * leaving it, Work's profile item, hidden on entering the editor, is not shown again.
     */
    public void switchToProfilesEditor(boolean editor) {
        String activeProfile = preferenceHelper.getPreferenceForProfile();
        Set<String> inactiveProfiles = preferenceHelper.getPreferenceDisablingForProfiles();
        for(MenuItem mi : profileSetEditor) {
                mi.setVisible(editor);
                String title = mi.getTitle().toString();
                if (activeProfile.equals(title)) {
                    for (MenuItem miP : profileSet)
                        if (miP.getTitle().equals(mi.getTitle()))
                            mi.setIcon(miP.getIcon());
                } else
                if (title.equals("Default")) {
                    for (MenuItem miP : profileSet)
                        if (miP.getTitle().equals(mi.getTitle()))
                            mi.setIcon(miP.getIcon());
                } else {
                        if (!inactiveProfiles.contains(mi.getTitle())) {
                            Log.e("icon", "radio_on");
                            mi.setIcon(R.drawable.ic_radio_on);
                        } else {
                            Log.e("icon", "radio_off");
                            mi.setIcon(R.drawable.ic_radio_off);
                        }
                    }
        }
        // Disabled profiles are skipped here. Re-enabling one in the editor makes it visible again
        // on the next call with editor false.
        for(MenuItem mi : profileSet) {
            Set<String> inactives = preferenceHelper.getPreferenceDisablingForProfiles();
            if(!inactives.contains(mi.getTitle())) {
                mi.setVisible(!editor);
            }
        }
        currentEditorState = editor;
        if(editor)
            setProfilesMenuItem.setTitle("Back To Profiles");
        else
            setProfilesMenuItem.setTitle("Select Active Profiles");
    }
    /**
     * Builds the drawer: a Profiles submenu with the seven selectable items and the seven editor
     * items, plus entries to toggle the editor, open the activation page and open the theme
     * settings. It ends by hiding the editor items and applying the stored profile without
     * rebuilding the page.
     */
    private void createProfileMenu(NavigationView navigationView) {
        SubMenu sm = navigationView.getMenu().addSubMenu("Profiles");

        setProfilesMenuItem  = navigationView.getMenu().add("Select Active Profiles");
        setProfilesMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switchToProfilesEditor(!currentEditorState);
                return true;
            }
        });
        MenuItem setProfileActivation = navigationView.getMenu().add("Current Profile's Activation");
        setProfileActivation.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                pageToProfileActivationSetup();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                // Leaves the editor so the drawer shows the profiles the next time it opens.
                if(currentEditorState)
                    switchToProfilesEditor(false);
                return true;
            }
        });

        MenuItem setThemeMenuItem  = navigationView.getMenu().add("Select App Theme");
        setThemeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The theme spinner lives on the About page, so this entry opens that page.
                pageToInfo();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                if(currentEditorState)
                    switchToProfilesEditor(false);
                return true;
            }
        });

        // Editor items toggle a profile in the stored disabled set and swap the radio icon. The
        // active profile cannot be disabled; tapping it only shows a toast.
        MenuItem.OnMenuItemClickListener profilesEditorListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.e("Profile switch", menuItem.getTitle().toString());
                String activeProfile = preferenceHelper.getPreferenceForProfile();
                if(activeProfile.equals(menuItem.getTitle())) {
                    Toast.makeText(getApplicationContext(), "Cannot disable Active", Toast.LENGTH_SHORT).show();
                } else {
                    Set<String> inactives = preferenceHelper.getPreferenceDisablingForProfiles();
                    if (inactives.contains(menuItem.getTitle().toString())) {
                            inactives.remove(menuItem.getTitle().toString());
                            menuItem.setIcon(R.drawable.ic_radio_on);
                    } else {
                            inactives.add(menuItem.getTitle().toString());
                            menuItem.setIcon(R.drawable.ic_radio_off);
                        }
                    preferenceHelper.storePreferenceDisablingForProfiles(inactives);
                }
                return true;
            }
        };

        // profileSet and profileSetEditor are rebuilt here; profileSet also drives the check marks
        // in onNavigationItemSelected and the lookup in selectProfileFromTile.
        profileSet.clear();
        profileSetEditor.clear();
        String profile = preferenceHelper.getPreferenceForProfile();
        Set<String> inactiveProfiles = preferenceHelper.getPreferenceDisablingForProfiles();

        // Fixed order of the seven profiles. Each title must match a key in profileIcons.
        createProfileMenuItem("Default", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Home", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Night", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Work", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Meeting", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Gaming", sm, profile, null, inactiveProfiles, profileSet, true);
        createProfileMenuItem("Outdoors", sm, profile, null, inactiveProfiles, profileSet, true);

        // Editor items all start visible here; the call to switchToProfilesEditor(false) below
        // hides them.
        Set<String> noInactiveProfiles = new HashSet<String>();
        createProfileMenuItem("Default", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Home", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Night", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Work", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Meeting", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Gaming", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);
        createProfileMenuItem("Outdoors", sm, profile, profilesEditorListener, noInactiveProfiles, profileSetEditor, false);

        switchToProfilesEditor(false);
        // reloadUI is skipped because this runs from onCreate before the bottom bar and tabs are
        // set up.
        changeProfile(false);
    }

    private void createProfileFreeApp(NavigationView navigationView) {
        MenuItem menu1 = navigationView.getMenu().add("Free App Version " + GenericUtils.getVersion(this));
        MenuItem menu2 = navigationView.getMenu().add("Purchase Premium App:");
        MenuItem menu3 = navigationView.getMenu().add("- Settings Profiles");
        MenuItem menu4 = navigationView.getMenu().add("- App Color Themes");
        MenuItem menu5 = navigationView.getMenu().add("- Support the Dev :)");
        MenuItem menu6 = navigationView.getMenu().add("Click here for PlayStore,");
        MenuItem menu7 = navigationView.getMenu().add("- uninstall app then buy");
        MenuItem menu8 = navigationView.getMenu().add("Thank you!");

        MenuItem.OnMenuItemClickListener l = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            }
        };
        menu1.setOnMenuItemClickListener(l);
        menu2.setOnMenuItemClickListener(l);
        menu3.setOnMenuItemClickListener(l);
        menu4.setOnMenuItemClickListener(l);
        menu5.setOnMenuItemClickListener(l);
        menu6.setOnMenuItemClickListener(l);
        menu7.setOnMenuItemClickListener(l);
        menu8.setOnMenuItemClickListener(l);
    }

    /**
     * Goes through onNavigationItemSelected, so the same permission and unsaved-edit checks apply.
     * A name with no matching item does nothing.
     */
    public void selectProfileFromTile(String profile) {
        for (MenuItem mi : profileSet) {
            if (mi.getTitle().equals(profile)) {
                onNavigationItemSelected(mi);
            }
        }
    }

    /**
     * Reloads the configuration and reopens the remembered bottom item and tab. Both positions are
     * copied first because the selections below run listeners that overwrite currentTab. Selecting
     * the page item reloads its tabs, and selecting the tab then rebuilds its fields with the
     * reloaded values. Before the bottom bar exists, only the reload happens.
     */
    public void reloadUI() throws IOException {
        int backupTab = currentTab;
        int backupMenuItem = currentMenuItem;
        fileHelper.loadUCIConfig();
        if(navigation != null) {
            navigation.setSelectedItemId(navigation.getMenu().getItem(backupMenuItem).getItemId());
            mTabLayout.getTabAt(backupTab).select();
        }

    }
    // Make sure to call the NotificationChannel constructor only on APIs 26+.
    public static void showNotification(int icon, PreferenceHelper preferenceHelper, Context context) {
        // Static, so it can run with any Context. A negative icon means reuse the last one; a
        // non-negative icon becomes the new last one. Any notification this process posted is
        // cancelled first, and a new one is posted only when the persistent-notification
        // preference is on. The first call from onCreate passes -1 while currentProfileIconId is
        // -1, so the launcher notification icon is used.
        if(icon < 0)
            icon = currentProfileIconId;
        else
            currentProfileIconId = icon;
        boolean on = preferenceHelper.getPreferenceForPersistentNotification();
        NotificationManager notificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationShown) {
            notificationManger.cancel(1);
            notificationShown = false;
        }
        if (on) {
            notificationShown = true;
            // On API 26 and later both channels are registered on every call: one at minimum
            // importance and one at low importance for the status bar icon variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String description = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel channel = new NotificationChannel("cleanslate", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManger.createNotificationChannel(channel);

                name = context.getString(R.string.app_name);
                description = context.getString(R.string.app_name);
                importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel iconChannel = new NotificationChannel("cleanslate_icon", name, importance);
                iconChannel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManger.createNotificationChannel(iconChannel);
            }

            Intent intent = new Intent(context, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // Ongoing so it cannot be swiped away, secret so it stays hidden on the lock screen,
            // and at minimum priority. Tapping it opens this activity.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, preferenceHelper.getPreferenceForPersistentNotificationIcon() ? "cleanslate_icon" : "cleanslate")
                            .setSmallIcon(icon == -1 ? R.mipmap.ic_launcher_notif : icon)
                            .setOngoing(true)
                            .setVisibility(Notification.VISIBILITY_SECRET)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MIN);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Notification notification = mBuilder.build();
            // Fixed id 1 is the id that the cancel call above refers to.
            notificationManager.notify(1, notification);

        }
    }

    private MainService mMessengerService;
    /**
     * Only logs a successful bind and shows a toast when the service disconnects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("KEEPALIVE", "bind succeed");
        }

        public void onServiceDisconnected(ComponentName className) {
            Toast.makeText(MainActivity.this, "remote_service_disconnected"
                    , Toast.LENGTH_SHORT).show();
        }
    };

    @SuppressLint("WrongConstant")
    void doBindService() {
        bindService(new Intent(MainActivity.this,
                MainService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Per instance, so each new activity instance starts the service again; onResume also starts
     * it on every resume.
     */
    boolean registeredService = false;


    /**
     * Cleared by the first tab selection of this instance; the tab listener reads it.
     */
    private boolean initialSelection = true;
    /**
     * Order matters here. The notification, service and receiver setup need no views, and the
     * permission checks may show toasts or request access. The drawer is built before the
     * configuration load. The view fields are looked up before the final bottom-bar selection,
     * which builds the first page through loadTabs and the tab listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotification(-1, preferenceHelper, getBaseContext());
        doBindService();
        IntentFilter filter = new IntentFilter("WifiNameChanged");
        registerReceiver(mWifiChangedReceiver, filter);
        if(!registeredService) {
            Intent intentReg = new Intent(this, MainService.class);
            startService(intentReg);
            registeredService = true;
        }

        // The theme is read before any view is built, so all initial colors come from it.
        appTheme = AppTheme.getTheme(preferenceHelper.getPreferenceForTheme());
        // Keeps the keyboard closed when a page opens, even though pages contain edit boxes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isStorageReadPermissionGranted();
        isStorageWritePermissionGranted();
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        createProfileMenu(navigationView);

        try {
            fileHelper.loadUCIConfig();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        mTextMessage = findViewById(R.id.message);
        mtb = findViewById(R.id.toggleButton);
        mtb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("TEST", "onCheckedChanged");

                // Checked means basic mode. Reselecting the current tab runs onTabReselected,
                // which rebuilds the page with or without advanced fields.
                advancedMode = !isChecked;
                mTabLayout.getTabAt(currentTab).select();
                GenericUtils.vibrate(getApplicationContext());
            }
        });
        mScrollView = findViewById(R.id.scrollview);
        mFieldsLinearLayout = findViewById(R.id.fields);
        mTabLayout = findViewById(R.id.tabs);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);

        int count = 0;
        // Assigns item ids 0, 1, 2 and so on in list order. The final selection in onCreate and
        // reloadUI rely on each page's id equalling its index.
        for (ConfigPage page : dynamicPages) {
            MenuItem i = navigation.getMenu().add(0, count++, 0, page.getTitle());
            i.setVisible(true);
            i.setIcon(PageAndFieldConfiguration.icons.get(page.getIcon()));
            i.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            tabMenuItemsForPages.put(i, page);
        }
        MenuItem i = navigation.getMenu().add(R.string.button_about);
        mInfoMenuItem = i;
        i.setIcon(R.drawable.ic_info);
        i.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false passes the click on to the bar's selection listener, which opens
                // the About page.
                return false;
            }
        });
        i = navigation.getMenu().add(R.string.button_apply);
        mApply = i;
        i.setIcon(R.drawable.ic_save);
        i.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Clearing focus fires the edit boxes' focus listeners first, which commits any
                // typed but unconfirmed value before the configuration is saved.
                View focused = getCurrentFocus();
                if (focused != null)
                    focused.clearFocus();
                Toast.makeText(getApplicationContext(), "Saving...", Toast.LENGTH_SHORT).show();
                for (ConfigField f : allFields) {
                    Log.e("SAVE", f.getFieldIdentifier() + "=" + f.getFieldValue() + "\n");
                }
                GenericUtils.vibrate(getApplicationContext());
                fileHelper.saveUCIConfig();
                return false;
            }
        });
        i = navigation.getMenu().add(R.string.button_restore);
        mUndo = i;
        i.setIcon(R.drawable.ic_undo);
        i.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                try {
                    // Restore discards edits by reloading the configuration and reopening the same
                    // page and tab.
                    reloadUI();
                    Toast.makeText(getApplicationContext(), "Restoring..." + currentTab+" "+currentMenuItem, Toast.LENGTH_SHORT).show();
                    GenericUtils.vibrate(getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Reopens the static last item; for example, after rotation with currentMenuItem 1 the
        // second page comes back. The bar's listener then builds its tabs and the page.
        navigation.setSelectedItemId(navigation.getMenu().getItem(currentMenuItem).getItemId());

        // Now that Apply and Restore exist, their enabled state is set from pristine.
        applyPristine();
        ((ImageView)findViewById(R.id.toolbar_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
            }
        });
        reapplyTheme();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // After any permission answer the configuration is loaded again, because the first load in
        // onCreate may have run without storage access, and the previous page and tab are
        // reopened. A NullPointerException from an absent item or tab is logged and skipped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays: Android cancelled a request made while another was pending, no answer.
        // Reloading then would request again and recurse without end.
        if (grantResults.length == 0)
            return;
        try {
            final int backupTab = currentTab;
            fileHelper.loadUCIConfig();
            try {
                navigation.setSelectedItemId(navigation.getMenu().getItem(currentMenuItem).getItemId());
                mTabLayout.getTabAt(backupTab).select();
                Toast.makeText(getBaseContext(), getPremiumRes(), Toast.LENGTH_SHORT).show();
                } catch(NullPointerException npe){
                npe.printStackTrace();
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Closing the drawer with Back also leaves the profile editor, so the drawer next opens on
        // the selectable profiles.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            switchToProfilesEditor(false);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when reading storage is allowed. On API 23 and later without the grant, it
     * requests read and write together with request code 1 and returns false;
     * onRequestPermissionsResult later reloads. Below API 23 it returns true.
     */
    public boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                if (!toasted) {
                    Toast.makeText(this, "Internal Storage Read granted.", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getBaseContext(), getPremiumRes(), Toast.LENGTH_LONG).show();
                }
                toasted = true;
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Works like the read check, for the write permission. Both checks request the same pair of
     * permissions with the same request code.
     */
    public boolean isStorageWritePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                if (!toasted) {
                    Toast.makeText(this, "Internal Storage Write granted.", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getBaseContext(), getPremiumRes(), Toast.LENGTH_LONG).show();
                }
                toasted = true;
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Handles drawer items that have no click listener of their own (the profile items) and calls
     * from selectProfileFromTile. Without storage permission nothing happens. With unsaved edits
     * the switch is refused and the check marks are reset to the active profile. Otherwise the new
     * profile is stored and checked, changeProfile loads and writes its configuration, and the
     * page is rebuilt. Returns true only when the profile changed.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean ret = false;

            Log.e("Profile switch", item.getTitle().toString());
            if(isStorageReadPermissionGranted() && isStorageWritePermissionGranted()) {

                if (!pristine) {
                    Toast.makeText(getApplicationContext(), "Changes not saved, cannot switch profile! Please Revert or Save!", Toast.LENGTH_SHORT).show();
                    // Re-marks the stored active profile, so the drawer does not show the refused
                    // profile as checked.
                    String activeProfile = preferenceHelper.getPreferenceForProfile();
                    for (MenuItem mi : profileSet) {
                        if (mi.getTitle().equals(activeProfile)) {
                            mi.setChecked(true);
                        } else
                            mi.setChecked(false);

                    }
                } else {

                    preferenceHelper.storePreferenceForProfile(item.getTitle().toString());
                    for (MenuItem i : profileSet) {
                        if (i.getTitle().equals(item.getTitle()))
                            i.setChecked(true);
                        else
                            i.setChecked(false);
                    }
                    GenericUtils.vibrate(getApplicationContext());
                    // The profile is stored before this call because changeProfile loads the
                    // configuration of whatever profile PreferenceHelper now reports.
                    changeProfile(true);
                    Toast.makeText(getApplicationContext(), "Activating Profile " + preferenceHelper.getPreferenceForProfile(), Toast.LENGTH_SHORT).show();
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);

                    ret = true;
                }
            }
        return ret;
    }

    @Override
    public void onResume() {
        // Starts MainService on every resume; starting a service that is already running only
        // delivers another start command to it.
        super.onResume();
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and service binding made in onCreate before the
        // activity goes away.
        unregisterReceiver(mWifiChangedReceiver);
        unbindService(mConnection);
        imageCache.clear();
        super.onDestroy();
    }
}
