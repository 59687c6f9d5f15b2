/*
 * Contract for components that can supply the shared application context object.
 */
package com.garrarex.android.ui.extend;

import com.garrarex.android.AppContext;

public interface IContext {

    AppContext getAppContext();
}
