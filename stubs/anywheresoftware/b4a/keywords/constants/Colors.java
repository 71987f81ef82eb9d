// Stand-in for B4A's Colors keyword: Android's colour values.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static final int Blue = Color.BLUE, Cyan = Color.CYAN, White = Color.WHITE, DarkGray = Color.DKGRAY,
            Gray = Color.GRAY, Red = Color.RED;
}
