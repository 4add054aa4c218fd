package com.dorlaria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests share: a clean process per test, and waiting for work that crosses threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric keeps static state from one test to the next, while each test gets a new application: drop the
     * singletons that the previous test's application left behind, and grant what the start asks for.
     */
    public static void resetProcess() throws Exception {
        setStatic(EventBus.class, "defaultInstance", null);
        if (VPClient.getInstance() != null) {
            setStatic(SharedPreferencesUtils.class, "sharedPreferencesUtils", null);
            setStatic(VPClient.class, "vpClient", null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Requests run on worker threads and come back through the main looper: run it until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
