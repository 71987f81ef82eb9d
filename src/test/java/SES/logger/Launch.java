/*
 * Resets the static module handles that outlive a Robolectric test, so every test starts the app
 * from null handles. Startup runs in a fixed order: build main, run the test's settings, drain the
 * started-service queue, then build the activity main started. Tests can therefore override values
 * main set before any service reads them.
 */
package SES.logger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Android's part of starting the app: build main, then create and start the services and the activity it asked for. */
public class Launch {
    public static ActivityController<logger2> log;

    public static void startApp(Runnable settings) throws Exception {
        main._processglobalsrun = false;
        main.processBA = null;
        btservice.processBA = null;
        gpsservice.processBA = null;
        sensorservice.processBA = null;
        logger2.mostCurrent = null;
        Robolectric.buildActivity(main.class).setup();
        if (settings != null) {
            settings.run();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Takes queued service intents in start order, creating and starting each one with startId
        // 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, i).create().startCommand(0, 1);
        }
        // Relies on main having started logger2; otherwise getNextStartedActivity gives null.
        log = Robolectric.buildActivity(logger2.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
    }

    /**
     * Runs everything queued on the main looper, where the GPS listener and
     * raiseEventFromDifferentThread deliver their events.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
