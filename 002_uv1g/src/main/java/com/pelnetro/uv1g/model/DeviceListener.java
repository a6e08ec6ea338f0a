/*
 * Callbacks for connect and disconnect; a property change is ignored unless overridden.
 */
package com.pelnetro.uv1g.model;

public interface DeviceListener
{
    void newConnection(Device device);
    void lostConnection(Device device);
    default void propertyChange(Device device) {}
}
