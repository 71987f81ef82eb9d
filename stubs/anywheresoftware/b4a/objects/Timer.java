// Stand-in for B4A's Timer: ticks on a Handler of the main looper.
package anywheresoftware.b4a.objects;

import android.os.Handler;
import android.os.Looper;
import anywheresoftware.b4a.BA;

public class Timer {
    private Handler handler;
    private BA ba;
    private String event;
    private long interval;
    private final Runnable tick = new Runnable() {
        public void run() {
            handler.postDelayed(this, interval);
            ba.raiseEvent(Timer.this, event + "_Tick");
        }
    };

    public void Initialize(BA ba, String event, long interval) {
        this.ba = ba;
        this.event = event;
        this.interval = interval;
        handler = new Handler(Looper.getMainLooper());
    }

    /** Raises <event>_Tick every interval ms while enabled. */
    public void setEnabled(boolean on) {
        handler.removeCallbacks(tick);
        if (on) handler.postDelayed(tick, interval);
    }
}
