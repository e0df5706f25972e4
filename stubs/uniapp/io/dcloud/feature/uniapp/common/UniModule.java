package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime's module base class. The runtime sets mUniSDKInstance to the
 * page that created the module.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
