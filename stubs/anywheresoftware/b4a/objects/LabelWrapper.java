// Stand-in for B4A's Label: an Android TextView.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

public class LabelWrapper extends ViewWrapper<TextView> {
    public void Initialize(BA ba, String event) {
        init(ba, event, new TextView((Context) ba.context));
    }

    public void setText(Object text) {
        getObject().setText(BA.ObjectToCharSequence(text));
    }

    public void setTextColor(int color) {
        getObject().setTextColor(color);
    }

    public void setTextSize(float size) {
        getObject().setTextSize(size);
    }

    public void setGravity(int gravity) {
        getObject().setGravity(gravity);
    }

    public void setLeft(int left) {
        FrameLayout.LayoutParams p = lp();
        p.leftMargin = left;
        getObject().setLayoutParams(p);
    }

    public void setTop(int top) {
        FrameLayout.LayoutParams p = lp();
        p.topMargin = top;
        getObject().setLayoutParams(p);
    }
}
