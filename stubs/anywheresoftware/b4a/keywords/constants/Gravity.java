// Stand-in for B4A's Gravity keyword: Android's gravity values.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int CENTER = android.view.Gravity.CENTER;
}
