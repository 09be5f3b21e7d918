package com.lorrorex.courser;

/**
 * The app's own application class as Robolectric hosts it: the backend stand-in starts first, on a
 * free local port that the app reads from courser.server. A device gives every app a native library
 * folder, which Fresco's SoLoader reads at start; Robolectric leaves it unset. Each test's app starts
 * with a new event bus, as a new process would: the screens of earlier tests are never destroyed and
 * would otherwise still receive this test's events (and act on the data they carry).
 */
public class TestCourserApplication extends CourserApplication {
    @Override
    public void onCreate() {
        try {
            AppRunner.startServer();
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
    }
}
