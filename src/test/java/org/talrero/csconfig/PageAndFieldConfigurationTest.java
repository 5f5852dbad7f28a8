/*
 * Checks which settings pages and subpages the app builds on each device product, and how the
 * product name and SDK level pick a PRODUCT value. pagesOn sets the shadowed product and then
 * loads the app's own package through a new class loader, so MainActivity's static dynamicPages is
 * built again for that product instead of reused from an earlier load. It then flattens each page
 * into "title: subpage ..." text, adding the field count of the Squeeze subpage. Tests that change
 * Build.VERSION.SDK_INT restore it in a finally block, because that static field is shared by
 * every later test.
 */
package org.talrero.csconfig;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.talrero.csconfig.PageAndFieldConfiguration.PRODUCT;

public class PageAndFieldConfigurationTest extends AppTesting {

    /**
     * The pages that the app builds when it starts on the given product: its classes loaded
     * afresh, as in a new process on that device. Each page reads "title: subpage, subpage".
     */
    private static List<String> pagesOn(String product) throws Exception {
        // Set before loading, so any static state the fresh classes build as they initialize sees
        // this product.
        ShadowBuild.setProduct(product);
        final ClassLoader parent = MainActivity.class.getClassLoader();
        ClassLoader process = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Android, Robolectric and JDK classes come from the parent and stay shared with
                // the test, ShadowBuild included, so the product set above reaches the reloaded
                // code.
                if (!name.startsWith("org.talrero.csconfig."))
                    return super.loadClass(name, resolve);
                // Locks per class name so two threads cannot both reach defineClass for one name.
                synchronized (getClassLoadingLock(name)) {
                    // A class this loader already defined is returned as is, because defining the
                    // same name twice in one loader throws LinkageError.
                    Class<?> c = findLoadedClass(name);
                    if (c == null) {
                        // The bytecode is read from the parent's resources; for example,
                        // MainActivity is read from org/talrero/csconfig/MainActivity.class.
                        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                            byte[] bytes = in.readAllBytes();
                            c = defineClass(name, bytes, 0, bytes.length);
                        } catch (java.io.IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return c;
                }
            }
        };
        // With initialize true, static initializers run in this loader, and each pagesOn call has
        // its own loader and so its own copy of the statics.
        Class<?> activity = Class.forName(MainActivity.class.getName(), true, process);
        List<String> result = new ArrayList<>();
        // The pages are instances of the reloaded classes, not of the test's classes, so they
        // cannot be cast to the app's types and are read through reflection by name.
        for (Object page : (List<?>) ReflectionHelpers.getStaticField(activity, "dynamicPages")) {
            StringBuilder s = new StringBuilder(ReflectionHelpers.callInstanceMethod(page, "getTitle").toString()).append(":");
            for (Object sub : (List<?>) ReflectionHelpers.callInstanceMethod(page, "getFields")) {
                s.append(" ").append((Object) ReflectionHelpers.callInstanceMethod(sub, "getTitle"));
                // Only the Squeeze subpage also shows how many fields it has, as in "Squeeze(8)".
                if (ReflectionHelpers.callInstanceMethod(sub, "getTitle").equals("Squeeze"))
                    s.append("(").append(((List<?>) ReflectionHelpers.callInstanceMethod(sub, "getFields")).size()).append(")");
            }
            result.add(s.toString());
        }
        return result;
    }

    @Test
    public void eachModelGetsItsOwnPages() throws Exception {
        // Robolectric's default product is not one of the mapped names, so, like sailfish below,
        // it falls to U11.
        assertEquals("[Notifications: Smart KAD LED Button Lights Flashlight Vibration, UX: Squeeze(8) Fingerprint Gestures Color Control]",
                pagesOn("robolectric").toString());
        assertEquals("[Notifications: Smart KAD LED Button Lights Flashlight Vibration, UX: Fingerprint Gestures Color Control]",
                pagesOn("pme_uhl").toString());
        assertEquals("[Notifications: Smart LED Flashlight Vibration, UX: Squeeze(8) Fingerprint Gestures]",
                pagesOn("ocm_uhl").toString());
        assertEquals("[Notifications: Smart LED Button Lights Flashlight Vibration, UX: Fingerprint Gestures Color Control]",
                pagesOn("oce_uhl").toString());
        assertEquals("[Notifications: LED Vibration, UX: Gestures Fingerprint Sound Control Gestures]",
                pagesOn("OnePlus6").toString());
        // The level is saved so that the finally block can restore it even when the assertion
        // fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // At SDK 25, ocn_uhl maps to U11_NOUGAT, whose Squeeze page holds 9 fields instead of
            // 8.
            assertEquals("[Notifications: Smart KAD LED Button Lights Flashlight Vibration, UX: Squeeze(9) Fingerprint Gestures Color Control]",
                    pagesOn("ocn_uhl").toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void productNamesMapToModelsAndUnknownOnesToU11() {
        // The two arrays pair by index; sailfish is an unknown name and is expected to fall back
        // to U11.
        String[] products = {"pme_uhl", "ocn_uhl", "ocm_uhl", "oce_uhl", "ocl_uhl", "OnePlus6", "sailfish"};
        PRODUCT[] models = {PRODUCT.M10, PRODUCT.U11, PRODUCT.U11PLUS, PRODUCT.UULTRA, PRODUCT.U11LIFE, PRODUCT.OP6, PRODUCT.U11};
        for (int i = 0; i < products.length; i++) {
            ShadowBuild.setProduct(products[i]);
            // The product name is used as the assertion message, so a failure shows which pair
            // broke.
            assertEquals(products[i], models[i], PageAndFieldConfiguration.getProduct());
        }
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            ShadowBuild.setProduct("ocn_uhl");
            assertEquals(PRODUCT.U11_NOUGAT, PageAndFieldConfiguration.getProduct());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
