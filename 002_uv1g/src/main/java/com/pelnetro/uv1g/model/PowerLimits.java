/*
 * Maps a frequency to a maximum power level, with one instance for NA and one for EU. The EU
 * result also reads a static antenna position shared by every caller, so setAntennaPosition
 * changes the answer for all later calls.
 */
package com.pelnetro.uv1g.model;

public abstract class PowerLimits
{
    public static final PowerLimits POWER_LIMITS_NA = new PowerLimits()
    {
        @Override
        public int getMaxPower(int frequency)
        {
            // Above 614000 gives 0, from 470001 to 614000 gives 3, and everything else gives 1; so
            // 614000 gives 3 and 614001 gives 0.
            if(frequency > 614000)
                return 0;
            else if(frequency > 470000)
                return 3;
            return 1;
        }
    };
    public static final PowerLimits POWER_LIMITS_EU = new PowerLimits()
    {
        @Override
        public int getMaxPower(int frequency)
        {
            if(frequency > 470000)
            {
                if(antennaPosition == SEPARATE)
                    return 3;
                else
                    return 1;
            }
            return 1;
        }
    };
    public static final byte COMBINED = 0;
    public static final byte SEPARATE = 1;
    /**
     * Starts as SEPARATE, so EU frequencies above 470000 get 3 until the position is set to
     * COMBINED.
     */
    private static byte antennaPosition = SEPARATE;
    public static void setAntennaPosition(byte position)
    {
        antennaPosition = position;
    }
    /**
     * Private, so only the two instances declared here exist.
     */
    private PowerLimits(){}
    public abstract int getMaxPower(int frequency);
}
