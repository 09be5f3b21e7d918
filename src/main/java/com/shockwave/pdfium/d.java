package com.shockwave.pdfium;

public final class d {
    public static final class a_2 {
        /**
         * Compile-time constant: callers inline the value, so changing it needs their
         * recompilation.
         */
        public static final int app_name = 2131165260;

    }
}
