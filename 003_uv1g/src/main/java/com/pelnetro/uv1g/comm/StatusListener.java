/*
 * Callback receiving status responses, plus a setOffline notification that carries no data.
 */
package com.pelnetro.uv1g.comm;

public interface StatusListener {
  
  void handleStatus(Response response);
  
  void setOffline();

}
