/*
 * A frequency range that values must stay inside, with per-region constants. contains requires a
 * frequency to be more than a small margin inside both edges. allowed clamps any other frequency
 * to a point just inside the nearer edge.
 */
package com.pelnetro.uv1g.model;

public class InclusionRange
{
    public static final InclusionRange NA_VHF_RANGE = new InclusionRange(174250, 215750);
    /**
     * The same instance as the NA VHF range.
     */
    public static final InclusionRange EU_VHF_RANGE = NA_VHF_RANGE;
    public static final InclusionRange NA_UHF_RANGE = new InclusionRange(470000, 663000);
    public static final InclusionRange EU_UHF_RANGE = new InclusionRange(470000, 690025);
    private int lowerBound;
    private int upperBound;
    private int midPoint;
    private int containMargin;
    private int allowedMargin;
    public InclusionRange(int lower, int upper)
    {
        lowerBound = lower;
        upperBound = upper;
        midPoint = (upper + lower) / 2;
        containMargin = upper < 250000 ? 4 : 24;
        // The allowed margin is one more than the contain margin, so a clamped value always passes
        // contains; for example, lower + 5 gives 5 > 4.
        allowedMargin = upper < 250000 ? 5 : 25;
    }
    public boolean contains(int frequency)
    {
        // Strict on both sides. For 174250–215750, 174254 fails because 4 is not greater than 4,
        // and 174255 passes.
        boolean aboveLower = frequency - lowerBound > containMargin;
        boolean belowUpper = upperBound - frequency > containMargin;
        return aboveLower && belowUpper;
    }
    public int allowed(int frequency)
    {
        if(contains(frequency))
            return frequency;
        // The nearer edge is chosen by the midpoint, so values inside the range but too close to
        // an edge are also moved. For 174250–215750 the midpoint is 195000: 170000 becomes 174255,
        // and 215747 becomes 215745.
        return frequency < midPoint ? lowerBound + allowedMargin : upperBound - allowedMargin;
    }
    public int getLowerBound()
    {
        return lowerBound;
    }
    public int getUpperBound()
    {
        return upperBound;
    }
    public String toString()
    {
        return lowerBound + " to " + upperBound;
    }
    public boolean equals(Object object)
    {
        if(object == this) return true;
        if(!(object instanceof InclusionRange)) return false;
        InclusionRange test = (InclusionRange)object;
        // Only the bounds are compared, because the midpoint and margins are derived from them;
        // hashCode uses the same fields.
        return (lowerBound == test.getLowerBound() && upperBound == test.getUpperBound());
    }
    @Override
    public int hashCode()
    {
        int hash = 17;
        hash = 31 * hash + lowerBound;
        hash = 31 * hash + upperBound;
        return hash;
    }
}
