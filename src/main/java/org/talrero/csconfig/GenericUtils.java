package org.talrero.csconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Small helpers shared by the activity, the receivers and the tiles.
 */
public class GenericUtils {

    /**
     * The short confirmation buzz: 12 ms, at amplitude 100 of 255 from API 26.
     */
    public static void vibrate(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(12, 100));
        } else {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(12);
        }
    }

    /**
     * The manifest's versionName, or "" if the package is not found.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int convertDpToPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * From API 29 the cursor drawable is public; before that it sits in the TextView's editor.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursor = editText.getTextCursorDrawable();
                if (cursor != null) {
                    cursor = cursor.mutate();
                    cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    editText.setTextCursorDrawable(cursor);
                }
                return;
            }
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            Drawable cursor = ContextCompat.getDrawable(editText.getContext(), resField.getInt(editText)).mutate();
            cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableField.setAccessible(true);
            // API 28 keeps one drawable, earlier versions an array of two.
            drawableField.set(editor, drawableField.getType().isArray() ? new Drawable[]{cursor, cursor} : cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The system property as getprop prints it, "" when unset.
     */
    public static String getGetProp(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
