/*
 * Runs an Android service that owns the app's GPS listener and screens each location fix before
 * asking the logger2 module to take a GPS reading. On first creation it builds the shared process
 * BA, calls main's initializeProcessGlobals by reflection and loads the event subs. It then raises
 * service_create, which initializes the GPS object and location. Start requests go through
 * StarterHelper, which either runs handleStart at once or defers create and start until a layout
 * wait ends. _startgps and _stopgps switch the listener on and off. The GPS object feeds
 * _gps_locationchanged and _gps_gpsstatus, which read and write timing and mode fields of main and
 * logger2 through mostCurrent.
 */
package SES.logger;

import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class gpsservice extends android.app.Service {
	/**
	 * Forwards any broadcast to the service by starting it through StarterHelper, with the
	 * received intent carried as the b4a_internal_intent extra.
	 */
	public static class gpsservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (gpsservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, gpsservice.class);
			// A null intent adds no extra, so the service starts with a bare intent.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static handlers reach main and logger2 through
     * it, so they need a live instance.
     */
    static gpsservice mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return gpsservice.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Process-level setup runs once per process; a later recreation keeps the existing
        // processBA and only builds a new ServiceHelper.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "SES.logger", "SES.logger.gpsservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Any failure here becomes a RuntimeException and aborts creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills htSubs, which handleStart searches for service_start.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "SES.logger.gpsservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
        // When StarterHelper refuses the start here, service_create is raised later by the
        // deferred runnable in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (gpsservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
        // When this returns false, the queued runnable raises service_create and then handleStart,
        // in that order, and only then removes the layout wait.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (gpsservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: after Android kills the process the service is not recreated unless
		// new start requests are pending.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * With no service_start sub nothing is raised; a sub with parameters gets the intent wrapped
     * by handleStartIntent.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (gpsservice) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (gpsservice) Destroy **");
		// Raised before service and mostCurrent are cleared, so the destroy handler still sees
		// them.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.gps.GPS _gps = null;
/**
 * Guards _startgps and _stopgps so GPS.Start and GPS.Stop are not called twice in a row.
 */
public static boolean _isgpsrunning = false;
public static anywheresoftware.b4a.gps.LocationWrapper _location = null;
public static anywheresoftware.b4a.objects.collections.List _gpsstatus = null;
/**
 * Set while a fix is handled; every return after it is set clears it again.
 */
public static boolean _isprocessing = false;
public static int _counter = 0;
public static long _lasttime = 0L;
public b4a.example.dateutils _dateutils = null;
public SES.logger.main _main = null;
public SES.logger.logger2 _logger2 = null;
public SES.logger.graph _graph = null;
public SES.logger.btservice _btservice = null;
public SES.logger.starter _starter = null;
public SES.logger.sensorservice _sensorservice = null;
public SES.logger.httputils2service _httputils2service = null;
public SES.logger.xuiviewsutils _xuiviewsutils = null;
public static String _service_create() throws Exception{
// The "GPS" event prefix routes the listener's events to the gps_ subs below.
_gps.Initialize("GPS");
_location.Initialize();
return "";
}
public static String  _gps_gpsstatus(anywheresoftware.b4a.objects.collections.List _reportedgpsstatus) throws Exception{
_gpsstatus = _reportedgpsstatus;
return "";
}
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _reportedlocation) throws Exception{
anywheresoftware.b4a.objects.PhoneSensors2 _ps = null;
SES.logger.main._sensordata _sd = null;
long _nt = 0L;
String _txtauto = "";
// The fix is stored even when the checks below drop it.
_location = _reportedlocation;
 //fixes arriving while one is still handled are dropped; after more than 5 of them the flag is reset
if (_isprocessing) { 
// Example: while a fix is stuck in processing, the 6th dropped fix raises _counter to 6, resets it
// to 0 and clears the flag, so the 7th fix is handled.
_counter = (int) (_counter+1);
if (_counter>5) { 
_counter = (int) (0);
_isprocessing = anywheresoftware.b4a.keywords.Common.False;};
if (true) return "";
 };
// Both the sensor flag and the magnetometer flag must be on.
if ((mostCurrent._main._issensoractive==anywheresoftware.b4a.keywords.Common.False || mostCurrent._main._ismagnetometeron==anywheresoftware.b4a.keywords.Common.False)) { 
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
if (true) return "";
 };
_isprocessing = anywheresoftware.b4a.keywords.Common.True;
// Formatting the current time and parsing it back keeps only the precision of the time format in
// _nt.
_nt = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
if (mostCurrent._logger2._gpsintervalseconds>0) { 
// Throttle: with gpsintervalseconds 10, a fix less than 10*1000/50 = 200 ms after lastgpstime is
// dropped.
if ((_nt-mostCurrent._logger2._lastgpstime)<mostCurrent._logger2._gpsintervalseconds*1000.0/50.0) { 
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
if (true) return "";
 };
 };
_ps = new anywheresoftware.b4a.objects.PhoneSensors2();
_sd = new SES.logger.main._sensordata();
 //entry 4 of the config map: sensor object as key, its settings as value
_ps = (anywheresoftware.b4a.objects.PhoneSensors2)(mostCurrent._main._configmap.GetKeyAt((int) (4)));
_sd = (SES.logger.main._sensordata)(mostCurrent._main._configmap.GetValueAt((int) (4)));
// In mode 1 the sensor entry must be enabled and the full interval must have passed. Example: with
// interval 5 and starttimei 1000, a fix at 6000 is dropped (5000 <= 5000) and one at 6001 passes.
if (mostCurrent._logger2._measuremode==1) { 
if (_sd.use==anywheresoftware.b4a.keywords.Common.False) { 
_isprocessing = anywheresoftware.b4a.keywords.Common.False;return "";};
if (mostCurrent._logger2._gpsintervalseconds>0) { 
if ((_nt-_sd.starttimei)<=mostCurrent._logger2._gpsintervalseconds*1000.0) { 
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
if (true) return "";
 };
 };
 };
// State 4 passes regardless; otherwise the entry must be enabled and pagecode must be 90.
if ((_sd.use==anywheresoftware.b4a.keywords.Common.False || mostCurrent._logger2._pagecode!=90) && mostCurrent._logger2._state!=4) { 
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
if (true) return "";
 };
// This branch ends the fix without updating starttimei or lastgpstime. With checkintervalseconds
// 0, every mode-1 fix that reaches here ends here.
if ((mostCurrent._logger2._measuremode==1) && (mostCurrent._logger2._checkintervalseconds==0 || (_nt-mostCurrent._logger2._lastchecktime>mostCurrent._logger2._checkintervalseconds*1000.0))) { 
if (mostCurrent._main._ismagnetometeron) { 
// checkGPS runs immediately, while the text updates below are queued with CallSubDelayed2 and run
// later in logger2.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._logger2.getObject()),"checkGPS",(Object)(2));};
_txtauto = "";
if (mostCurrent._logger2._measuremode==1) { 
// Uses the Auto_Measure label, clears automeasure and queues updatetxtlog with 3.
_txtauto = BA.ObjectToString(mostCurrent._main._translations.Get((Object)("Auto_Measure")));
mostCurrent._logger2._automeasure = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._logger2.getObject()),"updatetxtlog",(Object)(3));
 }else {
_txtauto = BA.ObjectToString(mostCurrent._main._translations.Get((Object)("Measure")));
 };
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._logger2.getObject()),"updatebtnautotext",(Object)(_txtauto));
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
if (true) return "";
 };
