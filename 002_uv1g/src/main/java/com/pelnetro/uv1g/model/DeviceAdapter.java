/*
 * Both connection callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package com.pelnetro.uv1g.model;

public class DeviceAdapter implements DeviceListener
{
    @Override
    public void newConnection(Device device){}
    @Override
    public void lostConnection(Device device){}
}
