/*
 * Compares a firmware identifier decoded from a message with the identifier this program expects,
 * to decide whether an update is needed. The one-argument constructor always expects one fixed
 * string, while the two-argument one picks one of two strings by base.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class UpdateInfo
{
    private String oldComposite;
    private String newComposite;

    public UpdateInfo(final byte[] message)
    {
        this.oldComposite = ByteUtilities.toString(message, 0, message.length);
        this.newComposite = "BELT200910A";
    }

    public UpdateInfo(final byte[] message, final byte base)
    {
        this.oldComposite = ByteUtilities.toString(message, 0, message.length);
        // Base 0 selects "BASE170504A", and any other value, including a negative one, selects
        // "BASE210622A"; isOldHardware is true only for the first.
        this.newComposite = (base == 0) ? "BASE170504A" : "BASE210622A";
    }

    public String getOldComposite()
    {
        return oldComposite;
    }

    public String getNewComposite()
    {
        return newComposite;
    }

    /**
     * Firmware update required?
     */
    public boolean needsFwUpdate()
    {
        // This is an exact, case-sensitive comparison, so any extra character in the reported
        // string counts as needing an update.
        return !this.oldComposite.equals(this.newComposite);
    }

    /**
     * True when the expected firmware is the one for the older hardware version.
     */
    public boolean isOldHardware()
    {
        return this.newComposite.equals("BASE170504A");
    }
}
