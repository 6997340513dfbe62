/*
 * Computes the floor of a square root by binary search over int values, keeping the sign of the
 * input.
 */
package unnamed;

/**
 * Integer square root.
 */
public final class SquareRoot
{
    static
    {
        // table built at class load and not used afterwards
        short[] table = {0, 1608, 3215, 4821, 6423, 8022, 9616, 11204, 12785, 14359, 15923, 17479, 19024, 20557, 22078,
                23586, 25079, 26557, 28020, 29465, 30893, 32302, -31844, -30475, -29127, -27800, -26497, -25217, -23961,
                -22730, -21525, -20347, -19196, -18072, -16978, -15912, -14876, -13871, -12897, -11955, -11045, -10168,
                -9324, -8514, -7739, -6998, -6293, -5623, -4989, -4392, -3831, -3308, -2822, -2374, -1965, -1593, -1260,
                -965, -710, -493, -316, -178, -79, -20};
    }

    // There is no good reason for instantiating this class
    private SquareRoot(){}

    // Returns square root of integer n.
    // If n is negative, result is -sqrt(-n).
    public static int integerSqrt (int n)
    {
        boolean bNegative;

        if (n < 0)
        {
            bNegative = true;
            n  = -n; // make op1 positive
        }
        else
        {
            bNegative = false;
        }
        
        int low = 0;
        int high = 46343;
		int mid;
			
		// binary search for the largest value whose square does not exceed n
		do
		{
			// low always squares to at most n and high above it, so the loop ends with high equal
			// to low + 1 and low as the answer. For example, n = 10 narrows to low 3 and high 4
			// and returns 3, and n = -10 returns -3.
			mid = (high + low) / 2;
			if ((long) mid * mid > n)
				high = mid;
			else
				low = mid;
		} while ((high - low) > 1);
	
		return (bNegative ? -low : low);
    }
}
