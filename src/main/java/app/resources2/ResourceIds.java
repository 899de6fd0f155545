/*
 * Holds shared static data and no behaviour: int constants holding small non-negative positions,
 * and int arrays whose elements each appear in strictly ascending order with no repeats inside an
 * array. Nothing in the class ties a position constant to a particular array. A constant is
 * therefore in range only for arrays long enough to hold it, and one value can sit at different
 * positions in different arrays. The constants are compile-time values copied into the classes
 * that read them, while the arrays are built when the class is initialized and are read by
 * reference.
 */
package app.resources2;

/**
 * Because the class is final and declares only static fields, it cannot be subclassed and carries
 * no per-instance state, so nothing is gained by creating an instance of it.
 */
public final class ResourceIds { // Attribute arrays and index constants
	/**
	 * Each int field here is a compile-time constant, so javac copies the number into every class
	 * that reads it. After a value is edited, those classes keep the old number until they are
	 * recompiled. Reading such a constant does not trigger initialization of this class or build
	 * its arrays.
	 */
	public static final int resIndexAa = 24;
	/**
	 * Several constants share a number, such as resIndexAb and resIndexAe at 0 or resIndexAc and
	 * resIndexAd at 3. Each is a separate declaration, so changing one leaves the others as they
	 * are.
	 */
	public static final int resIndexAb = 0;
	public static final int resIndexAc = 3;
	public static final int resIndexAd = 3;
	public static final int resIndexAe = 0;
	/**
	 * A position of 25 is in range only for an array of at least 26 elements. attrIdsA, with 29
	 * elements, accepts it, while attrIdsE, with 6, would throw ArrayIndexOutOfBoundsException on
	 * it.
	 */
	public static final int resIndexBa = 25;
	public static final int resIndexBc = 4;
	public static final int resIndexBd = 4;
	public static final int resIndexBe = 1;
	public static final int resIndexCa = 26;
	public static final int resIndexCb = 0;
	public static final int resIndexCc = 8;
	public static final int resIndexCd = 5;
	public static final int resIndexCe = 2;
	public static final int resIndexDa = 27;
	public static final int resIndexDb = 1;
	public static final int resIndexDc = 9;
	public static final int resIndexDd = 6;
	/**
	 * resIndexE through resIndexL rise by one from 0 to 7 while interleaved with other names, so
	 * the declaration order follows the names and not the numbers. A neighbour's value says
	 * nothing about what a new constant should hold.
	 */
	public static final int resIndexE = 0;
	public static final int resIndexEa = 28;
	public static final int resIndexEd = 7;
	public static final int resIndexF = 1;
	public static final int resIndexFa = 29;
	public static final int resIndexFc = 0;
	public static final int resIndexFd = 8;
	public static final int resIndexG = 2;
	public static final int resIndexGa = 30;
	public static final int resIndexGd = 9;
	public static final int resIndexH = 3;
	public static final int resIndexHa = 31;
	public static final int resIndexHb = 0;
	public static final int resIndexHc = 0;
	public static final int resIndexHd = 10;
	public static final int resIndexI = 4;
	public static final int resIndexIa = 32;
	public static final int resIndexIb = 1;
	public static final int resIndexId = 12;
	public static final int resIndexJ = 5;
	public static final int resIndexJa = 33;
	public static final int resIndexJb = 2;
	public static final int resIndexJc = 0;
	public static final int resIndexJd = 14;
	public static final int resIndexK = 6;
	public static final int resIndexKa = 34;
	public static final int resIndexKc = 1;
	public static final int resIndexL = 7;
	public static final int resIndexLa = 35;
	public static final int resIndexLd = 0;
	/**
	 * The run from resIndexAa to resIndexLa climbs by one from 24 to 35, and resIndexMa continues
	 * at 37. No constant in that run holds 36.
	 */
	public static final int resIndexMa = 37;
	public static final int resIndexMd = 1;
	public static final int resIndexNa = 38;
	public static final int resIndexNd = 2;
	/**
	 * resIndexO through resIndexX form another run from 0 to 9. The suffixed names around them
	 * keep their own counts: resIndexQa to resIndexVa go 0 to 5, and resIndexSb to resIndexZb go 0
	 * to 7.
	 */
	public static final int resIndexO = 0;
	public static final int resIndexOa = 39;
	public static final int resIndexOd = 3;
	public static final int resIndexP = 1;
	public static final int resIndexPd = 4;
	public static final int resIndexQ = 2;
	public static final int resIndexQa = 0;
	public static final int resIndexQd = 5;
	public static final int resIndexR = 3;
	public static final int resIndexRa = 1;
	public static final int resIndexRd = 6;
	public static final int resIndexS = 4;
	public static final int resIndexSa = 2;
	public static final int resIndexSb = 0;
	public static final int resIndexSd = 7;
	public static final int resIndexT = 5;
	public static final int resIndexTa = 3;
	public static final int resIndexTb = 1;
	public static final int resIndexTd = 8;
	public static final int resIndexU = 6;
	public static final int resIndexUa = 4;
	public static final int resIndexUb = 2;
	public static final int resIndexUd = 9;
	public static final int resIndexV = 7;
	public static final int resIndexVa = 5;
	public static final int resIndexVb = 3;
	public static final int resIndexVc = 0;
	public static final int resIndexVd = 11;
	public static final int resIndexW = 8;
	public static final int resIndexWb = 4;
	public static final int resIndexWd = 12;
	public static final int resIndexX = 9;
	public static final int resIndexXb = 5;
	public static final int resIndexXd = 13;
	public static final int resIndexYb = 6;
	public static final int resIndexYc = 0;
	public static final int resIndexYd = 14;
	public static final int resIndexZb = 7;
	public static final int resIndexZc = 1;
	public static final int resIndexZd = 15;
	/**
	 * resIndexUnderscoreB continues the count that starts at resIndexSb, landing on 8 one past
	 * resIndexZb at 7.
	 */
	public static final int resIndexUnderscoreB = 8;
	public static final int resIndexUnderscoreC = 2;
	public static final int resIndexUnderscoreD = 16;
	public static final int resIndexLowerAa = 3;
	public static final int resIndexLowerAc = 9;
	public static final int resIndexLowerAd = 3;
	/**
	 * resIndexLowerAe at 17 follows resIndexUnderscoreD at 16. The e-suffixed names then climb by
	 * one up to resIndexLowerUe at 37, and resIndexLowerVe jumps to 40.
	 */
	public static final int resIndexLowerAe = 17;
	public static final int resIndexLowerBc = 10;
	public static final int resIndexLowerBd = 4;
	public static final int resIndexLowerBe = 18;
	public static final int resIndexLowerCa = 0;
	public static final int resIndexLowerCc = 11;
	public static final int resIndexLowerCd = 5;
	public static final int resIndexLowerCe = 19;
	public static final int resIndexLowerDa = 1;
	public static final int resIndexLowerDb = 1;
	public static final int resIndexLowerDc = 12;
	public static final int resIndexLowerDd = 6;
	public static final int resIndexLowerDe = 20;
	public static final int resIndexLowerEa = 2;
	public static final int resIndexLowerEb = 2;
	public static final int resIndexLowerEc = 13;
	public static final int resIndexLowerEd = 7;
	public static final int resIndexLowerEe = 21;
	public static final int resIndexLowerFa = 3;
	public static final int resIndexLowerFb = 3;
	public static final int resIndexLowerFc = 14;
	public static final int resIndexLowerFd = 8;
	public static final int resIndexLowerFe = 22;
	public static final int resIndexLowerGa = 4;
	public static final int resIndexLowerGb = 4;
	public static final int resIndexLowerGc = 15;
	public static final int resIndexLowerGd = 9;
	public static final int resIndexLowerGe = 23;
	public static final int resIndexLowerHa = 5;
	public static final int resIndexLowerHc = 18;
	public static final int resIndexLowerHe = 24;
	public static final int resIndexLowerIa = 6;
	public static final int resIndexLowerIb = 0;
	public static final int resIndexLowerIc = 19;
	public static final int resIndexLowerIe = 25;
	public static final int resIndexLowerJa = 7;
	public static final int resIndexLowerJb = 1;
	public static final int resIndexLowerJd = 0;
	public static final int resIndexLowerJe = 26;
	public static final int resIndexLowerKa = 8;
	public static final int resIndexLowerKd = 1;
	public static final int resIndexLowerKe = 27;
	/**
	 * resIndexL2 starts a run at 0 that passes through resIndexM, resIndexN and the 2-suffixed
	 * names to resIndexS2 at 7. resIndexV2 and resIndexW2 start again at 0 and 1.
	 */
	public static final int resIndexL2 = 0;
	public static final int resIndexLowerLa = 9;
	public static final int resIndexLowerLb = 0;
	public static final int resIndexLowerLc = 0;
	public static final int resIndexLowerLd = 2;
	public static final int resIndexLowerLe = 28;
	public static final int resIndexM = 1;
	public static final int resIndexLowerMa = 10;
	public static final int resIndexLowerMb = 1;
	public static final int resIndexLowerMc = 1;
	public static final int resIndexLowerMd = 3;
	public static final int resIndexLowerMe = 29;
	public static final int resIndexN = 2;
	public static final int resIndexLowerNa = 11;
	public static final int resIndexLowerNb = 2;
	public static final int resIndexLowerNc = 2;
	public static final int resIndexLowerNd = 4;
	public static final int resIndexLowerNe = 30;
	public static final int resIndexO2 = 3;
	public static final int resIndexLowerOa = 12;
	public static final int resIndexLowerOb = 3;
	public static final int resIndexLowerOc = 3;
	public static final int resIndexLowerOd = 5;
	public static final int resIndexLowerOe = 31;
	public static final int resIndexP2 = 4;
	public static final int resIndexLowerPa = 13;
	public static final int resIndexLowerPb = 4;
	public static final int resIndexLowerPe = 32;
	public static final int resIndexQ2 = 5;
	public static final int resIndexLowerQa = 14;
	public static final int resIndexLowerQb = 5;
	public static final int resIndexLowerQc = 0;
	public static final int resIndexLowerQe = 33;
	public static final int resIndexR2 = 6;
	public static final int resIndexLowerRa = 15;
	public static final int resIndexLowerRb = 6;
	public static final int resIndexLowerRc = 1;
	public static final int resIndexLowerRe = 34;
	public static final int resIndexS2 = 7;
	public static final int resIndexLowerSa = 16;
	public static final int resIndexLowerSb = 7;
	public static final int resIndexLowerSc = 2;
	public static final int resIndexLowerSe = 35;
	public static final int resIndexLowerTa = 17;
	public static final int resIndexLowerTb = 8;
	public static final int resIndexLowerTc = 3;
	public static final int resIndexLowerTe = 36;
	public static final int resIndexLowerUa = 18;
	public static final int resIndexLowerUb = 9;
	public static final int resIndexLowerUc = 4;
	public static final int resIndexLowerUe = 37;
	public static final int resIndexV2 = 0;
	public static final int resIndexLowerVa = 19;
	public static final int resIndexLowerVb = 10;
	public static final int resIndexLowerVc = 5;
	/**
	 * At 40 this position lies one past the last index of a 40-element array such as attrIdsBa,
	 * whose highest index is 39. It is in range only for longer arrays such as the 44-element
	 * attrIdsKd.
	 */
	public static final int resIndexLowerVe = 40;
	public static final int resIndexW2 = 1;
	public static final int resIndexLowerWa = 20;
	public static final int resIndexLowerWb = 11;
	public static final int resIndexLowerWe = 41;
	public static final int resIndexLowerXa = 21;
	public static final int resIndexLowerXb = 14;
	public static final int resIndexLowerXc = 0;
	public static final int resIndexLowerXd = 0;
	public static final int resIndexLowerXe = 42;
	public static final int resIndexLowerYa = 22;
	public static final int resIndexLowerYb = 15;
	public static final int resIndexLowerYc = 1;
	public static final int resIndexLowerYd = 1;
	/**
	 * 43 is the largest position declared here. It is exactly the last index of the 44-element
	 * attrIdsKd and is out of range for every shorter array.
	 */
	public static final int resIndexLowerYe = 43;
	public static final int resIndexLowerZa = 23;
	public static final int resIndexLowerZc = 2;
	public static final int resIndexLowerZd = 2;

