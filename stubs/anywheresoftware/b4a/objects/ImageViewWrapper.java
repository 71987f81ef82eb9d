// Stand-in for B4A's ImageView: an Android ImageView (here the bitmap slot of a list item).
package anywheresoftware.b4a.objects;

import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageViewWrapper extends ViewWrapper<ImageView> {
    public void setWidth(int width) {
        FrameLayout.LayoutParams p = lp();
        p.width = width;
        getObject().setLayoutParams(p);
    }

    public void setHeight(int height) {
        FrameLayout.LayoutParams p = lp();
        p.height = height;
        getObject().setLayoutParams(p);
    }

    /** Gravity of the bitmap: FILL stretches it, any other value centres it unscaled. */
    public void setGravity(int gravity) {
        getObject().setScaleType(gravity == android.view.Gravity.FILL ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER);
    }
}
