/*
 * Callback that receives a newly delivered belt pack or base station.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;

public interface FactoryListener
{
    public void takeDelivery(BeltPack beltPack);
    public void takeDelivery(BaseStation baseStation);
}
