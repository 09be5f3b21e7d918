package com.lorrorex.courser;

/**
 * The app's own application class as Robolectric hosts it: the backend stand-in starts first, on a
 * free local port that the app reads from courser.server. A device gives every app a native library
 * folder, which Fresco's SoLoader reads at start; Robolectric leaves it unset.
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
        super.onCreate();
    }
}
