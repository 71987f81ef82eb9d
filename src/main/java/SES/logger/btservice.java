/*
 * Runs an Android service that collects text from a BLE peripheral, a USB serial device or an
 * AsyncStreams connection, stamps it with the time line by line, and passes it to logger2 through
 * its BTMessage sub. BLE notifications and USB reads are routed to AStream_NewData, which holds
 * chunks in _holdbuffer while logger2._ready is false and otherwise hands them to _processdata.
 * That method assembles lines in _pendingline, adds timestamps through _addtimestamps, day-change
 * markers and optional GPS lines, and emits them through _addmessage, which buffers output while
 * logger2 is paused. All state is static and is shared with main and logger2 through mostCurrent,
 * so the static subs need the service to be alive. Outgoing BLE writes go through
 * ResumableSub_SendMessage, which waits for the manager_writecomplete event.
 */
package SES.logger;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.BleManager2;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.usb.UsbManagerWrapper;
import anywheresoftware.b4a.objects.usb.felUsbSerial;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

import b4a.example.dateutils;

import java.lang.reflect.Method;

public class btservice extends Service {
    /**
     * Copied from main._prefix on Service_Start; when it is longer than one character,
     * _processdata adds a second, translated new-day line.
     */
    public static String _prefix = "";
    /**
     * True when the previous chunk ended with "\n". The next chunk then starts a new line and gets
     * the day check and a fresh stamp. Set to true in Service_Create so the first chunk starts a
     * line.
     */
    public static boolean _wasnewline;
    /**
     * Line being built across chunks; it is cleared when a new line begins and emitted once a
     * chunk ends with "\n".
     */
    public static String _pendingline = "";
    public static String _responsetag = "";
    public static String _requesttag = "";
    public static String _deviceaddress = "";
    public static String _lastresponse = "";
    /**
     * Text waiting for logger2. It grows while logger2 is paused and is sent and cleared by
     * _addmessage, _astream_error and _service_clean.
     */
    public static String _messagebuffer = "";
    public static String _statetext = "";
    public static AsyncStreams _astream;
    public static BleManager2 _manager;
    /**
     * Service ids reported by Manager_Connected; _readdata walks them when main is reading
     * services.
     */
    public static List _connectedservices;
    public static int _manager_state;
    public static boolean _ble_connected;
    public static String _lastfoundname = "";
    public static String _lastserviceid = "";
    /**
     * Notify service and characteristic ids. They are set in Service_Create through
     * _normalizeuuid, or replaced by _readdata and _manager_dataavailable while
     * main._readingservices is true.
     */
    public static String _notifyserviceuuid = "";
    public static String _notifychar = "";
    public static String _writechar = "";
    public static RuntimePermissions _permissions;
    /**
     * BLE devices seen in the current scan, with no two entries sharing both MAC and name;
     * Service_Start clears nothing here, _startscan does.
     */
    public static List _founddevices;
    public static main._nameandmac _selecteddevice;
    public static felUsbSerial _usbserial;
    public static UsbManagerWrapper _usbmanager;
    /**
     * Set to 2 by _usb2open once reading from a USB device has started.
     */
    public static int _usbstate;
    /**
     * Text received while logger2 was busy; it is prepended to the next chunk that arrives while
     * logger2 is ready.
     */
    public static String _holdbuffer = "";
    /**
     * Running instance, set in onCreate and cleared in onDestroy; the static subs reach main,
     * logger2 and the other modules through it.
     */
    static btservice mostCurrent;
    /**
     * Created once per process; the null check in onCreate keeps later service instances from
     * initializing globals again.
     */
    public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public logger2 _logger2 = null;
    public graph _graph = null;
    public gpsservice _gpsservice = null;
    public starter _starter = null;
    public sensorservice _sensorservice = null;
    public httputils2service _httputils2service = null;
    public xuiviewsutils _xuiviewsutils = null;

