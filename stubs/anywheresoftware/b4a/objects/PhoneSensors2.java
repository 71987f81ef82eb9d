// Stand-in for B4A's PhoneSensors2 (Phone library): hands on to Android's SensorManager.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import anywheresoftware.b4a.BA;

public class PhoneSensors2 {
    public static final int TYPE_ACCELEROMETER = Sensor.TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD = Sensor.TYPE_MAGNETIC_FIELD,
            TYPE_ORIENTATION = Sensor.TYPE_ORIENTATION, TYPE_GYROSCOPE = Sensor.TYPE_GYROSCOPE, TYPE_LIGHT = Sensor.TYPE_LIGHT,
            TYPE_PRESSURE = Sensor.TYPE_PRESSURE, TYPE_TEMPERATURE = Sensor.TYPE_TEMPERATURE, TYPE_PROXIMITY = Sensor.TYPE_PROXIMITY;
    private int type, delay;
    private BA ba;
    private String event;
    private final SensorEventListener listener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent e) {
            ba.raiseEvent(PhoneSensors2.this, event + "_SensorChanged", e.values.clone(), e.timestamp);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** delay is one of SensorManager.SENSOR_DELAY_*. */
    public void Initialize2(int type, int delay) {
        this.type = type;
        this.delay = delay;
    }

    private static SensorManager manager() {
        return (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /** -1 when the phone has no sensor of this type. */
    public float getMaxValue() {
        Sensor s = manager().getDefaultSensor(type);
        return s == null ? -1 : s.getMaximumRange();
    }

    /** Raises <event>_SensorChanged(float[] values, long timestamp) with this object as sender. */
    public boolean StartListening(BA ba, String event) {
        Sensor s = manager().getDefaultSensor(type);
        if (s == null) return false;
        this.ba = ba;
        this.event = event;
        return manager().registerListener(listener, s, delay);
    }

    public void StopListening(BA ba) {
        manager().unregisterListener(listener);
    }
}
