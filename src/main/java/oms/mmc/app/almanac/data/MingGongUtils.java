/*
 * root and fold keep all sums in 1..9, and both public methods subtract 1 to give a 0-based index.
 */
package oms.mmc.app.almanac.data;

/**
 * 命卦 of a birth year as an index 0..8 (gua number - 1): male 11 - r, female 4 + r, r the
 * year's digit root, folded into 1..9; the centre 5 goes to 坤 (2) for men and 艮 (8) for women.
 */
public class MingGongUtils {

    private static int root(int year) {
        int r = year % 9;
        return r == 0 ? 9 : r;
    }

    private static int fold(int n) {
        return (n - 1) % 9 + 1;
    }

    public static int getMaleMingGong(int year) {
        // Example 1990: the root is 1 and fold(19) = 1, so the index is 0; for a woman fold(5) = 5
        // is the centre, so 8 is used and the index is 7.
        int n = fold(11 - root(year) + 9);
        return (n == 5 ? 2 : n) - 1;
    }

    public static int getFemaleMingGong(int year) {
        int n = fold(4 + root(year));
        return (n == 5 ? 8 : n) - 1;
    }
}