    public static Class<?> getObject() {
        return btservice.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Process-level setup runs only for the first instance in this process.
        if (btservice.processBA == null) {
            if (BA.isShellModeRuntimeCheck(btservice.processBA = new BA(this, null, null, "SES.logger",
                    "SES.logger.btservice"))) {
                btservice.processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Calls main.initializeProcessGlobals reflectively so every module's globals exist
                // before any event is raised; any failure aborts creation with a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
                        .invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Registers this class's subs by their lowercase names, which is how raiseEvent and
            // handleStart find "service_create" and "service_start".
            btservice.processBA.loadHtSubs(getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        btservice.processBA.service = this;
        if (BA.isShellModeRuntimeCheck(btservice.processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "SES.logger.btservice", processBA, _service,
                    Common.Density);
        }
        // Service_Create is raised here only when the starter helper allows it; otherwise
        // onStartCommand raises it later, just before Service_Start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(btservice.processBA, false)) {
            btservice.processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (btservice) Create ***");
            btservice.processBA.raiseEvent(null, "service_create");
        }
        btservice.processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The older start callback goes through the same path with zero flags and start id.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the starter helper does not run the start runnable at once, the queued runnable
        // raises Service_Create before handleStart, so create always comes before start.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                btservice.this.handleStart(intent);
            }
        })) {
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                @Override
                public void run() {
                    btservice.processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (btservice) Create **");
                    btservice.processBA.raiseEvent(null, "service_create");
                    btservice.this.handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[]{intent, flags, startId});
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Picks the Service_Start form by the registered method's parameter count; with a parameter,
     * the start intent is wrapped and passed in. Nothing is raised if the sub is absent.
     */
    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (btservice) Start **");
        Method method = processBA.htSubs.get("service_start");
        if (method != null) {
            if (method.getParameterTypes().length > 0) {
                IntentWrapper wrapper = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", wrapper);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (btservice) Destroy **");
        // Service_Destroy is raised while mostCurrent is still set, because _service_destroy and
        // _closebtservice read mostCurrent._main.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * Stream error handler: shows the translated message with the exception text, flushes any
     * pending buffer longer than one character, then logs a "#" header with the connection mode
     * and the current date and time.
     */
    public static String _astream_error() throws Exception {
        Common.ToastMessageShow(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._main._translations.Get("Connection_is_broken__"))
                + Common.LastException(processBA).getMessage()), true);
        if (_messagebuffer.length() > 1) {
            Common.CallSubNew2(processBA, mostCurrent._logger2.getObject(), "BTMessage", _messagebuffer);
            _messagebuffer = "";
        }
        _addmessage("#", mostCurrent._main._connectionmode
                + BA.ObjectToString(mostCurrent._main._translations.Get("_connection_input_error___"))
                + DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow()) + ")\n");
        // _addmessage leaves logger2._ready false, so it is set back here; otherwise
        // _astream_newdata would keep holding every later chunk.
        mostCurrent._logger2._ready = true;
        return "";
    }

    /**
     * Decodes each chunk as UTF-8. For example, if "12." arrives while the logger is busy it is
     * held, and a later "5\n" arriving while ready is processed as "12.5\n".
     */
    public static String _astream_newdata(byte[] _data) throws Exception {
        String _text = Common.BytesToString(_data, 0, _data.length, "UTF8");
        // Data arriving while the logger is busy is held back and processed with the next chunk
        if (mostCurrent._logger2._ready) {
            _processdata(_holdbuffer + _text);
            _holdbuffer = "";
        } else {
            _holdbuffer = _holdbuffer + _text;
        }
        return "";
    }

    public static String _closebtservice() throws Exception {
        try {
            _manager.Disconnect();
            _astream.Close();
            _usbserial.Close();
            mostCurrent._main._burninprogress = false;
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", "CloseBTservice error: " + Common.LastException(processBA).getMessage(), 0);
        }
        return "";
    }

    // Splits received text into time-stamped lines and forwards complete lines to the logger
    public static String _processdata(String _text) throws Exception {
        // Marks the logger busy for the whole call so chunks arriving in between go to
        // _holdbuffer; it is reset at the end.
        mostCurrent._logger2._ready = false;
        // Stamp built from the current time followed by ">".
        String _timestamp = DateTime.Time(DateTime.getNow()) + ">";
        Regex.MatcherWrapper _matcher = Regex.Matcher("", _text);
        boolean _addtimestamp;
        // No leading stamp is added when the matcher finds a match whose text first occurs at
        // index 0 or 1 of the chunk.
        if (_matcher.Find() && _text.indexOf(_matcher.getMatch()) < 2) {
            _addtimestamp = false;
        } else {
            _addtimestamp = true;
        }
        // Only a chunk that starts a new line gets the day check and a leading stamp.
        if (_wasnewline) {
            long _now = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
            long _lastday = DateTime.TimeParse(DateTime.Time(mostCurrent._logger2._lastday));
            _pendingline = "";
            // A new-day marker is written when the current time of day is earlier than the stored
            // one, for example 00:01 after 23:58, or when dateutils reports at least one whole day
            // between them.
            if (_now < _lastday || mostCurrent._dateutils._periodbetweenindays(processBA,
                    mostCurrent._logger2._lastday, DateTime.getNow()).Days > 0) {
                mostCurrent._logger2._lastday = _now;
                _pendingline = "#" + DateTime.Date(_now) + " (new day)\n";
                if (_prefix.length() > 1) {
                    _pendingline = _pendingline + "#" + DateTime.Date(_now)
                            + BA.ObjectToString(mostCurrent._main._translations.Get("__new_day_")) + "\n";
                }
            }
            // Whitespace-only chunks such as a lone "\n" or carriage return are appended without
            // stamps.
            if (!_text.trim().equals("") && !_text.equals("\n") && !_text.equals(BA.ObjectToString(Common.Chr(13)))) {
                _pendingline = _addtimestamps(_pendingline, _text, _timestamp, _addtimestamp);
            } else {
                _pendingline = _pendingline + _text;
            }
            mostCurrent._logger2._lasttime = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
        } else {
            // A continuation chunk gets no leading stamp, though line breaks inside it can still
            // be stamped by _addtimestamps.
            _pendingline = _addtimestamps(_pendingline, _text, _timestamp, false);
        }
        // A trailing "\n" completes the line. A stamp marker in front of a "#" line is dropped, so
        // ">#x" becomes "#x", and a newline is ensured before emitting.
        if (_text.endsWith("\n")) {
            _wasnewline = true;
            if (_pendingline.startsWith(">#")) {
                _pendingline = _pendingline.substring(1);
            }
            if (Common.Not(_pendingline.endsWith("\n"))) {
                _pendingline = _pendingline + "\n";
            }
            _addmessage("", _pendingline);
            if (mostCurrent._logger2._gpslogging) {
                // In GPS mode 1, each stamped data line is followed by a GPS line; a position
                // string equal to the previous one is replaced with "#No New GPS data".
                if (mostCurrent._logger2._gpsmode == 1 && _addtimestamp) {
                    mostCurrent._logger2._ready = false;
                    mostCurrent._main._gpsline = _gpsstring(mostCurrent._gpsservice._location);
                    if (mostCurrent._main._gpsline.equals(mostCurrent._main._lastgpsline)) {
                        mostCurrent._main._gpsline = "#No New GPS data";
                    } else {
                        mostCurrent._main._lastgpsline = mostCurrent._main._gpsline;
                    }
                    _pendingline = mostCurrent._main._gpsline;
                    if (!_pendingline.startsWith("")
                            && !_pendingline.startsWith(BA.ObjectToString(mostCurrent._main._translations.Get("")))) {
                        _pendingline = DateTime.Time(DateTime.getNow()) + ">" + _pendingline + "\n";
                    } else {
                        _pendingline = BA.ObjectToString(mostCurrent._main._translations.Get("_8Message_"))
                                + DateTime.Time(DateTime.getNow()) + ">" + _pendingline + "\n";
                    }
                    _addmessage("", _pendingline);
                    // The GPS branch resets _ready itself because _addmessage leaves it false.
                    mostCurrent._logger2._ready = true;
                }
            }
            mostCurrent._logger2._lasttime = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
        } else {
            // Without a trailing newline, the next chunk continues the same line.
            _wasnewline = false;
        }
        mostCurrent._logger2._ready = true;
        return "";
    }

    public static String _connectble(main._nameandmac _device) throws Exception {
        // A MAC of two characters or fewer is rejected with an error toast and no connection
        // attempt.
        if (_device.Mac.length() > 2) {
            Common.ToastMessageShow(BA.ObjectToCharSequence("" + _device.Name + " (" + _device.Mac + ")"), true);
            // The chosen device is stored here and in main so both see the same selection.
            _selecteddevice = _device;
            _manager.Connect2(_device.Mac, true);
            mostCurrent._main._selecteddevice = _selecteddevice;
        } else {
            Common.ToastMessageShow(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._main._translations.Get("Error__"))
                    + _device.Mac), true);
        }
        return "";
    }

    public static String _disconnect() throws Exception {
        _manager.Disconnect();
        // Runs the disconnected handler directly so main gets BLEStateChanged without waiting for
        // the manager's event.
        _manager_disconnected();
        return "";
    }

    public static String _sendfailed() throws Exception {
        Common.LogImpl("",
                BA.ObjectToString(mostCurrent._main._translations.Get("Failed_to_send_command__Disconnecting_")), 0);
        return "";
    }

    public static String _getmessagebuffer() throws Exception {
        return _messagebuffer;
    }

    /**
     * Sets logger2._ready to false and never sets it back, so callers restore it. Every ">>" is
     * collapsed to ">", for example "12:00:01>>ok" becomes "12:00:01>ok".
     */
    public static String _addmessage(String _header, String _text) throws Exception {
        mostCurrent._logger2._ready = false;
        // While logger2 is paused, text only accumulates. On the first call after that, the whole
        // buffer, including the held text, is sent and cleared.
        if (mostCurrent._logger2._paused) {
            _messagebuffer = _messagebuffer + _header;
            if (_text.length() > 0) {
                _messagebuffer = _messagebuffer + _text.replace(">>", ">");
            }
        } else {
            _messagebuffer = _messagebuffer + _header;
            if (_text.length() > 0) {
                _messagebuffer = _messagebuffer + _text.replace(">>", ">");
            }
            Common.CallSubNew2(processBA, mostCurrent._logger2.getObject(), "BTMessage", _messagebuffer);
            _messagebuffer = "";
        }
        return "";
    }

    public static String _manager_connected(List _services) throws Exception {
        Common.LogImpl("", BA.ObjectToString(mostCurrent._main._translations.Get("Connected")), 0);
        Common.ToastMessageShow(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._main._translations.Get("BLEsuccessfullyconnected__"))
                + BA.ObjectToString(_services)), true);
        // Turns on notifications for the configured service and characteristic so incoming data
        // arrives through Manager_DataAvailable.
        _manager.SetNotify(_notifyserviceuuid, _notifychar, true);
        _ble_connected = true;
        _connectedservices = _services;
        Common.CallSubNew2(processBA, mostCurrent._main.getObject(), "BLEStateChanged", _ble_connected);
        return "";
    }

    public static String _manager_dataavailable(String _serviceid, Map _characteristics) throws Exception {
        // Data from the notify service, when main is not reading services, is sent as raw bytes to
        // AStream_NewData, the same path as stream input.
        if (_serviceid.equals(_notifyserviceuuid) && Common.Not(mostCurrent._main._readingservices)) {
            try {
                byte[] _bytes = (byte[]) _characteristics.Get(_notifychar);
                Common.CallSubNew2(processBA, getObject(), "AStream_NewData", _bytes);
                return "";
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.ToastMessageShow(BA.ObjectToCharSequence(Common.LastException(processBA).getObject()), true);
                Common.LogImpl("",
                        "Manager_DataAvailable: " + Common.LastException(processBA).getMessage(), 0);
                return "";
            }
        }
        // Only the last key of the characteristics map is kept; while main is reading services it
        // becomes both the notify and the write characteristic.
        BA.IterableList _keys = _characteristics.Keys();
        int _size = _keys.getSize();
        String _lastkey = "";
        for (int i = 0; i < _size; i++) {
            _lastkey = BA.ObjectToString(_keys.Get(i));
        }
        if (mostCurrent._main._readingservices) {
            if (_lastkey == null) {
                _lastkey = "";
            }
            _notifychar = _lastkey.trim();
            _writechar = _lastkey.trim();
        }
        return "";
    }

    public static String _manager_devicefound(String _name, String _mac, Map _advertisingdata, double _rssi)
            throws Exception {
        main._nameandmac _device = new main._nameandmac();
        // A null name becomes "", and _lastfoundname then keeps the name of an earlier device.
        if (_name != null) {
            _lastfoundname = _name.trim();
        } else {
            _name = "";
        }
        _device.Initialize();
        _device.Name = _name.trim();
        _device.Mac = _mac;
        int _last = _founddevices.getSize() - 1;
        for (int i = 0; i <= _last; i++) {
            main._nameandmac _known = (main._nameandmac) _founddevices.Get(i);
            // Duplicates need both the same MAC and the same name, so a MAC seen under a new name
            // is added again.
            if (_device.Mac.equals(_known.Mac) && _device.Name.equals(_known.Name)) {
                return "";
            }
        }
        _founddevices.Add(_device);
        String _count = BA.NumberToString(_founddevices.getSize());
        // Toasts for the first nine devices and then for every fourth, for example at counts 1 to
        // 9, 12, 16 and 20, provided some named device has been seen.
        if (_lastfoundname.length() > 0
                && (_founddevices.getSize() < 10 || _founddevices.getSize() % 4 == 0)) {
            Common.ToastMessageShow(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._main._translations.Get("BLE_devices_found__"))
                    + _count + ") - " + _name + " (" + _mac + ")"), false);
        }
        return "";
    }

    public static String _manager_disconnected() throws Exception {
        Common.LogImpl("", BA.ObjectToString(mostCurrent._main._translations.Get("Disconnected")), 0);
        _ble_connected = false;
        Common.CallSubNew2(processBA, mostCurrent._main.getObject(), "BLEStateChanged", _ble_connected);
        return "";
    }

    public static String _manager_statechanged(int _state) throws Exception {
        // Maps the state to index 0, 1 or 2; any other value gives -1, which leaves _statetext as
        // it was but still stores the state and notifies main.
        int _index = BA.switchObjectToInt(_state, BleManager2.STATE_POWERED_OFF, BleManager2.STATE_POWERED_ON,
                BleManager2.STATE_UNSUPPORTED);
        if (_index != 0) {
            if (_index != 1) {
                if (_index == 2) {
                    _statetext = "UNSUPPORTED";
                }
            } else {
                _statetext = BA.ObjectToString(mostCurrent._main._translations.Get("POWERED_ON"));
            }
        } else {
            _statetext = BA.ObjectToString(mostCurrent._main._translations.Get("POWERED_OFF"));
            // Power-off also clears the connected flag before main is notified.
            _ble_connected = false;
        }
        _manager_state = _state;
        Common.CallSubNew2(processBA, mostCurrent._main.getObject(), "BLEStateChanged", _ble_connected);
        return "";
    }

    // Inserts the time stamp at the start of the chunk and after every line break in it
    public static String _addtimestamps(String _line, String _text, String _stamp, boolean _addstamp)
            throws Exception {
        if (_addstamp) {
            _line = _line + _stamp;
        }
        // An empty stamp falls back to ">" so the replacement rules still keep a marker.
        if (_stamp.length() == 0) {
            _stamp = ">";
        }
        String _result;
        // The line-end check sees the line after any stamp was appended above.
        if (_text.startsWith(">") && Common.Not(_addstamp) && _line.endsWith("\n")) {
            _result = _line + _stamp + _text.substring(1);
        } else if (_text.startsWith("> ") && Common.Not(_addstamp)) {
            _result = _line + _stamp + _text.substring(1);
        } else if (_text.contains("\n>")) {
            _result = _line + _text.replace("\n>", "\n" + _stamp);
        } else if (_text.contains("\n ")) {
            _result = _line + _text.replace("\n ", "\n" + _stamp + " ");
        } else if (_text.contains(BA.ObjectToString(Common.Chr(13)) + ">")) {
            _result = _line + _text.replace(BA.ObjectToString(Common.Chr(13)) + ">", "\n" + _stamp);
        } else if (_text.contains(BA.ObjectToString(Common.Chr(13)) + " ")) {
            _result = _line + _text.replace(BA.ObjectToString(Common.Chr(13)) + " ", "\n" + _stamp + " ");
        } else if (_text.contains("> ")) {
            // Looks back up to 13 characters before the first "> " in line plus text. If the
            // matcher finds a match there, the text is kept as is; otherwise every "> " in the
            // text is replaced by stamp and space.
            String _joined = _line + _text;
            int _pos = _joined.indexOf("> ");
            String _before = _joined.substring((int) Common.Max(0, _pos - 13), _pos);
            Regex.MatcherWrapper _matcher = Regex.Matcher("", _before);
            _result = _matcher.Find() ? _line + _text : _line + _text.replace("> ", _stamp + " ");
        } else {
            _result = _line + _text;
        }
        return _result;
    }

    /**
     * Resets all shared state and creates fresh wrapper objects; _statetext starts with a value
     * from main.decodeString.
     */
    public static String _process_globals() throws Exception {
        _astream = new AsyncStreams();
        _pendingline = "";
        _wasnewline = false;
        _responsetag = "";
        _requesttag = "";
        _deviceaddress = "";
        _lastresponse = "";
        _prefix = "";
        _messagebuffer = "";
        _manager = new BleManager2();
        _statetext = main.decodeString(new byte[]{}, 810008);
        _manager_state = 0;
        _ble_connected = false;
        _lastfoundname = "";
        _lastserviceid = "";
        _notifyserviceuuid = "";
        _notifychar = "";
        _writechar = "";
        _connectedservices = new List();
        _permissions = new RuntimePermissions();
        _founddevices = new List();
        _selecteddevice = new main._nameandmac();
        _usbserial = new felUsbSerial();
        _usbmanager = new UsbManagerWrapper();
        _usbstate = 0;
        _holdbuffer = "";
        return "";
    }

    /**
     * Returns a "no service" text for an uninitialized location and a "no info" text when latitude
     * and longitude are both exactly 0. Latitude and longitude get five decimals, for example 51.5
     * becomes 51.50000, while altitude and speed get two.
     */
    public static String _gpsstring(LocationWrapper _location) throws Exception {
        String _result;
        if (_location.IsInitialized()) {
            if (Common.Not(_location.getLatitude() == 0.0 && _location.getLongitude() == 0.0)) {
                _result = BA.ObjectToString(mostCurrent._main._translations.Get("GPS_Lat2"))
                        + Common.NumberFormat(_location.getLatitude(), 1, 5)
                        + BA.ObjectToString(mostCurrent._main._translations.Get(""));
                _result = _result + "Lon=" + Common.NumberFormat(_location.getLongitude(), 1, 5)
                        + BA.ObjectToString(mostCurrent._main._translations.Get(""));
                _result = _result + "" + Common.NumberFormat(_location.getAltitude(), 1, 2) + "";
                _result = _result + "Speed=" + Common.NumberFormat(_location.getSpeed(), 1, 2) + "";
            } else {
                _result = BA.ObjectToString(mostCurrent._main._translations.Get("No_GPS_info"));
            }
        } else {
            _result = BA.ObjectToString(mostCurrent._main._translations.Get("No_GPS_service"));
        }
        return _result;
    }

    public static String _readdata() throws Exception {
        // In service-reading mode, a read is requested for every connected service, the last
        // service becomes the notify service, and the mode is cleared. Later calls read only the
        // notify characteristic through ReadData2.
        if (mostCurrent._main._readingservices) {
            BA.IterableList _services = _connectedservices;
            int _size = _services.getSize();
            for (int i = 0; i < _size; i++) {
                _lastserviceid = BA.ObjectToString(_services.Get(i));
                _manager.ReadData(_lastserviceid);
            }
            _notifyserviceuuid = _lastserviceid.trim();
            mostCurrent._main._readingservices = false;
        } else {
            _manager.ReadData2(_notifyserviceuuid, _notifychar);
        }
        return "";
    }

    public static void _sendmessage(byte[] _msg) throws Exception {
        // Starts the write state machine, which returns once it is waiting for the write-complete
        // event.
        new ResumableSub_SendMessage(null, _msg).resume(processBA, null);
    }

    public static String _service_clean() throws Exception {
        // Sends any buffered text to logger2 even if it is paused, then empties the buffer.
        if (_messagebuffer != null && _messagebuffer.length() > 0) {
            Common.CallSubNew2(processBA, mostCurrent._logger2.getObject(), "BTMessage", _messagebuffer);
        }
        _messagebuffer = "";
        return "";
    }

    public static String _service_create() throws Exception {
        // Sets _burninprogress to true; _closebtservice sets it back to false.
        _selecteddevice.Initialize();
        mostCurrent._main._burninprogress = true;
        if (mostCurrent._main._connectionmode.equalsIgnoreCase("")) {
            _manager.Initialize(processBA, "Manager");
            _notifyserviceuuid = _normalizeuuid(BA.ObjectToString(mostCurrent._main._translations.Get("")));
            _notifychar = _normalizeuuid(BA.ObjectToString(mostCurrent._main._translations.Get("")));
            _writechar = _normalizeuuid(BA.ObjectToString(mostCurrent._main._translations.Get("")));
        } else {
            // In stream modes, an open stream is closed first so it can be reopened on main's
            // current socket or USB objects.
            if (_astream.IsInitialized()) {
                _astream.Close();
            }
            if (!_astream.IsInitialized()) {
                if (mostCurrent._main._connectionmode.equalsIgnoreCase("USB")) {
                    // Baud index 1 uses main's serial streams directly; index 2 only initializes
                    // the USB manager, and _usb2open opens the device later.
                    if (mostCurrent._main._baudindex == 1) {
                        _astream.Initialize(processBA, mostCurrent._main._usbserial.GetInputStream(),
                                mostCurrent._main._usbserial.GetOutputStream(), "AStream");
                    }
                    if (mostCurrent._main._baudindex == 2) {
                        _usbmanager.Initialize();
                    }
                }
                if (mostCurrent._main._connectionmode.equalsIgnoreCase("")) {
                    _astream.Initialize(processBA, mostCurrent._main._btsocket.getInputStream(),
                            mostCurrent._main._btsocket.getOutputStream(), "AStream");
                }
                if (mostCurrent._main._connectionmode.equalsIgnoreCase("Internet")) {
                    _astream.Initialize(processBA, mostCurrent._main._clientsocket.getInputStream(),
                            mostCurrent._main._clientsocket.getOutputStream(), "Astream");
                }
            }
        }
        // The first chunk after creation is treated as the start of a line.
        _wasnewline = true;
        return "";
    }

    public static String _service_destroy() throws Exception {
        if (mostCurrent._main._connectionmode.equalsIgnoreCase("")) {
            _manager.Disconnect();
            _manager_disconnected();
        } else {
            _astream.Close();
        }
        // Closes the manager, stream and USB serial in any mode after the mode-specific close
        // above.
        _closebtservice();
        return "";
    }

    public static String _service_start(IntentWrapper _startingintent) throws Exception {
        // Old buffered text is dropped on each start.
        _messagebuffer = "";
        _prefix = mostCurrent._main._prefix;
        return "";
    }

    public static String _startscan() throws Exception {
        // Scanning needs the adapter powered on and coarse location permission; otherwise a toast
        // explains why and no scan starts.
        if (_manager.getState() != BleManager2.STATE_POWERED_ON) {
            Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._main._translations.Get("Not_powered_on_")), true);
        } else if (!_permissions.Check("android.permission.ACCESS_COARSE_LOCATION")) {
            Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._main._translations.Get("No_location_permission_")),
                    true);
        } else {
            // The found list is reset so that duplicate filtering and the toast counts start from
            // zero for each scan.
            _founddevices.Initialize();
            if (_founddevices.IsInitialized()) {
                _founddevices.Clear();
            }
            _manager.Scan2((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null), false);
        }
        return "";
    }

    public static String _stopscan() throws Exception {
        _manager.StopScan();
        return "";
    }

    public static String _stopscanble(main._nameandmac _device) throws Exception {
        _manager.StopScan();
        // Scanning is stopped before connecting to the chosen device.
        _connectble(_device);
        return "";
    }

    public static String _usb2_dataavailable(byte[] _data) throws Exception {
        // USB serial data, raised under the "usb2" event prefix set in _usb2open, takes the same
        // path as stream data.
        Common.CallSubNew2(processBA, getObject(), "AStream_NewData", _data);
        return "";
    }

    public static String _usb2open() throws Exception {
        // Devices are examined from the last one backwards, but each pass sets the status to 1 or
        // 2, so the loop ends after the first device it looks at.
        int _devicecount = _usbmanager.GetDevices().length;
        // 0 = not connected, 1 = permission requested, 2 = connected
        int _status = 0;
        if (_devicecount <= 0) {
            Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._main._translations.Get("No_connected_usb_devices_")),
                    true);
        } else {
            _status = 0;
            while (_devicecount - 1 >= 0 && _status == 0) {
                UsbManagerWrapper.UsbDeviceWrapper _device = _usbmanager.GetDevices()[_devicecount - 1];
                _devicecount = _devicecount - 1;
                // Without permission, a request is made and the status becomes 1; the user must
                // call this again after granting it.
                if (!_usbmanager.HasPermission(_device.getObject())) {
                    Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._main._translations.Get("Please_allow_USB_connection_and_try_again_")),
                            true);
                    _usbmanager.RequestPermission(_device.getObject());
                    _status = 1;
                    continue;
                }
                // Opens the device with 8 data bits and main's baud rate; StartReading delivers
                // data to usb2_DataAvailable.
                _usbserial.Initialize("usb2", _device.getObject(), -1);
                _usbserial.setBaudRate(mostCurrent._main._baudrate);
                _usbserial.setDataBits(8);
                _usbserial.StartReading(processBA);
                _usbstate = 2;
                mostCurrent._main._usbdevicename = _device.getDeviceName() + "|" + BA.NumberToString(_device.getDeviceClass());
                String _message = BA.ObjectToString(mostCurrent._main._translations.Get("USB_connected_to_"));
                Common.ToastMessageShow(BA.ObjectToCharSequence(_message + mostCurrent._main._usbdevicename), true);
                _status = 2;
            }
        }
        if (_status == 0) {
            Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._main._translations.Get("USB_connection_failed__Check_device_type_")),
                    true);
        }
        if (_usbstate == 2) {
            Common.CallSubNew(processBA, mostCurrent._main.getObject(), "");
        }
        return "";
    }

    public static String _usb2sendmessage(byte[] _msg) throws Exception {
        try {
            // Write failures are logged through _sendfailed instead of being rethrown.
            _usbserial.Write(_msg);
            return "";
        } catch (Exception e) {
            processBA.setLastException(e);
            _sendfailed();
            return "";
        }
    }

    public static String _normalizeuuid(String _uuid) throws Exception {
        // Lower-cases the id and prefixes "0000" to it.
        return "0000" + _uuid.toLowerCase() + "";
    }

    public static boolean _application_error(B4AException _error, String _stacktrace) throws Exception {
        return true;
    }

    /**
     * Has no body; the manager_writecomplete event it stands for resumes a waiting SendMessage
     * with the characteristic and status.
     */
    public static void _manager_writecomplete(String _characteristic, int _status) throws Exception {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * State machine for one BLE write: state 0 goes to 1, then 3, which calls WriteData with
     * catchState 5. State 6 waits for manager_writecomplete and returns with state 16. Resuming at
     * 16 stores the event's arguments and moves to 7, where a nonzero status runs _sendfailed. A
     * disconnected link ends through 12 and 15; state -1 stops.
     */
    public static class ResumableSub_SendMessage extends BA.ResumableSub {
        String _characteristic = "";
        int _status = 0;
        btservice parent;
        byte[] _msg;

        public ResumableSub_SendMessage(btservice parent, byte[] _msg) {
            this.parent = parent;
            this._msg = _msg;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        int state = this.state;
                        if (state == -1) {
                            return;
                        }
                        if (state != 0) {
                            if (state != 1) {
                                if (state != 3) {
                                    if (state != 12) {
                                        if (state != 5) {
                                            if (state != 6) {
                                                if (state != 7) {
                                                    if (state != 9) {
                                                        if (state != 10) {
                                                            if (state != 15) {
                                                                if (state != 16) {
                                                                    continue;
                                                                }
                                                                this.state = 7;
                                                                // The event arguments arrive as the characteristic
                                                                // name and an Integer status.
                                                                _characteristic = (String) result[0];
                                                                _status = (Integer) result[1];
                                                                continue;
                                                            }
                                                            this.state = -1;
                                                            continue;
                                                        }
                                                        this.state = 15;
                                                        if (!btservice._ble_connected) {
                                                            this.state = 12;
                                                        }
                                                        continue;
                                                    }
                                                    this.state = 10;
                                                    btservice._sendfailed();
                                                    continue;
                                                }
                                                this.state = 10;
                                                // Status 0 means the write succeeded; any other
                                                // value is reported through _sendfailed.
                                                if (_status != 0) {
                                                    this.state = 9;
                                                }
                                                continue;
                                            }
                                            this.state = 7;
                                            catchState = 0;
                                            // Clears catchState before suspending, so exceptions
                                            // after this point are rethrown and not routed to
                                            // state 5.
                                            Common.WaitFor("manager_writecomplete", btservice.processBA, this, null);
                                            this.state = 16;
                                            return;
                                        }
                                        this.state = 6;
                                        catchState = 0;
                                        // Reached when WriteData threw; the failure is logged and
                                        // the sub returns without waiting for the event.
                                        btservice._sendfailed();
                                        return;
                                    }
                                    this.state = 15;
                                    return;
                                }
                                this.state = 6;
                                catchState = 5;
                                // The write goes to the notify service using the write
                                // characteristic.
                                btservice._manager.WriteData(btservice._notifyserviceuuid,
                                        btservice._writechar, _msg);
                                continue;
                            }
                            this.state = 6;
                            catchState = 5;
                            this.state = 3;
                            continue;
                        }
                        this.state = 1;
                    }
                } catch (Exception e) {
                    // With catchState 0 the exception propagates; otherwise it is recorded and
                    // execution jumps to the catch state.
                    if (catchState == 0) {
                        throw e;
                    }
                    this.state = catchState;
                    btservice.processBA.setLastException(e);
                }
            }
        }
    }

    public static class btservice_BR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (btservice) OnReceive **");
            // Forwards the received broadcast inside the service's start intent under
            // "b4a_internal_intent", so Service_Start can receive it.
            Intent in = new Intent(context, btservice.class);
            if (intent != null) {
                in.putExtra("b4a_internal_intent", intent);
            }
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
        }
    }
}
