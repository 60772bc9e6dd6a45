/*
 * Hands out a lazily built SDK implementation and view builder through one shared loader. Each
 * getter constructs its object on its first call and returns that same cached object afterward.
 */
package com.brinefen.sdk;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.IViewBuilder;

public class SDKLoader {

    private static SDKLoader instance;

    private ISDKApi sdk = null;

    private IViewBuilder builder = null;

    /**
     * Returned as the interface type, so callers never depend on the concrete class.
     */
    public ISDKApi getSDK(){
        if(sdk == null){
            sdk = new YoFiSdkImp();
        }
        return sdk;
    }

    public IViewBuilder getViewBuilder(){
        if(builder == null){
            builder = new YoFiViewBuilder();
        }
        return builder;
    }

    public static SDKLoader instance(){
        if(instance == null){
            instance = new SDKLoader();
        }
        return instance;
    }
}
