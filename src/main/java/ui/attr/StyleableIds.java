/*
 * Holds fixed int values: scalar index constants and int arrays of ids, with no methods and no
 * state beyond these fields. Nothing in the class ties a given index constant to a given array.
 * Each array lists its ids in ascending order, and several ids occur in more than one array, so
 * editing one copy leaves the others unchanged.
 */
package ui.attr;

/**
 * The class is final but declares no constructor, so Java still supplies a public no-argument one.
 * Every field is static, so an instance carries nothing.
 */
public final class StyleableIds {

	/**
	 * Each index value is a compile-time constant, so javac copies the number into every class
	 * that uses it. After changing one, recompile those callers, or they keep the old value.
	 */
	public static final int indexA0 = 1;
	public static final int indexA1 = 4;
	public static final int indexA2 = 2;
	public static final int indexA3 = 1;
	public static final int indexA = 2;
	/**
	 * indexB0 (86) and indexC0 through indexM0 (116 to 126) are the only index values of 30 or
	 * more. Of the arrays below, only attrIdsMargin, with 127 entries at positions 0 to 126, is
	 * long enough for them. The next longest array, attrIdsColor, has 30.
	 */
	public static final int indexB0 = 86;
	public static final int indexB1 = 5;
	public static final int indexB2 = 3;
	public static final int indexB3 = 2;
	public static final int indexB = 3;
	public static final int indexC0 = 116;
	public static final int indexC1 = 6;
	public static final int indexC2 = 4;
	public static final int indexC = 4;
	public static final int indexD0 = 117;
	public static final int indexD1 = 7;
	public static final int indexD3 = 0;
	public static final int indexD = 5;
	public static final int indexE0 = 118;
	public static final int indexE1 = 8;
	public static final int indexE3 = 1;
	public static final int indexF0 = 119;
	public static final int indexF1 = 9;
	public static final int indexF2 = 0;
	public static final int indexF3 = 2;
	public static final int indexG0 = 120;
	public static final int indexG1 = 10;
	public static final int indexG = 0;
	public static final int indexG2 = 1;
	public static final int indexH0 = 121;
	public static final int indexH1 = 11;
	public static final int indexH2 = 2;
	public static final int indexH = 1;
	public static final int indexI0 = 122;
	public static final int indexI1 = 12;
	public static final int indexI2 = 3;
	public static final int indexI = 2;
	public static final int indexJ0 = 123;
	public static final int indexJ1 = 13;
	public static final int indexJ2 = 4;
	public static final int indexJ = 3;
	public static final int indexK0 = 124;
	public static final int indexK1 = 14;
	public static final int indexK2 = 5;
	public static final int indexK = 4;
	public static final int indexL0 = 125;
	public static final int indexL1 = 15;
	public static final int indexL2 = 10;
	public static final int indexL = 5;
	public static final int indexM0 = 126;
	public static final int indexM1 = 16;
	public static final int indexM2 = 11;
	public static final int indexM = 6;
	public static final int indexN1 = 17;
	public static final int indexN2 = 12;
	public static final int indexN = 7;
	/**
	 * Many constants share a value; indexO0, indexQ0, indexV0, indexZ and others are all 0. Equal
	 * constants cannot be told apart by value, and two of them as case labels in one switch would
	 * not compile.
	 */
	public static final int indexO0 = 0;
	public static final int indexO1 = 18;
	public static final int indexO2 = 13;
	public static final int indexP1 = 19;
	public static final int indexP2 = 14;
	public static final int indexQ0 = 0;
	public static final int indexQ1 = 20;
	public static final int indexQ2 = 15;
	public static final int indexQ = 1;
	public static final int indexR0 = 1;
	public static final int indexR1 = 21;
	public static final int indexR = 2;
	public static final int indexS0 = 2;
	public static final int indexS1 = 22;
	public static final int indexS2 = 0;
	public static final int indexS = 3;
	public static final int indexT0 = 3;
	public static final int indexT2 = 2;
	public static final int indexU1 = 1;
	public static final int indexU2 = 3;
	public static final int indexU = 0;
	public static final int indexV0 = 0;
	public static final int indexV1 = 5;
	public static final int indexV2 = 4;
	public static final int indexV = 1;
	public static final int indexW0 = 1;
	public static final int indexW1 = 7;
	public static final int indexW2 = 5;
	public static final int indexW = 2;
	public static final int indexX0 = 2;
	public static final int indexX1 = 8;
	public static final int indexX2 = 6;
	public static final int indexX = 3;
	public static final int indexY0 = 3;
	public static final int indexY2 = 7;
	public static final int indexZ1 = 0;
	public static final int indexZ2 = 8;
	public static final int indexZ = 0;
	public static final int indexa0 = 1;
	public static final int indexa2 = 2;
	public static final int indexa3 = 9;
	public static final int indexb0 = 2;
	public static final int indexb1 = 0;
	public static final int indexb3 = 10;
	public static final int indexb = 0;
	public static final int indexc0 = 3;
	public static final int indexc1 = 1;
	public static final int indexc3 = 11;
	public static final int indexc = 1;
	public static final int indexd0 = 4;
	public static final int indexd1 = 2;
	public static final int indexd2 = 0;
	public static final int indexd3 = 12;
	public static final int indexd = 2;
	public static final int indexe0 = 5;
	public static final int indexe1 = 3;
	public static final int indexe2 = 1;
	public static final int indexe3 = 13;
	public static final int indexe = 3;
	public static final int indexf0 = 6;
	public static final int indexf1 = 4;
	public static final int indexf3 = 14;
	public static final int indexf = 7;
	public static final int indexg1 = 5;
	public static final int indexg2 = 0;
	public static final int indexg3 = 15;
	public static final int indexg = 9;
	public static final int indexh0 = 1;
	public static final int indexh1 = 6;
	public static final int indexh2 = 1;
	public static final int indexh3 = 16;
	public static final int indexh = 10;
	public static final int indexi0 = 2;
	public static final int indexi1 = 7;
	public static final int indexi2 = 2;
	public static final int indexi3 = 17;
	public static final int indexi = 12;
	public static final int indexj0 = 3;
	public static final int indexj1 = 8;
	public static final int indexj2 = 3;
	public static final int indexj3 = 18;
	public static final int indexj = 13;
	public static final int indexk0 = 4;
	public static final int indexk2 = 4;
	public static final int indexk3 = 19;
	public static final int indexk = 14;
	public static final int indexl0 = 5;
	public static final int indexl2 = 5;
	public static final int indexl3 = 20;
	public static final int indexl = 15;
	public static final int indexm0 = 6;
	public static final int indexm1 = 0;
	public static final int indexm2 = 6;
	public static final int indexm3 = 21;
	public static final int indexm = 17;
	public static final int indexn0 = 7;
	public static final int indexn1 = 1;
	public static final int indexn2 = 7;
	public static final int indexn3 = 22;
	public static final int indexn = 20;
	public static final int indexo0 = 8;
	public static final int indexo2 = 8;
	public static final int indexo3 = 23;
	public static final int indexo = 22;
	public static final int indexp0 = 9;
	public static final int indexp1 = 0;
	public static final int indexp2 = 9;
	public static final int indexp3 = 24;
	public static final int indexp = 25;
	public static final int indexq0 = 10;
	public static final int indexq1 = 1;
	public static final int indexq2 = 10;
	public static final int indexq3 = 25;
	public static final int indexq = 26;
	public static final int indexr0 = 11;
	public static final int indexr1 = 2;
	public static final int indexr2 = 11;
	public static final int indexr3 = 26;
	public static final int indexr = 27;
	public static final int indexs0 = 12;
	public static final int indexs1 = 3;
	public static final int indexs2 = 12;
	public static final int indexs3 = 27;
	public static final int indexs = 28;
	public static final int indext0 = 13;
	public static final int indext1 = 4;
	public static final int indext2 = 13;
	public static final int indext3 = 28;
	public static final int indexu0 = 14;
	public static final int indexu1 = 5;
	public static final int indexu2 = 14;
	public static final int indexu3 = 29;
	public static final int indexu = 0;
	public static final int indexv0 = 15;
	public static final int indexv2 = 15;
	public static final int indexw0 = 18;
	public static final int indexw1 = 0;
	public static final int indexw2 = 16;
	public static final int indexw3 = 0;
	public static final int indexw = 0;
	public static final int indexx0 = 19;
	public static final int indexx1 = 1;
	public static final int indexx3 = 4;
	public static final int indexy1 = 2;
	public static final int indexy2 = 0;
	public static final int indexz0 = 0;
	public static final int indexz1 = 3;
	public static final int indexz2 = 1;
	public static final int indexz3 = 0;
	public static final int indexz = 0;
	/**
	 * final fixes only the reference, so the elements of this array and every other array here can
	 * still be written, and every reader of the field sees such a write. This array holds 29 ids,
	 * so its valid positions are 0 to 28.
	 */
	public static final int[] attrIdsButton = {2130968627, 2130968628, 2130968629, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968680, 2130968685, 2130968686, 2130968705, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968734, 2130968737, 2130968757, 2130968765, 2130968777, 2130968780, 2130968781, 2130968811, 2130968814, 2130968842, 2130968851};
	/**
	 * The only element of this array, at position 0, also appears in attrIdsIcon.
	 */
	public static final int[] attrIdsSwitch = {16842931};
	public static final int[] attrIdsToolbar = {16843071};
	/**
	 * attrIdsEmpty and attrIdsNone are both empty but are separate objects, so == on them gives
	 * false while Arrays.equals gives true. Any index into either throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] attrIdsEmpty = {};
	/**
	 * Five of its six ids also appear in attrIdsButton; only 2130968656 is not shared with it.
	 */
	public static final int[] attrIdsCard = {2130968627, 2130968628, 2130968656, 2130968723, 2130968814, 2130968851};
	public static final int[] attrIdsList = {2130968707, 2130968735};
	public static final int[] attrIdsText = {16842994, 2130968641, 2130968642, 2130968746, 2130968747, 2130968762, 2130968801, 2130968802};
	public static final int[] attrIdsNone = {};
	public static final int[] attrIdsMenu = {16843033, 2130968807, 2130968840, 2130968841};
	public static final int[] attrIdsTab = {16843074, 2130968837, 2130968838, 2130968839};
	/**
	 * Its first id, 16842804, is also the first id of attrIdsDialog.
	 */
	public static final int[] attrIdsView = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	public static final int[] attrIdsDialog = {16842804, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968698, 2130968706, 2130968708, 2130968710, 2130968719, 2130968739, 2130968741, 2130968820, 2130968831};
	/**
	 * 127 ids at positions 0 to 126. It shares 2130968725 with attrIdsButton.
	 */
	public static final int[] attrIdsMargin = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968621, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968644, 2130968645, 2130968652, 2130968653, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968679, 2130968682, 2130968683, 2130968684, 2130968687, 2130968689, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968725, 2130968733, 2130968742, 2130968743, 2130968744, 2130968745, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968773, 2130968774, 2130968775, 2130968776, 2130968778, 2130968785, 2130968786, 2130968787, 2130968788, 2130968792, 2130968793, 2130968794, 2130968795, 2130968804, 2130968805, 2130968818, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968852, 2130968853, 2130968854, 2130968855, 2130968861, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872};
	public static final int[] attrIdsBadge = {2130968616};
	public static final int[] attrIdsCheckedText = {16843016, 2130968649, 2130968650, 2130968651};
	public static final int[] attrIdsChip = {16843015, 2130968639, 2130968646, 2130968647};
	public static final int[] attrIdsSpinner = {2130968619, 2130968620, 2130968632, 2130968659, 2130968694, 2130968721, 2130968803, 2130968833};
	/**
	 * Shares 16842927 with attrIdsColor and 2130968686 with attrIdsButton.
	 */
	public static final int[] attrIdsFrame = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968686, 2130968688, 2130968760, 2130968799};
	public static final int[] attrIdsIcon = {16842931, 16842996, 16842997, 16843137};
	public static final int[] attrIdsRadio = {16843436, 16843437};
	public static final int[] attrIdsCheck = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	/**
	 * Five of the six ids in attrIdsCheck also appear here. The sixth, 16843232, does not; this
	 * array continues with 16843233 instead.
	 */
	public static final int[] attrIdsPopup = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968618, 2130968672, 2130968728, 2130968729, 2130968767, 2130968798, 2130968856};
	public static final int[] attrIdsDrawer = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968779, 2130968809};
	public static final int[] attrIdsRating = {16843126, 16843465, 2130968768};
	public static final int[] attrIdsProgress = {2130968808};
	public static final int[] attrIdsPreference = {16842970, 16843039, 16843296, 16843364, 2130968655, 2130968671, 2130968681, 2130968722, 2130968730, 2130968740, 2130968782, 2130968783, 2130968790, 2130968791, 2130968810, 2130968815, 2130968862};
	public static final int[] attrIdsSeek = {2130968769, 2130968772};
	/**
	 * Shares 16843126 with attrIdsRating, and 2130968777 with both attrIdsButton and attrIdsColor.
	 */
	public static final int[] attrIdsSlider = {16842930, 16843126, 16843131, 16843362, 2130968777};
	public static final int[] attrIdsShape = {16842964, 2130968630, 2130968631};
	public static final int[] attrIdsGravity = {16842752, 16842970, 2130968770, 2130968771, 2130968832};
	/**
	 * 30 ids at positions 0 to 29, the second longest array. indexu3 (29) is the largest index
	 * value that fits it.
	 */
	public static final int[] attrIdsColor = {16842927, 16843072, 2130968640, 2130968657, 2130968658, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968757, 2130968758, 2130968759, 2130968761, 2130968763, 2130968764, 2130968777, 2130968811, 2130968812, 2130968813, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850};
	public static final int[] attrIdsLayout = {16843044, 16843045, 16843074, 2130968800, 2130968806, 2130968816, 2130968817, 2130968819, 2130968834, 2130968835, 2130968836, 2130968857, 2130968858, 2130968859};
	/**
	 * Its last four ids, 2130968710, 2130968719, 2130968820 and 2130968831, also appear in
	 * attrIdsDialog in the same order.
	 */
	public static final int[] attrIdsPadding = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968710, 2130968719, 2130968820, 2130968831};
	/**
	 * 16842960 also appears in attrIdsCheck and attrIdsPopup, and 16842994 in attrIdsText.
	 * 16842995 appears in no other array.
	 */
	public static final int[] attrIdsViewStub = {16842960, 16842994, 16842995};

}
