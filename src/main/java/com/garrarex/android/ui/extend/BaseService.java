/*
 * Lets services hand out the shared AppContext singleton through IContext, like other context
 * holders.
 */
package com.garrarex.android.ui.extend;

import android.app.Service;

import com.garrarex.android.AppContext;

public abstract class BaseService extends Service implements IContext {

    @Override
    public AppContext getAppContext() {
        return AppContext.getInstance();
    }
}