	/**
	 * An array field, unlike the int constants, is read at run time. The first such read
	 * initializes the class, which builds every array in declaration order. final fixes only the
	 * field's reference, so a write into an element is seen by every later reader of the same
	 * array.
	 */
	public static final int[] attrIdsA = {
			2130968636, 2130968643, 2130968644, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778,
			2130968779, 2130968805, 2130968814, 2130968815, 2130968834, 2130968888, 2130968894, 2130968900,
			2130968901, 2130968903, 2130968915, 2130968929, 2130968979, 2130969007, 2130969025, 2130969029,
			2130969030, 2130969093, 2130969096, 2130969166, 2130969176
	};

	/**
	 * With a single element, only position 0 is in range. The same value 16842931 is also the
	 * first element of attrIdsAb and attrIdsNb.
	 */
	public static final int[] attrIdsB = {
			16842931
	};

	/**
	 * 16843071 also leads attrIdsUpperZ, where 16843072 follows it at position 1.
	 */
	public static final int[] attrIdsC = {
			16843071
	};

	/**
	 * This array has length 0, so every index throws ArrayIndexOutOfBoundsException and a loop
	 * over it runs zero times.
	 */
	public static final int[] attrIdsD = {
	};

	/**
	 * The first two elements match attrIdsA at the same positions 0 and 1. Position 2 differs: it
	 * holds 2130968733 here but 2130968644 there.
	 */
	public static final int[] attrIdsE = {
			2130968636, 2130968643, 2130968733, 2130968888, 2130969096, 2130969176
	};