// These timestamps drive the two interval checks above: starttimei the mode-1 gap, lastgpstime the
// throttle.
_sd.starttimei = _nt;
mostCurrent._logger2._lastgpstime = _nt;
// Errors from checkGPS are logged as "GPS error:" and do not escape, and the flag is still cleared
// afterwards.
try { 
mostCurrent._main._isaccelerometeron = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._logger2.getObject()),"checkGPS",(Object)(1));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("622609985","GPS error: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
 };
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String _process_globals() throws Exception{
// Creates fresh GPS, location and status objects; _service_create initializes the first two and
// _startgps the status list.
_gps = new anywheresoftware.b4a.gps.GPS();
_isgpsrunning = anywheresoftware.b4a.keywords.Common.False;
_location = new anywheresoftware.b4a.gps.LocationWrapper();
_gpsstatus = new anywheresoftware.b4a.objects.collections.List();
_isprocessing = anywheresoftware.b4a.keywords.Common.False;
_counter = (int) (0);
_lasttime = (long) (0);
return "";
}
public static String  _startgps() throws Exception{
if (_isgpsrunning==anywheresoftware.b4a.keywords.Common.False) { 
// Zero minimum time and distance ask for updates as often as the provider delivers them.
_gps.Start(processBA,(long) (0),(float) (0));
_isgpsrunning = anywheresoftware.b4a.keywords.Common.True;
// Each start replaces the status list with an empty one.
_gpsstatus.Initialize();
 };
return "";
}
public static String  _stopgps() throws Exception{
if (_isgpsrunning) { 
_gps.Stop();
_isgpsrunning = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
/**
 * Returns translated text. An uninitialized wrapper gives No_GPS_service, and latitude and
 * longitude both exactly 0 give No_GPS_info. Otherwise it lists latitude and longitude with 5
 * decimals and altitude and speed with 2, for example 52.1234567 shown as 52.12346.
 */
public static String  _getlocationtext(anywheresoftware.b4a.gps.LocationWrapper _locw) throws Exception{
String _s = "";
_s = "";
if (_locw.IsInitialized()) { 
if (_locw.getLatitude()==0 && _locw.getLongitude()==0) { 
_s = _s+BA.ObjectToString(mostCurrent._main._translations.Get((Object)("No_GPS_info")));
 }else {
_s = _s+BA.ObjectToString(mostCurrent._main._translations.Get((Object)("GPS_Lat2")));
_s = _s+anywheresoftware.b4a.keywords.Common.NumberFormat(_locw.getLatitude(),(int) (1),(int) (5))+BA.ObjectToString(mostCurrent._main._translations.Get((Object)("deg_")));
_s = _s+"Lon="+anywheresoftware.b4a.keywords.Common.NumberFormat(_locw.getLongitude(),(int) (1),(int) (5))+BA.ObjectToString(mostCurrent._main._translations.Get((Object)("deg_")));
_s = _s+"Alt="+anywheresoftware.b4a.keywords.Common.NumberFormat(_locw.getAltitude(),(int) (1),(int) (2))+"m ";
_s = _s+"Speed="+anywheresoftware.b4a.keywords.Common.NumberFormat(_locw.getSpeed(),(int) (1),(int) (2))+"m/s";
 };
 }else {
_s = _s+BA.ObjectToString(mostCurrent._main._translations.Get((Object)("No_GPS_service")));
 };
return _s;
}
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _service_destroy() throws Exception{
return "";
}
/**
 * Because this sub declares a parameter, handleStart takes the branch that wraps the start intent.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
}
