/*
 * Computes a pair of limits, size then count, from sizes and counts measured in units of 300.
 * computeLimits caps them at 2 and 6; computeLimitsForDuration takes its caps from
 * DbConfig.BatchLimits by the duration's minute tier.
 */
package analytics3;

public class RetryPolicy {
    /**
     * compute the size and count limits from the given size and count.
     */
    public static int[] computeLimits(final int size, final int count) {
        final int[] limts = new int[] { 2, 6 };
        int sf = size % 300;
        int sq = size / 300;
        // Size units round up on any remainder, then are capped and raised by one: size 650 gives
        // 3 units, capped to 2, returned as 3.
        limts[0] = Math.min(sf > 0 ? ++sq : sq, limts[0]);
        int cf = count % 300;
        int cq = count/300;
        // Count units round up only on a remainder above 10; the compound multiply truncates, so
        // 320 gives 2, times 1.3 is 2.6, stored 2, and cap 6 becomes 7.
        limts[1] = Math.min(cf > 10 ? ++cq : cq, limts[1]);

        ++limts[0];
        limts[1] *= 1.3;

        return limts;
    }

    public static int[] computeLimitsForDuration(final int size, final int count, final long duration) {
        final int[] limts = new int[] { 1, 1 };
        final long minutes = duration/(60 * 1000);
        // Under one minute, including zero or negative durations, falls to the last branch, like
        // over 960 minutes.
        if (minutes >=1 && minutes<=30) {
            limts[0] = DbConfig.BatchLimits.sizeFactors[0];
            limts[1] = DbConfig.BatchLimits.countFactors[0];
        } else if (minutes>30 && minutes <= 240) {
            limts[0] = DbConfig.BatchLimits.sizeFactors[1];
            limts[1] = DbConfig.BatchLimits.countFactors[1];
        } else if (minutes > 240 && minutes <= 960) {
            limts[0] = DbConfig.BatchLimits.sizeFactors[2];
            limts[1] = DbConfig.BatchLimits.countFactors[2];
        } else {
            limts[0] = DbConfig.BatchLimits.sizeFactors[3];
            limts[1] = DbConfig.BatchLimits.countFactors[3];
        }

        int sf = size % 300;
        int sq = size / 300;
        limts[0] = Math.min(sf > 0 ? ++sq : sq, limts[0]);
        int cf = count % 300;
        int cq = count/300;
        limts[1] = Math.min(cf > 10 ? ++cq : cq, limts[1]);

        ++limts[0];
        limts[1] *= 1.3;

        return limts;
    }
}
