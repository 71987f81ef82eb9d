// Stand-in for B4A's GPS library Location type: wraps android.location.Location.
package anywheresoftware.b4a.gps;

import android.location.Location;
import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationWrapper extends AbsObjectWrapper<Location> {
    public void Initialize() {
        setObject(new Location(""));
    }

    public double getLatitude() {
        return getObject().getLatitude();
    }

    public double getLongitude() {
        return getObject().getLongitude();
    }

    public double getAltitude() {
        return getObject().getAltitude();
    }

    public float getSpeed() {
        return getObject().getSpeed();
    }
}
