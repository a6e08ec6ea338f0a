/*
 * Fixed frequency bands to keep away from, grouped in per-region tables. Each band is widened on
 * both sides by a margin that depends on how high the band lies. contains tests a frequency
 * against that widened band. allowed pushes a frequency inside the band to the nearest value just
 * outside it.
 */
package com.pelnetro.uv1g.model;

public class ExclusionBand
{
    public static final ExclusionBand[] NA_VHF_EXCLUSIONS =
            {new ExclusionBand(179750, 180250), new ExclusionBand(185750, 186250), new ExclusionBand(191750, 192250),
                            new ExclusionBand(197750, 198250), new ExclusionBand(203750, 204250), new ExclusionBand(209750, 210250)};
    /**
     * The same array instance as the NA table, so changing an element through either name changes
     * both.
     */
    public static final ExclusionBand[] EU_VHF_EXCLUSIONS = NA_VHF_EXCLUSIONS;
    public static final ExclusionBand ASTRONOMY_BAND = new ExclusionBand(608000, 614000);
    public static final ExclusionBand DOWN_LINK_BAND = new ExclusionBand(616000, 653000);
    public static final ExclusionBand[] NA_UHF_EXCLUSIONS = {ASTRONOMY_BAND, DOWN_LINK_BAND};
    /**
     * Empty, so any loop over the EU UHF exclusions does nothing and allowed is never reached
     * through it.
     */
    public static final ExclusionBand[] EU_UHF_EXCLUSIONS = {};
    private int lowerBound;
    private int upperBound;
    private int midPoint;
    private int margin;
    public ExclusionBand(int lower, int upper)
    {
        lowerBound = lower;
        upperBound = upper;
        midPoint = (upper + lower) / 2;
        // Bands whose upper bound is below 250000 get a margin of 5 and higher bands get 25; for
        // example, 608000–614000 gets 25.
        margin = upper < 250000 ? 5 : 25;
    }
    public boolean contains(int frequency)
    {
        // Together these keep the test strict on both sides: for 179750–180250 with margin 5,
        // 179746 and 180254 are contained, but 179745 and 180255 are not.
        boolean aboveLower = lowerBound - frequency < margin;
        boolean belowUpper = frequency - upperBound < margin;
        return aboveLower && belowUpper;
    }
    public int allowed(int frequency)
    {
        if(!contains(frequency)) return frequency;
        // The result is the first value the band does not contain on the side nearer the midpoint.
        // For 179750–180250 the midpoint is 180000, so 179999 becomes 179745 and 180000 becomes
        // 180255.
        return frequency < midPoint ? lowerBound - margin : upperBound + margin;
    }
    public int getLowerBound()
    {
        return lowerBound;
    }
    public int getUpperBound()
    {
        return upperBound;
    }
    @Override
    public String toString()
    {
        return lowerBound + " to " + upperBound;
    }
    @Override
    public boolean equals(Object object)
    {
        if(object == this) return true;
        if(!(object instanceof ExclusionBand)) return false;
        ExclusionBand test = (ExclusionBand)object;
        // Only the bounds are compared, because the midpoint and margin are derived from them;
        // hashCode uses the same two fields.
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
