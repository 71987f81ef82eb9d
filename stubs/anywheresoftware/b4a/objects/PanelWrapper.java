// Stand-in for B4A's Panel: a FrameLayout holding views at absolute positions.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;

public class PanelWrapper extends ViewWrapper<FrameLayout> {
    public void Initialize(BA ba, String event) {
        init(ba, event, new FrameLayout((Context) ba.context));
    }

    public void AddView(View view, int left, int top, int width, int height) {
        getObject().addView(view, at(left, top, width, height));
    }

    public int getWidth() {
        return lp().width;
    }

    public int getHeight() {
        return lp().height;
    }

    public void setBackground(Drawable d) {
        getObject().setBackground(d);
    }

    public void setTag(Object tag) {
        getObject().setTag(tag);
    }

    public void BringToFront() {
        getObject().bringToFront();
    }

    public boolean getVisible() {
        return getObject().getVisibility() == View.VISIBLE;
    }
}
