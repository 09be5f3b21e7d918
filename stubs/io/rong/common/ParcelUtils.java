// Stand-in for RongCloud IMLib 2.x's ParcelUtils: each value is written with its type (null allowed) and read
// back in the same order; a number reads back as the number that was written.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    public static void writeToParcel(Parcel out, String value) {
        out.writeValue(value);
    }

    public static void writeToParcel(Parcel out, Integer value) {
        out.writeValue(value);
    }

    public static void writeToParcel(Parcel out, Long value) {
        out.writeValue(value);
    }

    public static void writeToParcel(Parcel out, Float value) {
        out.writeValue(value);
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T model) {
        out.writeValue(model);
    }

    public static String readFromParcel(Parcel in) {
        return (String) in.readValue(ParcelUtils.class.getClassLoader());
    }

    public static Integer readIntFromParcel(Parcel in) {
        Number value = (Number) in.readValue(ParcelUtils.class.getClassLoader());
        return value == null ? null : value.intValue();
    }

    public static Long readLongFromParcel(Parcel in) {
        Number value = (Number) in.readValue(ParcelUtils.class.getClassLoader());
        return value == null ? null : value.longValue();
    }

    public static Float readFloatFromParcel(Parcel in) {
        Number value = (Number) in.readValue(ParcelUtils.class.getClassLoader());
        return value == null ? null : value.floatValue();
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return cls.cast(in.readValue(cls.getClassLoader()));
    }
}
