// Stand-in for B4A's GPS library: hands on to Android's LocationManager.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class GPS {
    private String event;
    private LocationManager lm;
    private LocationListener listener;
    private GnssStatus.Callback status;

    public void Initialize(String event) {
        this.event = event;
    }

    /** Raises <event>_LocationChanged(LocationWrapper) and <event>_GpsStatus(List of satellite ids) on the main thread. */
    public void Start(final BA ba, long minTime, float minDistance) {
        lm = (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationListener() {
            public void onLocationChanged(Location l) {
                LocationWrapper w = new LocationWrapper();
                w.setObject(l);
                ba.raiseEvent(GPS.this, event + "_LocationChanged", w);
            }
        };
        status = new GnssStatus.Callback() {
            public void onSatelliteStatusChanged(GnssStatus s) {
                List sats = new List();
                sats.Initialize();
                // The list holds satellite ids as Integers, while B4A's GPS library passes
                // GPSSatellite objects.
                for (int i = 0; i < s.getSatelliteCount(); i++)
                    sats.Add(s.getSvid(i));
                ba.raiseEvent(GPS.this, event + "_GpsStatus", sats);
            }
        };
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener, Looper.getMainLooper());
        lm.registerGnssStatusCallback(status, new Handler(Looper.getMainLooper()));
    }

    public void Stop() {
        if (lm == null) return;
        lm.removeUpdates(listener);
        lm.unregisterGnssStatusCallback(status);
    }
}
