/*
 * Holds 97 constant int arrays, attrGroup01 to attrGroup97, inside the nested Styleable class,
 * with no methods or other state. Every array lists distinct values in strictly ascending order.
 * Its values come from two bands, one below 17,000,000 and one above 2,130,000,000, and where an
 * array mixes them, the lower band comes first. Several arrays repeat others exactly or share runs
 * of values. Because the values are held by position, inserting or removing an entry shifts the
 * index of every later entry in that array.
 */
package com.renratro.passwordvault;

/**
 * Serves only as the enclosing scope for Styleable and declares no fields or methods of its own.
 */
public final class ResourceIds
{
    /**
     * Each field is public static final, so the reference cannot be reassigned. Keep new values in
     * ascending order, matching every array here.
     */
    public static final class Styleable
    {
        /**
         * 29 entries; it shares the run 2130968774 through 2130968779 and several later values
         * with attrGroup90.
         */
        public static final int[] attrGroup01 = {
            2130968636,
            2130968643,
            2130968644,
            2130968774,
            2130968775,
            2130968776,
            2130968777,
            2130968778,
            2130968779,
            2130968805,
            2130968814,
            2130968815,
            2130968834,
            2130968888,
            2130968894,
            2130968900,
            2130968901,
            2130968903,
            2130968915,
            2130968929,
            2130968979,
            2130969007,
            2130969025,
            2130969029,
            2130969030,
            2130969093,
            2130969096,
            2130969166,
            2130969176
        };

        /**
         * Its single value is also the first entry of attrGroup33 and attrGroup50.
         */
        public static final int[] attrGroup02 = {
            16842931
        };

        /**
         * Its single value is also the first entry of attrGroup25.
         */
        public static final int[] attrGroup03 = {
            16843071
        };

        /**
         * Has length 0: a loop over it runs zero times, and any index access throws
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] attrGroup04 = new int[0];

        /**
         * Five of its six values also appear in attrGroup01; 2130968733 is the only exception.
         */
        public static final int[] attrGroup05 = {
            2130968636,
            2130968643,
            2130968733,
            2130968888,
            2130969096,
            2130969176
        };

        public static final int[] attrGroup06 = {
            2130968848,
            2130968916
        };

        /**
         * One lower-band value comes before seven upper-band values.
         */
        public static final int[] attrGroup07 = {
            16842994,
            2130968682,
            2130968683,
            2130968968,
            2130968969,
            2130969004,
            2130969061,
            2130969063
        };

        /**
         * Holds the same six values in the same order as attrGroup81. They are separate array
         * objects, so editing one leaves the other unchanged.
         */
        public static final int[] attrGroup08 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        /**
         * 16843161 is also the only entry of attrGroup82 and the first entry of attrGroup10.
         */
        public static final int[] attrGroup09 = {
            16842960,
            16843161
        };

        public static final int[] attrGroup10 = {
            16843161,
            16843849,
            16843850,
            16843851
        };

        /**
         * Starts with the same value as attrGroup66 and attrGroup92, followed by two more
         * lower-band and five upper-band values.
         */
        public static final int[] attrGroup11 = {
            16842964,
            16843919,
            16844096,
            2130968834,
            2130968849,
            2130968960,
            2130968961,
            2130969087
        };

        @Deprecated
        public static final int[] attrGroup12 = {
            2130969080,
            2130969081,
            2130969084,
            2130969085
        };

        public static final int[] attrGroup13 = {
            2130968958,
            2130968959
        };

        public static final int[] attrGroup14 = {
            16843033,
            2130969073,
            2130969164,
            2130969165
        };

        public static final int[] attrGroup15 = {
            16843074,
            2130969161,
            2130969162,
            2130969163
        };

        /**
         * All seven values are in the lower band, and the first is shared with attrGroup17,
         * attrGroup26 and attrGroup89.
         */
        public static final int[] attrGroup16 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
        };

        /**
         * 21 entries; its upper-band values 2130968874, 2130968882, 2130969128 and 2130969154 also
         * appear in attrGroup87.
         */
        public static final int[] attrGroup17 = {
            16842804,
            2130968631,
            2130968632,
            2130968633,
            2130968634,
            2130968635,
            2130968819,
            2130968820,
            2130968821,
            2130968822,
            2130968824,
            2130968825,
            2130968826,
            2130968827,
            2130968871,
            2130968874,
            2130968882,
            2130968947,
            2130968962,
            2130969128,
            2130969154
        };

