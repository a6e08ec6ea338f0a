/*
 * Callback for device replies: either a whole response or an acknowledged message id.
 */
package com.pelnetro.uv1g.comm;

public interface ResponseListener {
  public void handleResponse(Response response);
  
  public void handleAck(byte messageId);
}
