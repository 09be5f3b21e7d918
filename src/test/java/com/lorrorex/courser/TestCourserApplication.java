package com.lorrorex.courser;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The app's own application class as Robolectric hosts it: the backend stand-in starts first, on a
 * free local port that the app reads from courser.server and courser.college. A device gives every app a native library
 * folder, which Fresco's SoLoader reads at start; Robolectric leaves it unset. Each test's app gets a
 * new default event bus, as a new process would: the screens of earlier tests in the sandbox are never
 * destroyed and would otherwise still answer this test's events (uploads, publishes, loads).
 */
public class TestCourserApplication extends CourserApplication {
    @Override
    public void onCreate() {
        try {
            AppRunner.startServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        freshEventBus();
        super.onCreate();
    }

    /**
     * A new process has a new default event bus. Screens of earlier tests are never destroyed, so
     * they would stay subscribed to the one the sandbox keeps and answer this test's events.
     */
    private static void freshEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
