package app.res;

    public final class IdsTriple {
        /**
         * Callers inline these compile-time constants, so changes mean recompiling every caller.
         */
        public static final int lowId = 2131951631;

        public static final int midId = 2131952177;

        public static final int highId = 2131952189;
    }