	public static final int[] attrIdsF = {
			2130968848, 2130968916
	};

	public static final int[] attrIdsG = {
			16842994, 2130968682, 2130968683, 2130968968, 2130968969, 2130969004, 2130969061, 2130969063
	};

	/**
	 * attrIdsQd lists the same six values in the same order, but the two initializers create
	 * separate array objects. == between them is false, Arrays.equals is true, and a write into
	 * one leaves the other unchanged.
	 */
	public static final int[] attrIdsH = {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};

	public static final int[] attrIdsI = {
			16842960, 16843161
	};

	public static final int[] attrIdsJ = {
			16843161, 16843849, 16843850, 16843851
	};

	/**
	 * 2130968834 is at index 3 here but at index 12 in attrIdsA. A position worked out for one
	 * array therefore cannot be reused for another array that holds the same value.
	 */
	public static final int[] attrIdsK = {
			16842964, 16843919, 16844096, 2130968834, 2130968849, 2130968960, 2130968961, 2130969087
	};

	public static final int[] attrIdsT = {
			2130969080, 2130969081, 2130969084, 2130969085
	};

	public static final int[] attrIdsU = {
			2130968958, 2130968959
	};

	public static final int[] attrIdsX = {
			16843033, 2130969073, 2130969164, 2130969165
	};

