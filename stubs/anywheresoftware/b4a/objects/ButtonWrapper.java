// Stand-in for B4A's Button: an Android Button; a click raises <event>_Click.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

import anywheresoftware.b4a.BA;

public class ButtonWrapper extends ViewWrapper<Button> {
    public void Initialize(BA ba, String event) {
        init(ba, event, new Button((Context) ba.context));
    }

    public void setText(Object text) {
        getObject().setText(BA.ObjectToCharSequence(text));
    }

    public void SetBackgroundImage(Bitmap bitmap) {
        getObject().setBackground(new BitmapDrawable(getObject().getResources(), bitmap));
    }
}
