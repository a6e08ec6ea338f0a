/*
 * Pairs a one-byte id with a text label, converting to and from a message whose first byte is the
 * id and whose remaining bytes are the label. createDefId makes an id-0 label "BELT" plus a number
 * (3 gives "BELT3"), and createDefButtons makes four labels with ids 1 to 4.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class ButtonIdLabel {

  public static ButtonIdLabel createDefId(int number) {
    return new ButtonIdLabel((byte) 0, "BELT" + number);
  }

  public static ButtonIdLabel[] createDefButtons() {
    ButtonIdLabel[] buttons = new ButtonIdLabel[4];

    buttons[0] = new ButtonIdLabel((byte) 1, "CH 1");
    buttons[1] = new ButtonIdLabel((byte) 2, "CH 2");
    buttons[2] = new ButtonIdLabel((byte) 3, "WTA 1");
    buttons[3] = new ButtonIdLabel((byte) 4, "WTA 2");

    return buttons;
  }

  /**
   * Accepts printable ASCII from space (0x20) to tilde (0x7E), so each allowed character fits in
   * one byte.
   */
  public static boolean charOK(char c) {
    return (' ' <= c) && (c <= '~');
  }

  private byte id;
  private String label;

  private ButtonIdLabel() {
    // do nothing
  }

  public ButtonIdLabel(byte id, String label) {
    this.id = id;
    this.label = label;
  }

  public ButtonIdLabel(byte[] message) {
    this.id = message[0];
    // Everything after the id byte becomes the label, so a one-byte message gives a zero-length
    // label read.
    this.label = ByteUtilities.toString(message, 1, message.length - 1);
  }

  public byte getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Sizes the array by label.length(), one byte per character after the id. The label must be
   * non-null here and in equals and hashCode.
   */
  public byte[] toBytes() {
    byte[] message = new byte[1 + label.length()];
    message[0] = id;
    ByteUtilities.putString(label, message, 1, label.length());
    return message;
  }

  @Override
  public String toString() {
    return id + " " + "'" + label + "'";
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof ButtonIdLabel)) {
      return false;
    }
    ButtonIdLabel other = (ButtonIdLabel) object;
    return (id == other.getId()) && (label.equals(other.getLabel()));
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) id;
    hash = 31 * hash + label.hashCode();
    return hash;
  }
}