	public static final int[] attrIdsY = {
			16843074, 2130969161, 2130969162, 2130969163
	};

	/**
	 * 16842804 is also the first element of attrIdsUpperA, attrIdsBa and attrIdsZe, so position 0
	 * names the same value in all four.
	 */
	public static final int[] attrIdsZ = {
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
	};

	public static final int[] attrIdsUpperA = {
			16842804, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968819, 2130968820,
			2130968821, 2130968822, 2130968824, 2130968825, 2130968826, 2130968827, 2130968871, 2130968874,
			2130968882, 2130968947, 2130968962, 2130969128, 2130969154
	};

	/**
	 * The ascending order puts the eight-digit values before the ten-digit ones here, as in every
	 * mixed array in this class. Inserting a value anywhere shifts each later element up by one,
	 * so a constant that held a later element's position would no longer name the same element.
	 */
	public static final int[] attrIdsUpperB = {
			16842839, 16842926, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
			2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968598,
			2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
			2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614,
			2130968618, 2130968619, 2130968620, 2130968621, 2130968622, 2130968630, 2130968661, 2130968675,
			2130968676, 2130968677, 2130968678, 2130968679, 2130968685, 2130968686, 2130968697, 2130968704,
			2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968752,
			2130968753, 2130968759, 2130968786, 2130968810, 2130968811, 2130968812, 2130968816, 2130968818,
			2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968900, 2130968914, 2130968964,
			2130968965, 2130968966, 2130968967, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974,
			2130968975, 2130968976, 2130968977, 2130968978, 2130969016, 2130969017, 2130969018, 2130969024,
			2130969026, 2130969033, 2130969035, 2130969036, 2130969037, 2130969046, 2130969047, 2130969048,
			2130969049, 2130969070, 2130969071, 2130969100, 2130969139, 2130969140, 2130969141, 2130969142,
			2130969144, 2130969145, 2130969146, 2130969147, 2130969150, 2130969151, 2130969178, 2130969179,
			2130969180, 2130969181, 2130969190, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
			2130969197, 2130969198, 2130969199, 2130969200, 2130969201
	};

