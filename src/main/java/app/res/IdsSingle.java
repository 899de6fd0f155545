package app.res;

    public final class IdsSingle {
        /**
         * Callers inline this compile-time constant, so changing it means recompiling them.
         */
        public static final int resourceId = 2131034129;
    }
