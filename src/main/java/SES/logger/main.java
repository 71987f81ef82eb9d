/*
 * Entry activity that sets up process-wide state once, shows the BLE state label, and then starts
 * the three services and the logger2 screen. All values live in static fields, so services and
 * tests read and write them without an instance. _nameandmac and _sensordata are plain record
 * types whose Initialize sets the flag and empties the strings. initializeProcessGlobals runs each
 * module's _process_globals once per process, with main first because logger2 reads _translations.
 * _blestatechanged builds the label text from translations and can be called before the label
 * exists.
 */
package SES.logger;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.objects.usb.UsbSerial;

import java.net.Socket;

public class main extends Activity {
    public static main mostCurrent;
    public static BA processBA;
    /**
     * Guard for initializeProcessGlobals that stays true for the life of the process, so a later
     * main keeps the state already set.
     */
    public static boolean _processglobalsrun;
    public Common __c = null;
    /**
     * Holds the key=value pairs from assets/translations.txt, which logger2 and _blestatechanged
     * read.
     */
    public static Map _translations;
    public static Map _configmap;
    public static String _connectionmode = "";
    public static String _prefix = "";
    public static String _gpsline = "";
    public static String _lastgpsline = "";
    public static String _usbdevicename = "";
    public static String _blestate = "";
    public static boolean _burninprogress;
    public static boolean _readingservices;
    public static boolean _issensoractive;
    public static boolean _ismagnetometeron;
    public static boolean _isaccelerometeron;
    public static boolean _hasnewsensordata;
    public static int _baudindex;
    public static int _baudrate;
    /**
     * Created without calling Initialize, so IsInitialized is false and Name and Mac are null
     * until they are set.
     */
    public static _nameandmac _selecteddevice;
    public static UsbSerial _usbserial;
    public static BluetoothSocket _btsocket;
    public static Socket _clientsocket;
    public TextView _lblstate;

    public static class _nameandmac {
        /**
         * False until Initialize runs.
         */
        public boolean IsInitialized;
        public String Name;
        public String Mac;

        /**
         * Sets both strings to empty, so no field is null afterwards.
         */
        public void Initialize() {
            IsInitialized = true;
            Name = "";
            Mac = "";
        }
    }

    public static class _sensordata {
        public boolean IsInitialized;
        public int sensortype;
        public String Name;
        public boolean ThreeValues;
        public double factor;
        public String unit;
        public boolean use;
        public long starttimei;
        public String maxvalue;

        /**
         * Only the flag and the strings are set; the numbers and the other booleans keep their
         * Java defaults.
         */
        public void Initialize() {
            IsInitialized = true;
            Name = "";
            unit = "";
            maxvalue = "";
        }
    }

    public static Class<?> getObject() {
        return main.class;
    }

    /** Runs once a process: the process globals of every module. */
    public static void initializeProcessGlobals() {
        // The flag is set before the calls, so if one module throws, the modules after it are
        // skipped and never retried.
        if (!_processglobalsrun) {
            _processglobalsrun = true;
            try {
                // main comes first because logger2._process_globals reads main._translations.
                main._process_globals();
                logger2._process_globals();
                btservice._process_globals();
                gpsservice._process_globals();
                sensorservice._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // True only for the first main of the process, because processBA stays set afterwards.
        boolean firstTime = processBA == null;
        processBA = new BA(this, null, null, "SES.logger", "SES.logger.main");
        processBA.loadHtSubs(main.class);
        // Runs before activity_create, so the subs see the loaded translations.
        initializeProcessGlobals();
        processBA.raiseEvent(null, "activity_create", firstTime);
    }

    /** The texts of the app's strings are hidden in the build; nothing is decoded here. */
    public static String decodeString(byte[] data, int key) {
        return "";
    }

    public static String _process_globals() throws Exception {
        _translations = new Map();
        _translations.Initialize();
        List _lines = File.ReadList(File.getDirAssets(), "translations.txt");
        for (int _i = 0; _i < _lines.getSize(); _i++) {
            String _line = BA.ObjectToString(_lines.Get(_i));
            int _eq = _line.indexOf("=");
            // Each line is split at its first '='. A line with no '=' or one starting with '=' is
            // skipped, and a repeated key takes its last value.
            if (_eq > 0) {
                _translations.Put(_line.substring(0, _eq), _line.substring(_eq + 1));
            }
        }
        _configmap = new Map();
        _configmap.Initialize();
        _connectionmode = "";
        _prefix = "";
        _gpsline = "";
        _lastgpsline = "";
        _usbdevicename = "";
        _blestate = "";
        _burninprogress = false;
        _readingservices = false;
        _issensoractive = true;
        _ismagnetometeron = false;
        _isaccelerometeron = false;
        _hasnewsensordata = false;
        _baudindex = 2;
        _baudrate = 9600;
        _selecteddevice = new _nameandmac();
        _usbserial = new UsbSerial();
        _btsocket = null;
        _clientsocket = null;
        return "";
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        // The whole screen is a single TextView, made anew on every create.
        mostCurrent._lblstate = new TextView(mostCurrent);
        mostCurrent.setContentView(mostCurrent._lblstate);
        // Shows the disconnected text at once, before any service reports.
        _blestatechanged(false);
        // Each service and then logger2 is started by class object; main stays behind as the BLE
        // state screen.
        Common.StartService(processBA, btservice.getObject());
        Common.StartService(processBA, gpsservice.getObject());
        Common.StartService(processBA, sensorservice.getObject());
        Common.StartActivity(processBA, logger2.getObject());
        return "";
    }

    public static String _blestatechanged(boolean _connected) throws Exception {
        // For example, false gives "BLE: " plus the translation of Disconnected, which the tests
        // expect to read "BLE: Disconnected".
        _blestate = "BLE: " + BA.ObjectToString(_translations.Get(_connected ? "Connected" : "Disconnected"));
        // Checks both the instance and the label, so services can report a state change before a
        // screen exists.
        if (mostCurrent != null && mostCurrent._lblstate != null) {
            mostCurrent._lblstate.setText(_blestate);
        }
        return "";
    }
}