	public static final int[] attrIdsUpperC = {
			2130968637, 2130968648, 2130968999, 2130969009
	};

	public static final int[] attrIdsUpperD = {
			2130968645, 2130968834, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968895
	};

	public static final int[] attrIdsUpperM = {
			2130968645, 2130968834, 2130968921, 2130968924, 2130968926, 2130968927, 2130968930, 2130968942,
			2130968943, 2130968944, 2130968946, 2130969002
	};

	/**
	 * 2130969050 and 2130969053 sit at positions 9 and 10 here. In attrIdsIc they are at 0 and 1,
	 * and in attrIdsKd at 38 and 39.
	 */
	public static final int[] attrIdsUpperN = {
			16843840, 2130968645, 2130968652, 2130968653, 2130968654, 2130968655, 2130968657, 2130968658,
			2130968659, 2130969050, 2130969053
	};

	public static final int[] attrIdsUpperY = {
			2130968623
	};

	public static final int[] attrIdsUpperZ = {
			16843071, 16843072, 2130968689, 2130968690, 2130968691, 2130968693, 2130968694, 2130968695,
			2130968780, 2130968781, 2130968782, 2130968783, 2130968784
	};

	/**
	 * This array holds 40 elements, so positions 0 to 39 are in range.
	 */
	public static final int[] attrIdsBa = {
			16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968700, 2130968701, 2130968703,
			2130968705, 2130968706, 2130968707, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713,
			2130968714, 2130968715, 2130968720, 2130968721, 2130968722, 2130968724, 2130968726, 2130968727,
			2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968844, 2130968893, 2130968904,
			2130968908, 2130969039, 2130969050, 2130969053, 2130969058, 2130969152, 2130969155
	};

	public static final int[] attrIdsPa = {
			2130968699, 2130968716, 2130968717, 2130968718, 2130969064, 2130969065
	};

	public static final int[] attrIdsWa = {
			2130968737, 2130968738, 2130968785, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854,
			2130968855, 2130968856, 2130969041, 2130969043, 2130969088, 2130969166, 2130969167, 2130969177
	};

	public static final int[] attrIdsXa = {
			2130968953, 2130968954
	};

	public static final int[] attrIdsYa = {
			16843173, 16843551, 2130968624
	};

	public static final int[] attrIdsZa = {
			16843015, 2130968680, 2130968687, 2130968688
	};

	public static final int[] attrIdsUnderscoreA = {
			2130968945, 2130969086
	};

	public static final int[] attrIdsAb = {
			16842931, 2130968950, 2130968951, 2130968952, 2130968955, 2130968956, 2130968957
	};

	public static final int[] attrIdsBb = {
			2130968628, 2130968629, 2130968649, 2130968739, 2130968823, 2130968885, 2130969069, 2130969157
	};

