package com.shockwave.pdfium;

public final class R {
    public static final class string {
        /**
         * Compile-time constant: callers inline the value, so changing it needs their
         * recompilation.
         */
        public static final int app_name = 2131165260;

    }
}
