/**
 * This class holds the arithmetic helpers of the F-Jenie Tool.
 *
 * @see FTableSpinnerModel
 */
public class FJenieMath {

    //true for 1,2,4,8...; false for 0, negatives and other numbers
    public static boolean powerOfTwo(int n) {
        // n & (n-1) clears the lowest set bit: 8&7 = 0, but 6&5 = 4.
        return n > 0 && (n & (n - 1)) == 0;
    }
}
