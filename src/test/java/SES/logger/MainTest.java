/*
 * Starts the whole app with default settings. It then checks that main created all three services,
 * began the burn-in, initialized the GPS location, and loaded nine sensor entries and the
 * translations. It also checks that a Bluetooth message lands in logger2's log label and that main
 * shows the disconnected state.
 */
package SES.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startCreatesTheServicesAndShowsTheLog() throws Exception {
        Launch.startApp(null);
        assertNotNull(btservice.mostCurrent);
        assertNotNull(gpsservice.mostCurrent);
        assertNotNull(sensorservice.mostCurrent);
        assertTrue(main._burninprogress);
        assertTrue(gpsservice._location.IsInitialized());
        assertEquals(9, main._configmap.getSize());
        assertEquals("Connection is broken: ", main._translations.Get("Connection_is_broken__"));
        logger2._btmessage("hello\n");
        assertEquals("hello\n", logger2.mostCurrent._lbllog.getText().toString());
        assertEquals("BLE: Disconnected", main.mostCurrent._lblstate.getText().toString());
    }
}
