/*
 * Factory that builds the IContainerView a ContainerActivity shows, from the Bundle it is given.
 */
package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;

/**
 * 构造具体展示界面
 */
public interface IViewBuilder {
    IContainerView create(ContainerActivity activity, Bundle bundle);
}
