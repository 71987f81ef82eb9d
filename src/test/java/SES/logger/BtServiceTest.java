/*
 * Drives btservice's wired paths, an Internet socket, USB serial and the message buffer kept while
 * the log is away, through a started app, and checks what reaches logger2's log, the toasts and
 * the B4A log tag. connect() makes a real loopback socket pair; the test writes to or closes the
 * far end, peer. waitFor polls while idling the main looper, because stream data arrives from
 * other threads. Launch.startApp takes a hook that sets main's connection fields, such as the mode
 * and the socket or serial port to use.
 */
package SES.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;

import anywheresoftware.b4a.keywords.DateTime;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BtServiceTest {
    /**
     * Server side of the latest connect(), replaced on each call.
     */
    Socket peer;

    Socket connect() throws Exception {
        // Port 0 picks a free port and a backlog of 1 is enough for the single client; closing the
        // server after accept leaves the connected pair open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
            peer = server.accept();
            // A five-second read timeout keeps a read on peer from blocking the test for ever.
            peer.setSoTimeout(5000);
            return client;
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 10 ms, so about five seconds pass before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling between sleeps runs main-thread work posted from stream threads.
            Launch.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String text) {
        // Looks only at the B4A tag and matches by substring.
        return ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.contains(text));
    }

    /** A serial device whose bulk endpoints carry one byte a packet. */
    static UsbDevice usbDevice(boolean permitted) {
        // A CDC data interface that carries the two bulk endpoints.
        UsbInterface data = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // By USB endpoint addressing, 0x81 is an IN endpoint (high bit set) and 0x02 an OUT
        // endpoint; both have a maximum packet size of 1.
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[]{data});
        UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, UsbConstants.USB_CLASS_COMM, 0, 0, null, null,
                "1.0", new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // permitted sets whether UsbManager reports permission for the device; a second call for
        // the same device name updates the entry.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(d, permitted);
        return d;
    }

    @Test
    public void internetLinesReachTheLogUntilTheServerCloses() throws Exception {
        Socket client = connect();
        Launch.startApp(() -> {
            main._connectionmode = "Internet";
            main._clientsocket = client;
        });
        // A newline ends the line, so it can be logged as a whole line.
        peer.getOutputStream().write("12.5 V\n".getBytes());
        waitFor(() -> logger2._txtlog.contains("12.5 V\n"));
        // The day's first line is preceded by a dated "#... (new day)" marker, so the log is
        // exactly that marker followed by the line.
        assertEquals("#" + DateTime.Date(DateTime.getNow()) + " (new day)\n12.5 V\n", logger2._txtlog);
        peer.close();
        // Closing the far end makes the reader fail: an input error line is logged, a toast is
        // shown, and _astream ends up uninitialized.
        waitFor(() -> logger2._txtlog.contains("#Internet connection input error ("));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection is broken: "));
        assertFalse(btservice._astream.IsInitialized());
    }

    @Test
    public void usbOpensOnlyAPermittedDeviceThenCarriesBytesBothWays() throws Exception {
        Launch.startApp(() -> main._connectionmode = "USB");
        // With no USB devices at all, opening only shows a toast.
        btservice._usb2open();
        assertTrue(ShadowToast.showedToast("No connected USB devices."));
        UsbDevice device = usbDevice(false);
        btservice._usb2open();
        assertTrue(ShadowToast.showedToast("Please allow USB connection and try again."));
        // A denied device leaves _usbstate at 0.
        assertEquals(0, btservice._usbstate);
        // The same device name, so this replaces the denied entry with a permitted one.
        usbDevice(true);
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/006", 0x046d, 0xc31c, UsbConstants.USB_CLASS_HID, 0, 0, null, null,
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(keyboard, true);
        btservice._usb2open(); // the serial adapter is listed after the keyboard
        assertEquals(2, btservice._usbstate);
        // The name is the device path plus "|2", the same 2 that _usbstate now holds.
        assertEquals(device.getDeviceName() + "|2", main._usbdevicename);
        assertTrue(ShadowToast.showedToast("USB connected to " + main._usbdevicename));
        // Bytes written to the incoming side of the shadow reach btservice as if sent by the
        // device.
        shadowOf(btservice._usbserial.getObject()).writeIncomingData("t=21\n".getBytes());
        waitFor(() -> logger2._txtlog.endsWith("t=21\n"));
        btservice._usb2sendmessage("go".getBytes());
        byte[] sent = new byte[2];
        // Reads back exactly the two bytes that were sent.
        shadowOf(btservice._usbserial.getObject()).readOutgoingData(sent);
        assertEquals("go", new String(sent));
        // After closing, a send fails and logs the disconnect message.
        btservice._closebtservice();
        btservice._usb2sendmessage("go".getBytes());
        assertTrue(logged("Failed to send command. Disconnecting."));
    }

    @Test
    public void usbStreamFeedsTheLogThroughAsyncStreams() throws Exception {
        UsbDevice device = usbDevice(true);
        Launch.startApp(() -> {
            main._connectionmode = "USB";
            main._baudindex = 1;
            // Here the hook opens main's own serial port, unlike the test above, where _usb2open
            // opens btservice's.
            main._usbserial.Open(device, -1);
        });
        shadowOf(main._usbserial.getObject()).writeIncomingData("p=1\n".getBytes());
        waitFor(() -> logger2._txtlog.endsWith("p=1\n"));
    }

    @Test
    public void logInTheBackgroundKeepsMessagesUntilItResumes() throws Exception {
        Launch.startApp(null);
        // Pausing and stopping logger2 makes btservice keep incoming data in its buffer, so the
        // label stays empty.
        Launch.log.pause().stop();
        // "a>>b" ends up as "a>b" in the buffer, and a line end comes before it.
        btservice._astream_newdata("a>>b\n".getBytes());
        assertTrue(btservice._getmessagebuffer().endsWith("\na>b\n"));
        assertEquals("", logger2.mostCurrent._lbllog.getText().toString());
        // Resuming reaches btservice's Service_Clean through logger2._activity_resume, which moves
        // the buffer into the label and empties it.
        Launch.log.restart().start().resume();
        assertEquals("", btservice._getmessagebuffer());
        assertTrue(logger2.mostCurrent._lbllog.getText().toString().endsWith("\na>b\n"));
    }

    @Test
    public void destroyInEachModeClosesWhatWasOpenedOnly() throws Exception {
        // Each mode is checked after a fresh app start with a new socket; only the empty mode is
        // expected to reset the BLE label.
        for (String mode : new String[]{"Internet", "USB", ""}) {
            Socket client = connect();
            Launch.startApp(() -> {
                main._connectionmode = mode;
                main._clientsocket = client;
            });
            // Cleared so that the assert below sees only what onDestroy writes.
            main._blestate = "";
            btservice.mostCurrent.onDestroy();
            assertFalse(main._burninprogress);
            if (mode.equals("Internet")) {
                // read() returns -1 because btservice closed its end of the socket.
                assertEquals(-1, peer.getInputStream().read());
            }
            assertEquals(mode.equals("") ? "BLE: Disconnected" : "", main._blestate);
        }
        // A short wait and an idle let late errors from the closed streams reach the log and the
        // toasts before the checks.
        Thread.sleep(100);
        Launch.idle();
        assertFalse(logged("CloseBTservice error"));
        assertFalse(ShadowToast.showedToast("Connection is broken: "));
    }
}