        /**
         * The largest array, with 125 entries: two lower-band values followed by 123 upper-band
         * values. Its last valid index is 124.
         */
        public static final int[] attrGroup18 = {
            16842839,
            16842926,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968612,
            2130968613,
            2130968614,
            2130968618,
            2130968619,
            2130968620,
            2130968621,
            2130968622,
            2130968630,
            2130968661,
            2130968675,
            2130968676,
            2130968677,
            2130968678,
            2130968679,
            2130968685,
            2130968686,
            2130968697,
            2130968704,
            2130968740,
            2130968741,
            2130968742,
            2130968743,
            2130968744,
            2130968745,
            2130968746,
            2130968752,
            2130968753,
            2130968759,
            2130968786,
            2130968810,
            2130968811,
            2130968812,
            2130968816,
            2130968818,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968900,
            2130968914,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130968977,
            2130968978,
            2130969016,
            2130969017,
            2130969018,
            2130969024,
            2130969026,
            2130969033,
            2130969035,
            2130969036,
            2130969037,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969070,
            2130969071,
            2130969100,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969144,
            2130969145,
            2130969146,
            2130969147,
            2130969150,
            2130969151,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969190,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201
        };

        /**
         * Eight consecutive values, 2130968576 through 2130968583, the lowest upper-band values in
         * the file.
         */
        public static final int[] attrGroup19 = {
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583
        };

        public static final int[] attrGroup20 = {
            2130968637,
            2130968648,
            2130968999,
            2130969009
        };

        public static final int[] attrGroup21 = {
            2130968645,
            2130968834,
            2130968859,
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968895
        };

        public static final int[] attrGroup22 = {
            2130968645,
            2130968834,
            2130968921,
            2130968924,
            2130968926,
            2130968927,
            2130968930,
            2130968942,
            2130968943,
            2130968944,
            2130968946,
            2130969002
        };

        public static final int[] attrGroup23 = {
            16843840,
            2130968645,
            2130968652,
            2130968653,
            2130968654,
            2130968655,
            2130968657,
            2130968658,
            2130968659,
            2130969050,
            2130969053
        };

        public static final int[] attrGroup24 = {
            2130968623
        };

        public static final int[] attrGroup25 = {
            16843071,
            16843072,
            2130968689,
            2130968690,
            2130968691,
            2130968693,
            2130968694,
            2130968695,
            2130968780,
            2130968781,
            2130968782,
            2130968783,
            2130968784
        };

        /**
         * 40 entries; six lower-band values come first. It ends with values also found in
         * attrGroup41 and attrGroup59.
         */
        public static final int[] attrGroup26 = {
            16842804,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968700,
            2130968701,
            2130968703,
            2130968705,
            2130968706,
            2130968707,
            2130968709,
            2130968710,
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968720,
            2130968721,
            2130968722,
            2130968724,
            2130968726,
            2130968727,
            2130968728,
            2130968729,
            2130968730,
            2130968731,
            2130968732,
            2130968844,
            2130968893,
            2130968904,
            2130968908,
            2130969039,
            2130969050,
            2130969053,
            2130969058,
            2130969152,
            2130969155
        };

        /**
         * Its last value, 2130969065, is also the second entry of attrGroup56.
         */
        public static final int[] attrGroup27 = {
            2130968699,
            2130968716,
            2130968717,
            2130968718,
            2130969064,
            2130969065
        };

        public static final int[] attrGroup28 = {
            2130968737,
            2130968738,
            2130968785,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130968855,
            2130968856,
            2130969041,
            2130969043,
            2130969088,
            2130969166,
            2130969167,
            2130969177
        };

        /**
         * Its two values are exactly the gap in attrGroup33, so together they cover 2130968950
         * through 2130968957 with no overlap.
         */
        public static final int[] attrGroup29 = {
            2130968953,
            2130968954
        };

        public static final int[] attrGroup30 = {
            16843173,
            16843551,
            2130968624
        };

        public static final int[] attrGroup31 = {
            16843015,
            2130968680,
            2130968687,
            2130968688
        };

        public static final int[] attrGroup32 = {
            2130968945,
            2130969086
        };

        /**
         * Starts with the value that is the sole entry of attrGroup02.
         */
        public static final int[] attrGroup33 = {
            16842931,
            2130968950,
            2130968951,
            2130968952,
            2130968955,
            2130968956,
            2130968957
        };

        /**
         * Its single value is also the second entry of attrGroup35.
         */
        public static final int[] attrGroup34 = {
            2130968813
        };

        public static final int[] attrGroup35 = {
            2130968734,
            2130968813
        };

        public static final int[] attrGroup36 = {
            2130969083
        };

        public static final int[] attrGroup37 = {
            2130968628,
            2130968629,
            2130968649,
            2130968739,
            2130968823,
            2130968885,
            2130969069,
            2130969157
        };

        public static final int[] attrGroup38 = {
            2130968918
        };

        public static final int[] attrGroup39 = {
            2130968834,
            2130968857,
            2130968893,
            2130969058,
            2130969062
        };

