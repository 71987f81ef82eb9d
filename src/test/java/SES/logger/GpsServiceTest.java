/*
 * Tests the app's GPS path by reading logger2's text log. A fix is wrapped in a LocationWrapper
 * and handed to gpsservice's location-changed sub, either directly or through Robolectric's shadow
 * LocationManager. Every test starts the app through Launch with logger2 in state 4 and starts
 * sensorservice. It then flips static fields of main, logger2 and gpsservice to close or open each
 * gate a fix must pass. Those fields are shared by all the modules, so each test sets what it
 * needs only after startup.
 */
package SES.logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    /**
     * The log text expected for fix(52.123456, 4.5): the latitude appears rounded to five decimals
     * (52.123456 becomes 52.12346), and the altitude 10.5 and speed 1.25 come from fix.
     */
    static final String TEXT = "GPS Lat=52.12346deg Lon=4.5deg Alt=10.5m Speed=1.25m/s";
    final LocationWrapper f = fix(52.123456, 4.5);

    /**
     * Builds a GPS-provider fix whose altitude and speed are fixed, so callers vary only latitude
     * and longitude.
     */
    static LocationWrapper fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(10.5);
        l.setSpeed(1.25f);
        LocationWrapper w = new LocationWrapper();
        w.setObject(l);
        return w;
    }

    /**
     * Compares log lengths before and after the call, so a dropped fix shows as no growth and
     * nothing needs clearing first.
     */
    static boolean logged(LocationWrapper w) throws Exception {
        int n = logger2._txtlog.length();
        gpsservice._gps_locationchanged(w);
        return logger2._txtlog.length() > n;
    }

    /**
     * Index 4 of the config map is the GPS entry, the fifth name in the list that
     * SensorServiceTest checks.
     */
    static main._sensordata gpsEntry() {
        return (main._sensordata) main._configmap.GetValueAt(4);
    }

    @Before
    public void start() throws Exception {
        // The state is set in startApp's callback, which runs after main is built and before the
        // services start.
        Launch.startApp(() -> logger2._state = 4); // GPS selected
        sensorservice._start();
    }

    @Test
    public void fixFromLocationManagerReachesLog() throws Exception {
        sensorservice._check(); // the GPS entry is used: logger2 checkGPS(1) starts GPS
        gpsservice._startgps();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // One listener after both _check and _startgps means the second start did not register a
        // second listener.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        shadowOf(lm).simulateLocation(f.getObject());
        // The shadow delivers the fix on the main looper passed in GPS.Start, so the looper must
        // be idled before the log is read.
        Launch.idle();
        // Each log line is a prefix, then '>', then the text; endsWith looks only at the newest
        // line.
        assertTrue(logger2._txtlog, logger2._txtlog.endsWith(">" + TEXT + "\n"));
        gpsservice._stopgps();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void busyDropsFixesUntilResetAfterMoreThanFive() throws Exception {
        gpsservice._isprocessing = true;
        // While _isprocessing stays set, the first six fixes are dropped and the seventh is
        // logged, so the busy flag is cleared once more than five fixes were dropped.
        for (int i = 0; i < 6; i++) assertFalse(logged(f));
        assertTrue(logged(f));
    }

    @Test
    public void inactiveOrTooEarlyFixesAreDropped() throws Exception {
        // Each gate is closed, checked and reopened in turn, so the last fix passes only with all
        // of them open.
        main._issensoractive = false;
        assertFalse(logged(f));
        main._issensoractive = true;
        main._ismagnetometeron = false;
        assertFalse(logged(f));
        main._ismagnetometeron = true;
        // A fix within 60 seconds of _lastgpstime is dropped.
        logger2._gpsintervalseconds = 60;
        logger2._lastgpstime = DateTime.getNow();
        assertFalse(logged(f));
        logger2._lastgpstime = 0;
        // In mode 1, with the check window open for an hour, a GPS entry whose starttimei is now
        // is too early; starttimei 0 lets the fix through.
        logger2._measuremode = 1;
        logger2._checkintervalseconds = 3600;
        logger2._lastchecktime = DateTime.getNow();
        gpsEntry().starttimei = DateTime.getNow();
        assertFalse(logged(f));
        gpsEntry().starttimei = 0;
        gpsEntry().use = false;
        assertFalse(logged(f));
        gpsEntry().use = true;
        assertTrue(logged(f));
        // A logged fix stamps the same time into both _lastgpstime and the entry's starttimei.
        assertEquals(logger2._lastgpstime, gpsEntry().starttimei);
    }

    @Test
    public void onlySelectedOrPage90FixesPass() throws Exception {
        // State 0 selects no sensor, yet page code 90 still admits the fix, provided the GPS entry
        // is in use.
        logger2._state = 0;
        assertFalse(logged(f));
        logger2._pagecode = 90;
        assertTrue(logged(f));
        gpsEntry().use = false;
        assertFalse(logged(f));
    }

    @Test
    public void autoMeasureEndStopsGps() throws Exception {
        gpsservice._startgps();
        logger2._measuremode = 1;
        logger2._automeasure = true;
        // With auto-measure on in mode 1 and no check window set, the fix ends the measurement
        // instead of being logged. idle runs whatever the sub posted before GPS and the button
        // text are checked.
        assertFalse(logged(f));
        Launch.idle();
        assertFalse(gpsservice._isgpsrunning);
        assertFalse(logger2._automeasure);
        assertEquals("Auto Measure", logger2._btnautotext);
    }

    @Test
    public void locationText() throws Exception {
        assertEquals(TEXT, gpsservice._getlocationtext(f));
        // (0, 0) counts as no fix, while a wrapper holding no Location gives a separate message.
        assertEquals("No GPS info", gpsservice._getlocationtext(fix(0, 0)));
        assertEquals("No GPS service", gpsservice._getlocationtext(new LocationWrapper()));
    }
}