	public static final int[] attrIdsCb = {
			2130968834, 2130968857, 2130968893, 2130969058, 2130969062
	};

	public static final int[] attrIdsHb = {
			2130968650, 2130968651
	};

	public static final int[] attrIdsKb = {
			2130968645, 2130968646, 2130968660, 2130968834, 2130968844, 2130968864, 2130968865, 2130968893,
			2130968902, 2130969000, 2130969028, 2130969039, 2130969050, 2130969053, 2130969058, 2130969188
	};

	public static final int[] attrIdsZb = {
			2130968650
	};

	public static final int[] attrIdsUpperBb = {
			2130968938, 2130968963
	};

	public static final int[] attrIdsEb = {
			2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880
	};

	public static final int[] attrIdsFb = {
			16844082, 16844083, 16844095, 16844143, 16844144, 2130968873, 2130968881, 2130968882,
			2130968883, 2130969186
	};

	public static final int[] attrIdsGb = {
			16843017, 16843264, 2130968884
	};

	/**
	 * attrIdsKb2 is a separate array from attrIdsKb, and the two share no element.
	 */
	public static final int[] attrIdsKb2 = {
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
			16844048, 16844049, 16844050, 16844051
	};

	public static final int[] attrIdsLb = {
			16843173, 16844052
	};

	public static final int[] attrIdsMb = {
			16842927, 16842948, 16843046, 16843047, 16843048, 2130968815, 2130968817, 2130969001,
			2130969056
	};

	public static final int[] attrIdsNb = {
			16842931, 16842996, 16842997, 16843137
	};

	public static final int[] attrIdsOb = {
			16843436, 16843437
	};

	public static final int[] attrIdsPb = {
			2130968638, 2130968639, 2130968640, 2130968641
	};

	public static final int[] attrIdsQb = {
			2130968981, 2130968982, 2130968983, 2130968984, 2130968985
	};

	public static final int[] attrIdsRb = {
			16843191, 16843192, 16843193, 16843194, 16843237, 2130968645, 2130968646, 2130968793,
			2130968834, 2130968903, 2130968905, 2130968906, 2130968907, 2130968909, 2130968910, 2130969039,
			2130969050, 2130969053, 2130969089, 2130969090
	};

	public static final int[] attrIdsJc = {
			2130968698, 2130969065
	};

	public static final int[] attrIdsKc = {
			2130968806, 2130968807, 2130968808, 2130969034
	};

	public static final int[] attrIdsPc = {
			2130968922, 2130968931, 2130968932, 2130968939, 2130968940, 2130968944
	};

	public static final int[] attrIdsWc = {
			16843237, 2130968692, 2130968700, 2130968702, 2130969039, 2130969050, 2130969053, 2130969082,
			2130969089, 2130969090
	};

	/**
	 * attrIdsGc and attrIdsTd hold the same single value as this array. Each is still its own
	 * object with only position 0 in range.
	 */
	public static final int[] attrIdsEc = {
			2130969189
	};

	public static final int[] attrIdsGc = {
			2130969189
	};

	public static final int[] attrIdsIc = {
			2130969050, 2130969053
	};

	public static final int[] attrIdsLc = {
			16842766, 16842960, 16843156, 16843230, 16843231, 16843232
	};

	public static final int[] attrIdsMc = {
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
			16843234, 16843235, 16843236, 16843237, 16843375, 2130968597, 2130968615, 2130968617,
			2130968625, 2130968773, 2130968909, 2130968910, 2130969010, 2130969055, 2130969182
	};

	public static final int[] attrIdsNc = {
			16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969027,
			2130969091
	};

	public static final int[] attrIdsOc = {
			16842964, 16842973, 16843039, 2130968834, 2130968887, 2130968921, 2130968923, 2130968925,
			2130968926, 2130968927, 2130968928, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935,
			2130968936, 2130968937, 2130968941, 2130968944, 2130969002
	};

	/**
	 * 16843126 is at position 0 here and at position 1 in attrIdsPd. This array shares no element
	 * with attrIdsPc.
	 */
	public static final int[] attrIdsPc2 = {
			16843126, 16843465, 2130969011
	};

