// Stand-in for B4A's Activity object: wraps the activity's root view (a FrameLayout) that views are added to.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

public class ActivityWrapper extends ViewWrapper<ViewGroup> {
    public void AddView(View view, int left, int top, int width, int height) {
        getObject().addView(view, at(left, top, width, height));
    }
}
