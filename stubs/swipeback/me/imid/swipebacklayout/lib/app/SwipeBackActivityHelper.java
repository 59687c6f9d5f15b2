// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper (not
// served by any registry): gives an activity a SwipeBackLayout. Call onActivityCreate() in
// onCreate and onPostCreate() in onPostCreate, as the library's users do.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        // Unlike the library, this leaves the window background opaque.
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    /** The layout made by onActivityCreate() (null before), e.g. for setEnableGesture(boolean). */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
