/*
 * Holds an indexed preset label, converted to and from a message of one index byte followed by the
 * label bytes. The default and standard label lists are localized string arrays loaded through
 * I18N when the class initializes.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.model.ByteUtilities;

public class CannedLabel {

  private static enum Key {
    DEFAULTS,
    STANDARDS,
  }

  private static final I18N INTL = new I18N(CannedLabel.class);

  public static final String[] DEFAULTS = INTL.getSArray(Key.DEFAULTS);
  public static final String[] STANDARDS = INTL.getSArray(Key.STANDARDS);

  public static final int MAX_LABELS = 34;

  /**
   * Always returns MAX_LABELS (34) entries indexed 0 to 33. Labels come from DEFAULTS in order,
   * empty strings fill in when it has fewer, and entries past 34 are ignored.
   */
  public static CannedLabel[] createDefaults() {
    CannedLabel[] defaults = new CannedLabel[MAX_LABELS];

    // A byte counter is enough because 34 is below the byte maximum of 127.
    for (byte b = 0; b < MAX_LABELS; b++) {
      String label = b < DEFAULTS.length ? DEFAULTS[b] : "";
      defaults[b] = new CannedLabel(b, label);
    }

    return defaults;
  }

  private byte index;
  private String label;

  private CannedLabel() {
    // do nothing
  }

  public CannedLabel(byte index, String label) {
    this.index = index;
    this.label = label;
  }

  public CannedLabel(byte[] message) {
    this.index = message[0];
    // Everything after the index byte becomes the label text.
    this.label = ByteUtilities.toString(message, 1, message.length - 1);
  }

  public byte getIndex() {
    return index;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Uses the layout the byte-array constructor reads: the index byte, then one byte per label
   * character. The label must be non-null.
   */
  public byte[] toBytes() {
    byte[] message = new byte[1 + label.length()];
    message[0] = index;
    ByteUtilities.putString(label, message, 1, label.length());
    return message;
  }

  @Override
  public String toString() {
    return index + " " + "'" + label + "'";
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof CannedLabel)) {
      return false;
    }
    CannedLabel other = (CannedLabel) object;
    return (index == other.getIndex()) && (label.equals(other.getLabel()));
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) index;
    hash = 31 * hash + label.hashCode();
    return hash;
  }
}
