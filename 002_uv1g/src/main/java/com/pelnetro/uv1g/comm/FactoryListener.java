package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;

/**
 * Interface to facilitate when a device is ready for factory test.
 */
public interface FactoryListener {

    /**
     * Set to false to disable running of the factory test
     * @return 
     */
    boolean earlyDelivery();

    /**
     * Hand over the BaseStation when a test is complete
     * @param baseStation 
     */
    void takeDelivery( BaseStation baseStation );

    /**
     * Hand over the BeltPack when a test is complete
     * @param beltPack 
     */
    void takeDelivery( BeltPack beltPack );
}
