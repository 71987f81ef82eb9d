/*
 * Starts the app with no setup hook, then prints main's state label and logger2's auto button and
 * log label, reading each from the activity that is current.
 */
package SES.logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric and prints what its screens show. Run: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Launch.startApp(null);
        System.out.println("main: " + main.mostCurrent._lblstate.getText());
        System.out.println("logger2 [" + logger2.mostCurrent._btnauto.getText() + "]: " + logger2.mostCurrent._lbllog.getText());
    }
}
