package org.talrero.csconfig;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app as the launcher does, plays the host's part (grants the storage prompt,
 * creates the service the activity starts), prints the screen and saves target/screen.png.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
        MainActivity activity = controller.create().start().resume().visible().get();

        // The storage prompt: a user tapping Allow, handed back the way Android does.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        if (prompt != null)
            AppTesting.allowStorage(activity, prompt);
        // Android creates the service once and hands it each start.
        ServiceController<MainService> service = null;
        Intent start;
        for (int id = 1; (start = shadowOf(activity).getNextStartedService()) != null; id++) {
            if (service == null)
                service = Robolectric.buildService(MainService.class, start).create();
            service.withIntent(start).startCommand(0, id);
        }
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.message)).getText());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            System.out.println("Navigation: " + navigation.getMenu().getItem(i).getTitle()
                    + (navigation.getMenu().getItem(i).isChecked() ? " (selected)" : ""));
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("Tabs: " + tabs.getTabCount() + ", selected " + tabs.getSelectedTabPosition());
        printRows(activity.findViewById(R.id.fields));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Each field row's name: the first line of a row's leading TextView. */
    private static void printRows(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view.getClass() == TextView.class) {
                System.out.println("Row: " + ((TextView) view).getText().toString().split("\n")[0]);
                return;
            }
            if (view instanceof LinearLayout)
                printRows((ViewGroup) view);
        }
    }
}
