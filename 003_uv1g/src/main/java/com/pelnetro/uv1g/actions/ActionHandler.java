/*
 * Contract through which every fired BaseAction hands itself and its event for handling.
 */
package com.pelnetro.uv1g.actions;

import java.awt.event.ActionEvent;

public interface ActionHandler {

  public void setSupervisor(final ActionHandler supervisor);

  public void performAction(final BaseAction action, final ActionEvent tevent);

}
