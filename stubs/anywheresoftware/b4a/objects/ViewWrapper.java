// Stand-in for B4A's ViewWrapper: the base of the view wrappers; views sit at absolute positions
// (FrameLayout margins), and a view whose <event>_Click sub exists raises it when clicked.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.FrameLayout;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    protected void init(BA ba, String event, T view) {
        setObject(view);
        if (ba.subExists(event + "_click")) {
            view.setOnClickListener(v -> ba.raiseEvent(this, event + "_Click"));
        }
    }

    /**
     * Views are placed by FrameLayout margins here, unlike B4A, which positions them with the
     * layout params of its own BALayout.
     */
    static FrameLayout.LayoutParams at(int left, int top, int width, int height) {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
        p.leftMargin = left;
        p.topMargin = top;
        return p;
    }

    FrameLayout.LayoutParams lp() {
        if (getObject().getLayoutParams() == null) {
            getObject().setLayoutParams(at(0, 0, -2, -2));
        }
        return (FrameLayout.LayoutParams) getObject().getLayoutParams();
    }

    public void SetLayout(int left, int top, int width, int height) {
        getObject().setLayoutParams(at(left, top, width, height));
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }
}
