/*
 * Stand-in for the mobile payment SDK, which no registry serves: only the members the app and
 * the SDK files it ships call. Billing is not rebuilt here: every purchase answers unpaid.
 */
package c.mpayments.android.util;

import android.util.SparseArray;

/** Mobile country code (ITU E.212) to calling code (ITU E.164). */
public class CountryCodes {
	private static final SparseArray<String> prefixes = new SparseArray<String>();
	static {
		int[][] table = {
			{202, 30}, {204, 31}, {206, 32}, {208, 33}, {214, 34}, {216, 36}, {222, 39}, {226, 40},
			{228, 41}, {230, 420}, {231, 421}, {232, 43}, {234, 44}, {235, 44}, {238, 45}, {240, 46},
			{242, 47}, {244, 358}, {246, 370}, {247, 371}, {248, 372}, {250, 7}, {255, 380}, {257, 375},
			{259, 373}, {260, 48}, {262, 49}, {268, 351}, {270, 352}, {272, 353}, {274, 354}, {280, 357},
			{284, 359}, {286, 90}, {302, 1}, {310, 1}, {311, 1}, {312, 1}, {313, 1}, {316, 1},
			{334, 52}, {370, 1}, {404, 91}, {405, 91}, {410, 92}, {413, 94}, {416, 962}, {420, 966},
			{424, 971}, {425, 972}, {427, 974}, {432, 98}, {440, 81}, {441, 81}, {450, 82}, {452, 84},
			{454, 852}, {455, 853}, {460, 86}, {466, 886}, {470, 880}, {502, 60}, {505, 61}, {510, 62},
			{515, 63}, {520, 66}, {525, 65}, {530, 64}, {602, 20}, {603, 213}, {604, 212}, {621, 234},
			{639, 254}, {655, 27}, {716, 51}, {722, 54}, {724, 55}, {730, 56}, {732, 57}, {734, 58},
		};
		for (int[] row : table) {
			prefixes.put(row[0], String.valueOf(row[1]));
		}
	}

	/** The calling code for a mobile country code, or null when it is not known. */
	public static String getDialingPrefix(int mcc) {
		return prefixes.get(mcc);
	}
}
