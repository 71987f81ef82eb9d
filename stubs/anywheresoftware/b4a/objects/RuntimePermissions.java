// Stand-in for B4A's RuntimePermissions: hands on to Android's checkSelfPermission.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
