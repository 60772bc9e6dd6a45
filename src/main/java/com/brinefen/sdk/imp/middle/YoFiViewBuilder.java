/*
 * Picks the view to show inside a ContainerActivity from the int stored under FUNCTION_CODE in the
 * Bundle: 5 gives a ChatView and 20 a PopView.
 */
package com.brinefen.sdk.imp.middle;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.view.ChatView;
import com.brinefen.sdk.imp.middle.view.PopView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

public class YoFiViewBuilder implements IViewBuilder {
    @Override
    public IContainerView create(ContainerActivity activity, Bundle bundle) {
        int code = bundle.getInt(Constants.FUNCTION_CODE);
        switch (code) {
            case Constants.FUNC_CODE_CHAT:
                return new ChatView(activity, bundle);
            case Constants.FUNC_CODE_POP:
                return new PopView(activity, bundle);
        }
        // Any other code gives null, and so does a missing key, because getInt then returns 0, so
        // callers must check for null.
        return null;

    }
}