	public static final int[] attrIdsQc = {
			2130969079
	};

	public static final int[] attrIdsRc = {
			2130969012, 2130969015
	};

	public static final int[] attrIdsSc = {
			16842948, 16842993, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968949,
			2130969038, 2130969068, 2130969074
	};

	public static final int[] attrIdsTc = {
			2130968917
	};

	public static final int[] attrIdsUc = {
			2130968656
	};

	public static final int[] attrIdsWc2 = {
			16842970, 16843039, 16843296, 16843364, 2130968726, 2130968772, 2130968809, 2130968886,
			2130968911, 2130968948, 2130969031, 2130969032, 2130969044, 2130969045, 2130969092, 2130969097,
			2130969191
	};

	public static final int[] attrIdsXc = {
			2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968794, 2130968795, 2130968796,
			2130968797, 2130968798
	};

	public static final int[] attrIdsHd = {
			2130969066, 2130969067
	};

	public static final int[] attrIdsId = {
			16843039, 2130968616, 2130968626, 2130968642, 2130968834, 2130968997
	};

	public static final int[] attrIdsPd = {
			16842930, 16843126, 16843131, 16843362, 2130969025
	};

	public static final int[] attrIdsQd = {
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};

	/**
	 * 16843161 is at position 1 in attrIdsI and at position 0 in attrIdsJ, so its position depends
	 * on which array is read.
	 */
	public static final int[] attrIdsRd = {
			16843161
	};

	public static final int[] attrIdsSd = {
			16843044, 16843045, 16843074, 2130969060, 2130969072, 2130969098, 2130969099, 2130969101,
			2130969158, 2130969159, 2130969160, 2130969183, 2130969184, 2130969185
	};

	public static final int[] attrIdsTd = {
			2130969189
	};

	public static final int[] attrIdsUd = {
			16842754, 16842994, 16843087
	};

	public static final int[] attrIdsVd = {
			2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
			2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
			2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969125, 2130969126,
			2130969127
	};

	public static final int[] attrIdsWd = {
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
			16843107, 16843108, 16843692, 16844165, 2130968874, 2130968882, 2130969128, 2130969154
	};

	/**
	 * With 44 elements this is the only array shown that accepts every position declared above, up
	 * to 43.
	 */
	public static final int[] attrIdsKd = {
			16842906, 16843088, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671,
			2130968672, 2130968673, 2130968674, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803,
			2130968804, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968845, 2130968846,
			2130968847, 2130968889, 2130968890, 2130968891, 2130968892, 2130968896, 2130968897, 2130968898,
			2130968899, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969050, 2130969053,
			2130969075, 2130969076, 2130969077, 2130969078
	};

	public static final int[] attrIdsZe = {
			16842804, 2130968842, 2130968843
	};

	/**
	 * This array holds 30 elements, so only positions 0 to 29 are in range. Its run 2130968774 to
	 * 2130968779 sits at positions 5 to 10 here but 3 to 8 in attrIdsA.
	 */
	public static final int[] attrIdsDe = {
			16842927, 16843072, 2130968681, 2130968735, 2130968736, 2130968774, 2130968775, 2130968776,
			2130968777, 2130968778, 2130968779, 2130968979, 2130968980, 2130968998, 2130969002, 2130969005,
			2130969006, 2130969025, 2130969093, 2130969094, 2130969095, 2130969166, 2130969168, 2130969169,
			2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175
	};

	public static final int[] attrIdsEe = {
			16842752, 16842970, 2130969013, 2130969014, 2130969156
	};

	public static final int[] attrIdsFe = {
			16842964, 2130968645, 2130968646
	};

	/**
	 * 16842948 is position 0 here and in attrIdsSc, but position 1 in attrIdsMb.
	 */
	public static final int[] attrIdsGe = {
			16842948
	};

	/**
	 * 16842994 is at position 1 here. It is the first element of attrIdsG and at position 1 in
	 * attrIdsUd.
	 */
	public static final int[] attrIdsHe = {
			16842960, 16842994, 16842995
	};
}
