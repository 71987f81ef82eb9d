/*
 * Tests sensorservice through Robolectric's shadow SensorManager, judging results by logger2's
 * text log and main's static flags. Each test registers sensors with a maximum range before
 * Launch.startApp, because the config entries are built from the sensors that exist at startup. It
 * then pushes readings to the registered listeners.
 */
package SES.logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import anywheresoftware.b4a.keywords.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
    static SensorManager sm() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The range set here becomes the entry's maxvalue: 20 m/s² shows as 2.04, which matches
     * dividing by 9.80665.
     */
    static Sensor add(int type, float max) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(s).setMaximumRange(max);
        shadowOf(sm()).addSensor(s);
        return s;
    }

    static void send(Sensor s, float... v) {
        // The event goes synchronously to the listeners registered for s, with a fixed timestamp
        // of 1.
        shadowOf(sm()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v).setTimestamp(1).build(), s);
    }

    /** Measure mode 1 (continuous) with the auto-measure window still open. */
    static void mode1(int selected) {
        logger2._measuremode = 1;
        logger2._state = selected;
        // An hour-long interval counted from now keeps the window open for the whole test.
        logger2._checkintervalseconds = 3600;
        logger2._lastchecktime = DateTime.getNow();
    }

    @Test
    public void readingReachesLogFormatted() throws Exception {
        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD, 2000);
        Launch.startApp(() -> mode1(5));
        sensorservice._start();
        send(mag, -30, 0, 40);
        // -30, 0, 40 µT is logged as (-300 0 400) mG, ten times each value, with a magnitude of
        // √(300²+400²) = 500. The compass line comes first, showing 90 degrees.
        assertTrue(logger2._txtlog, logger2._txtlog.matches("[0-9:]+>Compass: 90\\(deg\\) N 90.1 E\n[0-9:]+>H-field: \\(-300 0 400\\)mG =>500mG\n"));
        assertTrue(main._ismagnetometeron);
    }

    @Test
    public void missingSensorsAreUnused() throws Exception {
        add(Sensor.TYPE_ACCELEROMETER, 20);
        Launch.startApp(null);
        String s = "";
        // Only the accelerometer was added, so the accelerometer and GPS entries are the ones in
        // use; the others keep a preset maxvalue.
        for (int i = 0; i < 9; i++) {
            main._sensordata d = (main._sensordata) main._configmap.GetValueAt(i);
            s += d.Name + (d.use ? "+" : "-") + d.maxvalue + " ";
        }
        assertEquals("Temperature--1 Pressure--1 Light--1 Proximity--1 GPS+180 Magnetic--10 Gyroscope--57.3 Orientation--1 Acceleration+2.04 ", s);
    }

    @Test
    public void outsideMode1OneReadingStopsAllButGps() throws Exception {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER, 20);
        Launch.startApp(() -> logger2._state = 8);
        sensorservice._start();
        sensorservice._check();
        // 3, 4, 0 m/s² is logged as 0.306 0.408 0 g with a magnitude of 0.51 g (5 / 9.80665 =
        // 0.5099).
        send(acc, 3, 4, 0);
        assertTrue(logger2._txtlog, logger2._txtlog.contains(">a(x,y,z)/g:0.306 0.408 0 \n"));
        assertTrue(logger2._txtlog.endsWith("> a=0.51 g\n"));
        // Outside mode 1, a single reading unregisters every sensor listener and clears the
        // magnetometer flag. GPS keeps running until its entry falls out of use and _check runs
        // again.
        assertFalse(main._ismagnetometeron);
        assertTrue(shadowOf(sm()).getListeners().isEmpty());
        assertTrue(gpsservice._isgpsrunning);
        ((main._sensordata) main._configmap.GetValueAt(4)).use = false;
        sensorservice._check();
        assertFalse(gpsservice._isgpsrunning);
    }

    @Test
    public void autoMeasureEndStopsInsteadOfLogging() throws Exception {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER, 20);
        // A zero check interval closes the window at once, so the first reading under auto-measure
        // ends the measurement.
        Launch.startApp(() -> { mode1(8); logger2._checkintervalseconds = 0; logger2._automeasure = true; });
        sensorservice._start();
        send(acc, 3, 4, 0);
        Launch.idle();
        assertEquals("", logger2._txtlog);
        assertFalse(main._ismagnetometeron);
        assertFalse(logger2._automeasure);
        assertEquals("Auto Measure", logger2._btnautotext);
    }

    @Test
    public void onlySelectedSensorPassesUnlessPage90() throws Exception {
        add(Sensor.TYPE_ACCELEROMETER, 20);
        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD, 2000);
        Launch.startApp(() -> mode1(8));
        sensorservice._start();
        // State 8 selects acceleration, so the magnetic reading is ignored until page code 90 lets
        // it through.
        send(mag, -30, 0, 40);
        assertEquals("", logger2._txtlog);
        logger2._pagecode = 90;
        send(mag, -30, 0, 40);
        assertTrue(logger2._txtlog.contains("H-field"));
    }

    @Test
    public void compassQuadrants() throws Exception {
        // The heading matches atan2(-x, y) in degrees, brought into 0..360. For example, {1,-1,0}
        // gives atan2(-1,-1) = -135, which is shown as 225 in the S W quadrant.
        assertEquals("Compass: 45(deg) N 45.1 E", sensorservice._getcompasstext(new float[] {-1, 1, 0}));
        assertEquals("Compass: 135(deg) S 45.1 E", sensorservice._getcompasstext(new float[] {-1, -1, 0}));
        assertEquals("Compass: 225(deg) S 45.1 W", sensorservice._getcompasstext(new float[] {1, -1, 0}));
        assertEquals("Compass: 315(deg) N 45.1 W", sensorservice._getcompasstext(new float[] {1, 1, 0}));
    }
}
