package com.lorrorex.courser;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * A device's shared folders lie under its external storage, whatever their name: Robolectric would
 * resolve a name with a leading slash (the updater's "/courser/update/") at the filesystem root.
 * Registered for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(Environment.getExternalStorageDirectory(), type);
    }
}
