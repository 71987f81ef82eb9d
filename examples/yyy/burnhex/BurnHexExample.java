// Example: a module burns a .hex file through burnhex (the caller's part) and prints what is shown.
// Run: mvn -q test -Dtest=BurnHexExample
package yyy.burnhex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BurnHexExample {
    /**
     * Static and never cleared, so it gathers the events of both burns in run().
     */
    public static final java.util.List<String> events = new ArrayList<>();

    /** The caller's event sub, reached when burnhex was given the event name "burn". */
    public static String _burn_event(String name, Object[] args) {
        // Arrays.toString turns each entry into the form name[arg1, arg2], and the latest entry is
        // printed.
        events.add(name + Arrays.toString(args));
        System.out.println("burn_Event: " + events.get(events.size() - 1));
        return "";
    }

    /** An Intel HEX file of n data records of 16 bytes and its end record. */
    public static String hexFile(int n) throws Exception {
        StringBuilder sb = new StringBuilder();
        // One pass more than n: the last pass writes the end record :00000001FF, so n=19 gives 304
        // data bytes at addresses 0x0000 to 0x012F.
        for (int r = 0; r <= n; r++) {
            boolean end = r == n;
            // The Intel HEX checksum covers the length, both address bytes and the type; adding
            // addr whole adds its high byte times 256, which the final & 0xFF drops.
            int len = end ? 0 : 16, addr = end ? 0 : r * 16, type = end ? 1 : 0, sum = len + (addr >> 8) + addr + type;
            sb.append(String.format(":%02X%04X%02X", len, addr, type));
            // Each data record carries the bytes 00 to 0F, and these add 120 to the sum.
            for (int i = 0; i < len; i++) { sb.append(String.format("%02X", i)); sum += i; }
            // -sum & 0xFF is the two's-complement checksum. Record 1 sums 16+0+16+0+120=152 and
            // ends in 68; the end record sums 1 and ends in FF.
            sb.append(String.format("%02X%n", -sum & 0xFF));
        }
        File f = File.createTempFile("blink", ".hex");
        Files.writeString(f.toPath(), sb);
        return f.getPath();
    }

    /** Initialize and BurnFile as a module does; then the main thread runs and each new toast/progress is printed. */
    public static burnhex burn(String eventName, String path) throws Exception {
        BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "yyy.burnhex", "yyy.burnhex.BurnHexExample");
        ba.loadHtSubs(BurnHexExample.class);
        burnhex bh = new burnhex();
        // This class is passed as the event target and the event name as given, so a name of
        // "burn" leads to _burn_event above.
        bh._initialize(ba, BurnHexExample.class, eventName, true);
        System.out.println("boards: " + Arrays.toString(bh._valuestrings()) + " " + Arrays.toString(bh._devicenamelist));
        // Only starts the burn; the work that follows is posted to the main looper, which the loop
        // below drains.
        bh._burnfile("ARDUINO_UNO", path);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int toasts = 0;
        // Runs one queued main-thread task per pass and checks for new output after each, so every
        // toast and every progress message shows up in the order it appeared.
        for (CharSequence shown = null; ; main.runOneTask()) {
            // The toast count is cumulative, so comparing it with toasts prints only toasts shown
            // since the last check.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = ShadowDialog.getLatestDialog();
            // The message is compared by reference with the last one printed, so each message
            // object is printed once.
            if (d instanceof ProgressDialog && d.isShowing() && shadowOf((ProgressDialog) d).getMessage() != shown)
                System.out.println("progress: " + (shown = shadowOf((ProgressDialog) d).getMessage()));
            // Idleness is tested after printing, so output from the last task is printed before
            // the method returns.
            if (main.isIdle()) return bh;
        }
    }

    @Test
    public void run() throws Exception {
        // The same 19-record file is burned twice, first with an empty event name and then with
        // "burn", so the two runs can be compared.
        burn("", hexFile(19));
        burn("burn", hexFile(19));
    }
}