        /**
         * Its first value is the sole entry of attrGroup42.
         */
        public static final int[] attrGroup40 = {
            2130968650,
            2130968651
        };

        /**
         * 16 entries; it includes the pair 2130968645 and 2130968646 that also ends attrGroup92.
         */
        public static final int[] attrGroup41 = {
            2130968645,
            2130968646,
            2130968660,
            2130968834,
            2130968844,
            2130968864,
            2130968865,
            2130968893,
            2130968902,
            2130969000,
            2130969028,
            2130969039,
            2130969050,
            2130969053,
            2130969058,
            2130969188
        };

        public static final int[] attrGroup42 = {
            2130968650
        };

        public static final int[] attrGroup43 = {
            2130968938,
            2130968963
        };

        /**
         * Six consecutive values, 2130968875 through 2130968880.
         */
        public static final int[] attrGroup44 = {
            2130968875,
            2130968876,
            2130968877,
            2130968878,
            2130968879,
            2130968880
        };

        public static final int[] attrGroup45 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968873,
            2130968881,
            2130968882,
            2130968883,
            2130969186
        };

        public static final int[] attrGroup46 = {
            16843017,
            16843264,
            2130968884
        };

        /**
         * All twelve values are in the lower band.
         */
        public static final int[] attrGroup47 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
        };

        /**
         * Shares its first value with attrGroup30.
         */
        public static final int[] attrGroup48 = {
            16843173,
            16844052
        };

        public static final int[] attrGroup49 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968815,
            2130968817,
            2130969001,
            2130969056
        };

        public static final int[] attrGroup50 = {
            16842931,
            16842996,
            16842997,
            16843137
        };

        public static final int[] attrGroup51 = {
            16843436,
            16843437
        };

        public static final int[] attrGroup52 = {
            2130968725,
            2130968912,
            2130968913
        };

        /**
         * Four consecutive values, 2130968638 through 2130968641.
         */
        public static final int[] attrGroup53 = {
            2130968638,
            2130968639,
            2130968640,
            2130968641
        };

        /**
         * Five consecutive values, 2130968981 through 2130968985.
         */
        public static final int[] attrGroup54 = {
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985
        };

        /**
         * 20 entries: five lower-band values, then fifteen upper-band values, including
         * 2130968793, which is the one value missing from the run in attrGroup76.
         */
        public static final int[] attrGroup55 = {
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968645,
            2130968646,
            2130968793,
            2130968834,
            2130968903,
            2130968905,
            2130968906,
            2130968907,
            2130968909,
            2130968910,
            2130969039,
            2130969050,
            2130969053,
            2130969089,
            2130969090
        };

        public static final int[] attrGroup56 = {
            2130968698,
            2130969065
        };

        public static final int[] attrGroup57 = {
            2130968806,
            2130968807,
            2130968808,
            2130969034
        };

        public static final int[] attrGroup58 = {
            2130968922,
            2130968931,
            2130968932,
            2130968939,
            2130968940,
            2130968944
        };

        public static final int[] attrGroup59 = {
            16843237,
            2130968692,
            2130968700,
            2130968702,
            2130969039,
            2130969050,
            2130969053,
            2130969082,
            2130969089,
            2130969090
        };

        /**
         * Identical to attrGroup61 and attrGroup84; each is a separate one-element array.
         */
        public static final int[] attrGroup60 = {
            2130969189
        };

        public static final int[] attrGroup61 = {
            2130969189
        };

        /**
         * This same pair also appears inside attrGroup23, attrGroup26, attrGroup41, attrGroup55,
         * attrGroup59 and attrGroup88.
         */
        public static final int[] attrGroup62 = {
            2130969050,
            2130969053
        };

        /**
         * Five of its six values also appear in attrGroup64; 16843232 does not.
         */
        public static final int[] attrGroup63 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
        };

        /**
         * 23 entries; it starts with the same value as attrGroup85.
         */
        public static final int[] attrGroup64 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968597,
            2130968615,
            2130968617,
            2130968625,
            2130968773,
            2130968909,
            2130968910,
            2130969010,
            2130969055,
            2130969182
        };

        public static final int[] attrGroup65 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969027,
            2130969091
        };

        /**
         * 21 entries; it shares 2130968834, 2130968921, 2130968926, 2130968927, 2130968944 and
         * 2130969002 with attrGroup22.
         */
        public static final int[] attrGroup66 = {
            16842964,
            16842973,
            16843039,
            2130968834,
            2130968887,
            2130968921,
            2130968923,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968941,
            2130968944,
            2130969002
        };

        public static final int[] attrGroup67 = {
            2130969187
        };

        public static final int[] attrGroup68 = {
            16843126,
            16843465,
            2130969011
        };

        public static final int[] attrGroup69 = {
            2130969079
        };

        public static final int[] attrGroup70 = {
            2130968889,
            2130968948,
            2130969057,
            2130969059
        };

        public static final int[] attrGroup71 = {
            2130969012,
            2130969015
        };

        public static final int[] attrGroup72 = {
            16842948,
            16842993,
            2130968866,
            2130968867,
            2130968868,
            2130968869,
            2130968870,
            2130968949,
            2130969038,
            2130969068,
            2130969074
        };

        public static final int[] attrGroup73 = {
            2130968917
        };

        public static final int[] attrGroup74 = {
            2130968656
        };

        public static final int[] attrGroup75 = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968726,
            2130968772,
            2130968809,
            2130968886,
            2130968911,
            2130968948,
            2130969031,
            2130969032,
            2130969044,
            2130969045,
            2130969092,
            2130969097,
            2130969191
        };

        /**
         * Runs from 2130968788 through 2130968798 but skips 2130968793, so it has ten entries.
         */
        public static final int[] attrGroup76 = {
            2130968788,
            2130968789,
            2130968790,
            2130968791,
            2130968792,
            2130968794,
            2130968795,
            2130968796,
            2130968797,
            2130968798
        };

        public static final int[] attrGroup77 = {
            2130968684,
            2130968755,
            2130969040
        };

        public static final int[] attrGroup78 = {
            2130969066,
            2130969067
        };

        public static final int[] attrGroup79 = {
            16843039,
            2130968616,
            2130968626,
            2130968642,
            2130968834,
            2130968997
        };

        public static final int[] attrGroup80 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969025
        };

        /**
         * Same contents and order as attrGroup08.
         */
        public static final int[] attrGroup81 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
        };

        public static final int[] attrGroup82 = {
            16843161
        };

        public static final int[] attrGroup83 = {
            16843044,
            16843045,
            16843074,
            2130969060,
            2130969072,
            2130969098,
            2130969099,
            2130969101,
            2130969158,
            2130969159,
            2130969160,
            2130969183,
            2130969184,
            2130969185
        };

        public static final int[] attrGroup84 = {
            2130969189
        };

        public static final int[] attrGroup85 = {
            16842754,
            16842994,
            16843087
        };

        @Deprecated
        public static final int[] attrGroup86 = {
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969123,
            2130969125,
            2130969126,
            2130969127
        };

        /**
         * 16 entries: twelve lower-band values, then four upper-band values.
         */
        public static final int[] attrGroup87 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130968874,
            2130968882,
            2130969128,
            2130969154
        };

        /**
         * 44 entries: two lower-band values, then 42 upper-band values in several consecutive
         * runs.
         */
        public static final int[] attrGroup88 = {
            16842906,
            16843088,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968799,
            2130968800,
            2130968801,
            2130968802,
            2130968803,
            2130968804,
            2130968837,
            2130968838,
            2130968839,
            2130968840,
            2130968841,
            2130968845,
            2130968846,
            2130968847,
            2130968889,
            2130968890,
            2130968891,
            2130968892,
            2130968896,
            2130968897,
            2130968898,
            2130968899,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969023,
            2130969050,
            2130969053,
            2130969075,
            2130969076,
            2130969077,
            2130969078
        };

        public static final int[] attrGroup89 = {
            16842804,
            2130968842,
            2130968843
        };

        @Deprecated
        public static final int[] attrGroup90 = {
            16842927,
            16843072,
            2130968681,
            2130968735,
            2130968736,
            2130968774,
            2130968775,
            2130968776,
            2130968777,
            2130968778,
            2130968779,
            2130968979,
            2130968980,
            2130968998,
            2130969002,
            2130969005,
            2130969006,
            2130969025,
            2130969093,
            2130969094,
            2130969095,
            2130969166,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175
        };

        public static final int[] attrGroup91 = {
            16842752,
            16842970,
            2130969013,
            2130969014,
            2130969156
        };

        public static final int[] attrGroup92 = {
            16842964,
            2130968645,
            2130968646
        };

        public static final int[] attrGroup93 = {
            16842948
        };

        public static final int[] attrGroup94 = {
            16842960,
            16842994,
            16842995
        };

        /**
         * Together with attrGroup96 and attrGroup97, it covers each value from 2130968760 through
         * 2130968771 exactly once.
         */
        public static final int[] attrGroup95 = {
            2130968760,
            2130968762,
            2130968763,
            2130968767,
            2130968768,
            2130968770
        };

        /**
         * Holds the four values of that shared range not in attrGroup95 or attrGroup97.
         */
        public static final int[] attrGroup96 = {
            2130968761,
            2130968765,
            2130968766,
            2130968771
        };

        /**
         * Holds the last two values of the range split with attrGroup95 and attrGroup96.
         */
        public static final int[] attrGroup97 = {
            2130968764,
            2130968769
        };
    }
}
