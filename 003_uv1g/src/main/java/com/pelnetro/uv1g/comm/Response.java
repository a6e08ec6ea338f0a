/*
 * Wraps a received byte array as UsbData and adds nothing of its own.
 */
package com.pelnetro.uv1g.comm;

public class Response extends UsbData {

  public Response(byte[] values) {
    super(values);
  }
  
  
}
