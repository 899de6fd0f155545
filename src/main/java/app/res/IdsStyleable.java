package app.res;

    // Attribute id arrays, and the positions of single attributes within them.
    public final class IdsStyleable {
        /**
         * Each index constant holds the number in its name. It is a position in the array with the
         * same prefix, so sixCustomAttrsIndex2 selects sixCustomAttrs[2]. These ints are
         * compile-time constants that callers inline, but the arrays are read at run time.
         * Reordering an array without recompiling its callers quietly changes which attribute they
         * read.
         */
        public static final int sixCustomAttrsIndex2 = 2;
        public static final int windowAttrsIndex0 = 0;
        public static final int iconItemAttrsIndex2 = 2;
        public static final int entriesAttrsIndex1 = 1;
        public static final int sixCustomAttrsIndex3 = 3;
        public static final int windowAttrsIndex1 = 1;
        public static final int iconItemAttrsIndex3 = 3;
        public static final int entriesAttrsIndex2 = 2;
        public static final int backgroundAttrsIndex0 = 0;
        public static final int sixCustomAttrsIndex4 = 4;
        /**
         * Indices count from zero, so windowAttrs[84] is the 85th entry, 2130969016.
         */
        public static final int windowAttrsIndex84 = 84;
        public static final int iconItemAttrsIndex4 = 4;
        public static final int entriesAttrsIndex3 = 3;
        public static final int backgroundAttrsIndex1 = 1;
        public static final int sixCustomAttrsIndex5 = 5;
        /**
         * windowAttrs[114] is 2130969190. Positions 114 through 124 are all named, covering the
         * array's last eleven entries.
         */
        public static final int windowAttrsIndex114 = 114;
        public static final int iconItemAttrsIndex5 = 5;
        public static final int entriesAttrsIndex4 = 4;
        public static final int backgroundAttrsIndex2 = 2;
        public static final int windowAttrsIndex115 = 115;
        public static final int iconItemAttrsIndex6 = 6;
        public static final int windowAttrsIndex116 = 116;
        public static final int iconItemAttrsIndex7 = 7;
        public static final int inflatedLayoutAttrsIndex0 = 0;
        public static final int layoutAttrsIndex0 = 0;
        public static final int windowAttrsIndex117 = 117;
        public static final int iconItemAttrsIndex8 = 8;
        public static final int inflatedLayoutAttrsIndex1 = 1;
        public static final int layoutAttrsIndex1 = 1;
        public static final int windowAttrsIndex118 = 118;
        public static final int iconItemAttrsIndex9 = 9;
        public static final int inflatedLayoutAttrsIndex2 = 2;
        public static final int layoutAttrsIndex2 = 2;
        public static final int windowAttrsIndex119 = 119;
        public static final int iconItemAttrsIndex10 = 10;
        public static final int textStyleAttrsIndex0 = 0;
        public static final int layoutAttrsIndex3 = 3;
        public static final int windowAttrsIndex120 = 120;
        public static final int iconItemAttrsIndex11 = 11;
        public static final int textStyleAttrsIndex1 = 1;
        public static final int layoutAttrsIndex4 = 4;
        public static final int windowAttrsIndex121 = 121;
        public static final int iconItemAttrsIndex12 = 12;
        public static final int textStyleAttrsIndex2 = 2;
        public static final int layoutAttrsIndex5 = 5;
        public static final int windowAttrsIndex122 = 122;
        public static final int iconItemAttrsIndex13 = 13;
        public static final int textStyleAttrsIndex3 = 3;
        public static final int layoutAttrsIndex6 = 6;
        public static final int windowAttrsIndex123 = 123;
        public static final int iconItemAttrsIndex14 = 14;
        public static final int textStyleAttrsIndex4 = 4;
        public static final int layoutAttrsIndex7 = 7;
        /**
         * windowAttrs has 125 entries, so 124 is its last valid position.
         */
        public static final int windowAttrsIndex124 = 124;
        public static final int iconItemAttrsIndex15 = 15;
        public static final int textStyleAttrsIndex5 = 5;
        public static final int iconItemAttrsIndex16 = 16;
        /**
         * Positions 6 to 9 of textStyleAttrs have no constant, yet they still take up their slots.
         * Index 10 stays 10 only while those four ids remain.
         */
        public static final int textStyleAttrsIndex10 = 10;
        public static final int singleLowCustomAttrsIndex0 = 0;
        public static final int iconItemAttrsIndex17 = 17;
        public static final int textStyleAttrsIndex11 = 11;
        public static final int iconItemAttrsIndex18 = 18;
        public static final int textStyleAttrsIndex12 = 12;
        public static final int iconItemAttrsIndex19 = 19;
        public static final int textStyleAttrsIndex13 = 13;
        public static final int srcAttrsIndex1 = 1;
        public static final int buttonAttrsIndex0 = 0;
        public static final int iconItemAttrsIndex20 = 20;
        public static final int textStyleAttrsIndex14 = 14;
        public static final int srcAttrsIndex2 = 2;
        public static final int buttonAttrsIndex1 = 1;
        public static final int iconItemAttrsIndex21 = 21;
        public static final int textStyleAttrsIndex15 = 15;
        public static final int srcAttrsIndex3 = 3;
        public static final int buttonAttrsIndex2 = 2;
        public static final int iconItemAttrsIndex22 = 22;
        public static final int buttonAttrsIndex3 = 3;
        public static final int gravityMinHeightAttrsIndex0 = 0;
        public static final int thumbAttrsIndex0 = 0;
        /**
         * itemAppearanceAttrs has nine entries and only positions 1, 5, 7 and 8 are named.
         * Removing an unnamed entry still shifts every named one after it.
         */
        public static final int itemAppearanceAttrsIndex1 = 1;
        public static final int gravityMinHeightAttrsIndex2 = 2;
        public static final int thumbAttrsIndex1 = 1;
        public static final int itemAppearanceAttrsIndex5 = 5;
        public static final int gravityMinHeightAttrsIndex3 = 3;
        public static final int thumbAttrsIndex2 = 2;
        public static final int itemAppearanceAttrsIndex7 = 7;
        public static final int gravityMinHeightAttrsIndex4 = 4;
        public static final int thumbAttrsIndex3 = 3;
        public static final int itemAppearanceAttrsIndex8 = 8;
        public static final int gravityMinHeightAttrsIndex5 = 5;
        public static final int gravityMinHeightAttrsIndex6 = 6;
        public static final int popupAttrsIndex0 = 0;
        public static final int gravityMinHeightAttrsIndex7 = 7;
        public static final int largeCustomAttrsIndex0 = 0;
        public static final int textDrawableAttrsIndex0 = 0;
        public static final int gravityOrientationAttrsIndex0 = 0;
        public static final int popupAttrsIndex2 = 2;
        public static final int gravityMinHeightAttrsIndex8 = 8;
        public static final int largeCustomAttrsIndex1 = 1;
        public static final int textDrawableAttrsIndex1 = 1;
        public static final int gravityOrientationAttrsIndex1 = 1;
        public static final int gravityMinHeightAttrsIndex9 = 9;
        public static final int largeCustomAttrsIndex2 = 2;
        public static final int textDrawableAttrsIndex2 = 2;
        public static final int gravityOrientationAttrsIndex2 = 2;
        public static final int gravityMinHeightAttrsIndex10 = 10;
        public static final int largeCustomAttrsIndex3 = 3;
        public static final int textDrawableAttrsIndex3 = 3;
        public static final int gravityOrientationAttrsIndex3 = 3;
        public static final int highCustomPairAttrsIndex0 = 0;
        public static final int gravityMinHeightAttrsIndex11 = 11;
        public static final int largeCustomAttrsIndex7 = 7;
        public static final int textDrawableAttrsIndex4 = 4;
        public static final int gravityOrientationAttrsIndex4 = 4;
        public static final int highCustomPairAttrsIndex1 = 1;
        public static final int gravityMinHeightAttrsIndex12 = 12;
        public static final int largeCustomAttrsIndex9 = 9;
        public static final int textDrawableAttrsIndex5 = 5;
        public static final int gravityOrientationAttrsIndex5 = 5;
        public static final int gravityMinHeightAttrsIndex13 = 13;
        public static final int largeCustomAttrsIndex10 = 10;
        public static final int textDrawableAttrsIndex6 = 6;
        public static final int gravityOrientationAttrsIndex6 = 6;
        /**
         * inputAttrs has 17 entries and every position from 0 to 16 is named, so any insertion
         * renumbers a named index.
         */
        public static final int inputAttrsIndex0 = 0;
        public static final int gravityMinHeightAttrsIndex14 = 14;
        public static final int largeCustomAttrsIndex12 = 12;
        public static final int gravityOrientationAttrsIndex7 = 7;
        public static final int inputAttrsIndex1 = 1;
        public static final int gravityMinHeightAttrsIndex15 = 15;
        public static final int largeCustomAttrsIndex13 = 13;
        public static final int textAppearanceAttrsIndex1 = 1;
        public static final int gravityOrientationAttrsIndex8 = 8;
        public static final int inputAttrsIndex2 = 2;
        public static final int gravityMinHeightAttrsIndex16 = 16;
        public static final int largeCustomAttrsIndex14 = 14;
        public static final int textAppearanceAttrsIndex2 = 2;
        public static final int inputAttrsIndex3 = 3;
        public static final int gravityMinHeightAttrsIndex17 = 17;
        public static final int largeCustomAttrsIndex15 = 15;
        public static final int textAppearanceAttrsIndex3 = 3;
        public static final int layoutParamsAttrsIndex0 = 0;
        public static final int inputAttrsIndex4 = 4;
        public static final int gravityMinHeightAttrsIndex18 = 18;
        public static final int largeCustomAttrsIndex17 = 17;
        public static final int textAppearanceAttrsIndex4 = 4;
        /**
         * layoutParamsAttrs[3] is 16843137, the last of its four entries.
         */
        public static final int layoutParamsAttrsIndex3 = 3;
        public static final int inputAttrsIndex5 = 5;
        public static final int gravityMinHeightAttrsIndex19 = 19;
        public static final int largeCustomAttrsIndex20 = 20;
        public static final int textAppearanceAttrsIndex5 = 5;
        public static final int inputAttrsIndex6 = 6;
        public static final int gravityMinHeightAttrsIndex20 = 20;
        public static final int largeCustomAttrsIndex22 = 22;
        public static final int textAppearanceAttrsIndex6 = 6;
        public static final int dropDownOffsetAttrsIndex0 = 0;
        public static final int inputAttrsIndex7 = 7;
        public static final int gravityMinHeightAttrsIndex21 = 21;
        public static final int largeCustomAttrsIndex25 = 25;
        public static final int textAppearanceAttrsIndex7 = 7;
        public static final int dropDownOffsetAttrsIndex1 = 1;
        public static final int inputAttrsIndex8 = 8;
        public static final int gravityMinHeightAttrsIndex22 = 22;
        public static final int largeCustomAttrsIndex26 = 26;
        public static final int textAppearanceAttrsIndex8 = 8;
        public static final int inputAttrsIndex9 = 9;
        public static final int gravityMinHeightAttrsIndex23 = 23;
        public static final int largeCustomAttrsIndex27 = 27;
        public static final int textAppearanceAttrsIndex9 = 9;
        public static final int checkableGroupAttrsIndex0 = 0;
        public static final int inputAttrsIndex10 = 10;
        public static final int gravityMinHeightAttrsIndex24 = 24;
        /**
         * largeCustomAttrs has 29 entries, so 28 is its last position.
         */
        public static final int largeCustomAttrsIndex28 = 28;
        public static final int textAppearanceAttrsIndex10 = 10;
        public static final int checkableGroupAttrsIndex1 = 1;
        public static final int inputAttrsIndex11 = 11;
        public static final int gravityMinHeightAttrsIndex25 = 25;
        public static final int textAppearanceAttrsIndex11 = 11;
        public static final int checkableGroupAttrsIndex2 = 2;
        public static final int inputAttrsIndex12 = 12;
        public static final int gravityMinHeightAttrsIndex26 = 26;
        public static final int layoutGravityAttrsIndex0 = 0;
        public static final int textAppearanceAttrsIndex12 = 12;
        public static final int checkableGroupAttrsIndex3 = 3;
        public static final int inputAttrsIndex13 = 13;
        public static final int gravityMinHeightAttrsIndex27 = 27;
        public static final int textAppearanceAttrsIndex13 = 13;
        public static final int checkableGroupAttrsIndex4 = 4;
        public static final int inputAttrsIndex14 = 14;
        public static final int gravityMinHeightAttrsIndex28 = 28;
        public static final int minWidthAttrsIndex0 = 0;
        public static final int textAppearanceAttrsIndex14 = 14;
        public static final int checkableGroupAttrsIndex5 = 5;
        public static final int inputAttrsIndex15 = 15;
        /**
         * gravityMinHeightAttrs has 30 entries, so 29 is its last position.
         */
        public static final int gravityMinHeightAttrsIndex29 = 29;
        public static final int textAppearanceAttrsIndex17 = 17;
        public static final int inputAttrsIndex16 = 16;
        public static final int textAppearanceAttrsIndex18 = 18;
        /**
         * iconItemAttrs has 23 entries and every position from 0 to 22 has a constant. Any
         * insertion or removal renumbers named indices.
         */
        public static final int iconItemAttrsIndex0 = 0;
        public static final int themeFocusAttrsIndex0 = 0;
        /**
         * Indices belong to one array and cannot be moved to another. sixCustomAttrs and
         * largeCustomAttrs agree at positions 0 and 1, but at position 2 they hold 2130968733 and
         * 2130968644.
         */
        public static final int sixCustomAttrsIndex0 = 0;
        public static final int iconItemAttrsIndex1 = 1;
        public static final int entriesAttrsIndex0 = 0;
        /**
         * themeFocusAttrs[4] is 2130969156, the last of its five entries.
         */
        public static final int themeFocusAttrsIndex4 = 4;
        /**
         * Every array below lists its ids in ascending order, so inserting an id in order shifts
         * each later position in that array up by one. The final modifier fixes only the array
         * reference. Elements stay writable, and a write is seen by every reader of that array.
         */
        public static final int[] largeCustomAttrs = {2130968636, 2130968643, 2130968644, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968805, 2130968814, 2130968815, 2130968834, 2130968888, 2130968894, 2130968900, 2130968901, 2130968903, 2130968915, 2130968929, 2130968979, 2130969007, 2130969025, 2130969029, 2130969030, 2130969093, 2130969096, 2130969166, 2130969176};
        /**
         * This id is also layoutParamsAttrs[0]; the two arrays are separate objects and are edited
         * separately.
         */
        public static final int[] layoutGravityAttrs = {16842931};
        public static final int[] minWidthAttrs = {16843071};
        /**
         * This array has zero entries, so no index is valid against it.
         */
        public static final int[] emptyAttrs = {};
        public static final int[] sixCustomAttrs = {2130968636, 2130968643, 2130968733, 2130968888, 2130969096, 2130969176};
        public static final int[] lowCustomPairAttrs = {2130968848, 2130968916};
        public static final int[] layoutAttrs = {16842994, 2130968682, 2130968683, 2130968968, 2130968969, 2130969004, 2130969061, 2130969063};
        public static final int[] animatedStateDrawableAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] animatedStateItemAttrs = {16842960, 16843161};
        public static final int[] transitionAttrs = {16843161, 16843849, 16843850, 16843851};
        public static final int[] srcAttrs = {16843033, 2130969073, 2130969164, 2130969165};
        public static final int[] thumbAttrs = {16843074, 2130969161, 2130969162, 2130969163};
        public static final int[] textDrawableAttrs = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        /**
         * textAppearanceAttrs has 21 entries, and the constants name positions 1 to 14, 17 and 18.
         */
        public static final int[] textAppearanceAttrs = {16842804, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968819, 2130968820, 2130968821, 2130968822, 2130968824, 2130968825, 2130968826, 2130968827, 2130968871, 2130968874, 2130968882, 2130968947, 2130968962, 2130969128, 2130969154};
        /**
         * The 125 entries are two smaller ids followed by 123 larger ones, in line with the
         * ascending order.
         */
        public static final int[] windowAttrs = {16842839, 16842926, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968630, 2130968661, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968685, 2130968686, 2130968697, 2130968704, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968752, 2130968753, 2130968759, 2130968786, 2130968810, 2130968811, 2130968812, 2130968816, 2130968818, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968900, 2130968914, 2130968964, 2130968965, 2130968966, 2130968967, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130969016, 2130969017, 2130969018, 2130969024, 2130969026, 2130969033, 2130969035, 2130969036, 2130969037, 2130969046, 2130969047, 2130969048, 2130969049, 2130969070, 2130969071, 2130969100, 2130969139, 2130969140, 2130969141, 2130969142, 2130969144, 2130969145, 2130969146, 2130969147, 2130969150, 2130969151, 2130969178, 2130969179, 2130969180, 2130969181, 2130969190, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201};
        public static final int[] singleLowCustomAttrs = {2130968623};
        public static final int[] colorAlphaAttrs = {16843173, 16843551, 2130968624};
        public static final int[] buttonAttrs = {16843015, 2130968680, 2130968687, 2130968688};
        public static final int[] eightCustomAttrs = {2130968628, 2130968629, 2130968649, 2130968739, 2130968823, 2130968885, 2130969069, 2130969157};
        public static final int[] consecutiveCustomAttrs = {2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880};
        public static final int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968873, 2130968881, 2130968882, 2130968883, 2130969186};
        public static final int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] colorOffsetAttrs = {16843173, 16844052};
        public static final int[] gravityOrientationAttrs = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968815, 2130968817, 2130969001, 2130969056};
        public static final int[] layoutParamsAttrs = {16842931, 16842996, 16842997, 16843137};
        public static final int[] dropDownOffsetAttrs = {16843436, 16843437};
        public static final int[] checkableGroupAttrs = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] iconItemAttrs = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968597, 2130968615, 2130968617, 2130968625, 2130968773, 2130968909, 2130968910, 2130969010, 2130969055, 2130969182};
        public static final int[] itemAppearanceAttrs = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969027, 2130969091};
        public static final int[] popupAttrs = {16843126, 16843465, 2130969011};
        public static final int[] singleHighCustomAttrs = {2130969079};
        public static final int[] highCustomPairAttrs = {2130969012, 2130969015};
        public static final int[] inputAttrs = {16842970, 16843039, 16843296, 16843364, 2130968726, 2130968772, 2130968809, 2130968886, 2130968911, 2130968948, 2130969031, 2130969032, 2130969044, 2130969045, 2130969092, 2130969097, 2130969191};
        public static final int[] entriesAttrs = {16842930, 16843126, 16843131, 16843362, 2130969025};
        /**
         * This array holds the same six ids as animatedStateDrawableAttrs, but it is a distinct
         * array. Editing one leaves the other unchanged.
         */
        public static final int[] stateDrawableAttrs = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        /**
         * The single id here is also animatedStateItemAttrs[1] and transitionAttrs[0]. Each of
         * those arrays holds its own copy.
         */
        public static final int[] drawableAttrs = {16843161};
        public static final int[] toggleAttrs = {16843044, 16843045, 16843074, 2130969060, 2130969072, 2130969098, 2130969099, 2130969101, 2130969158, 2130969159, 2130969160, 2130969183, 2130969184, 2130969185};
        /**
         * The last four ids, from 2130968874 on, also appear in textAppearanceAttrs at positions
         * 15, 16, 19 and 20. So textStyleAttrsIndex12 and textAppearanceAttrsIndex15 reach the
         * same id through different numbers.
         */
        public static final int[] textStyleAttrs = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968874, 2130968882, 2130969128, 2130969154};
        public static final int[] gravityMinHeightAttrs = {16842927, 16843072, 2130968681, 2130968735, 2130968736, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968979, 2130968980, 2130968998, 2130969002, 2130969005, 2130969006, 2130969025, 2130969093, 2130969094, 2130969095, 2130969166, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175};
        public static final int[] themeFocusAttrs = {16842752, 16842970, 2130969013, 2130969014, 2130969156};
        public static final int[] backgroundAttrs = {16842964, 2130968645, 2130968646};
        public static final int[] inflatedLayoutAttrs = {16842960, 16842994, 16842995};
    }
