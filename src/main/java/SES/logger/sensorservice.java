/*
 * Runs an Android service that registers the phone's sensors in the main module's shared
 * configuration map, starts and stops listening on them, and turns accepted readings into text
 * lines for the logger module. On creation, service_create fills the map through _addsensor in a
 * fixed order, and the logger's _state index relies on that order. _check and _start begin
 * listening on entries marked in use. _stop ends listening for every entry except GPS type 101,
 * which is handed to the logger's checkGPS. _sensor_sensorchanged filters readings through a busy
 * flag and logger-driven throttles, formats them by sensor type, and batches them in
 * _combinedmessage before passing them to combineSSMessage.
 */
package SES.logger;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PhoneSensors2;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Lifecycle callbacks forward to the process-wide BA dispatcher, which raises the static
 * underscore methods by event name, such as service_create, service_start and service_destroy.
 */
public class sensorservice extends android.app.Service {
	/**
	 * Starts this service from a broadcast and puts the received intent in the b4a_internal_intent
	 * extra so the start handler can read it.
	 */
	public static class sensorservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (sensorservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, sensorservice.class);
			// A null broadcast intent still starts the service; it just carries no extra.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static methods reach the main and logger
     * modules through it, so they rely on a live instance.
     */
    static sensorservice mostCurrent;
	/**
	 * Created once per process; later onCreate calls reuse it and skip the global setup block.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return sensorservice.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds the BA, invokes the main module's
        // initializeProcessGlobals by reflection and loads the method table; any reflection
        // failure aborts creation with a RuntimeException.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "SES.logger", "SES.logger.sensorservice");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            // Registers this class's methods by name, so raiseEvent and handleStart can find
            // handlers such as service_start in htSubs.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "SES.logger.sensorservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter check allows it, service_create runs here; otherwise onStartCommand
        // raises it later, just before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (sensorservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Legacy start requests take the same path, with flags and start id passed as zero.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If StarterHelper cannot run the start now, the queued runnable raises service_create and
    	// then handleStart, in that order, so the sensor map exists before service_start runs.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }
        })) {
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (sensorservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: after the system kills the service, it is not recreated unless a new
		// start request arrives.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (sensorservice) Start **");
        // If no service_start handler is registered, nothing is raised; a handler with parameters,
        // like _service_start here, receives the intent wrapped by StarterHelper.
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
        BA.LogInfo("** Service (sensorservice) Destroy **");
        // service_destroy calls _stop, which reads mostCurrent, so it must run before the
        // references are cleared below.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}
@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Set while one reading is processed. Readings that arrive meanwhile are dropped and counted in
 * _busycount, and once that count goes past five the flag is forced clear.
 */
public static boolean _sensorbusy = false;
public static int _busycount = 0;
/**
 * Time in ms, from the same clock as _dt in _sensor_sensorchanged, when the batched lines were
 * last passed to the logger.
 */
public static long _lastcombinetime = 0L;
/**
 * Text lines collected since the last call to combineSSMessage.
 */
public static String _combinedmessage = "";
/**
 * Reset to 0 by service_start; _start copies it to _starteventcount and only registers listeners
 * while it is 0.
 */
public static int _eventcount = 0;
public static int _starteventcount = 0;
/**
 * Created in _process_globals and given a 2000 ms interval in service_create; _start enables it
 * and _stop disables it.
 */
public static anywheresoftware.b4a.objects.Timer _evttimer = null;
public b4a.example.dateutils _dateutils = null;
public SES.logger.main _main = null;
public SES.logger.logger2 _logger2 = null;
public SES.logger.graph _graph = null;
public SES.logger.btservice _btservice = null;
public SES.logger.gpsservice _gpsservice = null;
public SES.logger.starter _starter = null;
public SES.logger.httputils2service _httputils2service = null;
public SES.logger.xuiviewsutils _xuiviewsutils = null;
/**
 * Builds a sensordata record, opens a PhoneSensors2 for the type and stores the pair in configmap
 * with the sensor object as key. The shown maximum is the device maximum times factor, with at
 * most two decimals; for example, 19.6 times 0.10194 gives 1.998024, which shows as "2".
 */
public static String  _addsensor(int _stype,String _sname,boolean _threevalues,double _sfactor,String _sunit) throws Exception{
main._sensordata _sd = null;
PhoneSensors2 _pss = null;
_sd = new main._sensordata();
_sd.Initialize();
_sd.sensortype = _stype;
_sd.Name = _sname;
_sd.ThreeValues = _threevalues;
_sd.factor = _sfactor;
_sd.unit = _sunit;
_sd.use = true;
_sd.starttimei = (long) (0);
_pss = new PhoneSensors2();
_pss.Initialize2(_stype,(int) (3));
_sd.maxvalue = anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_pss.getMaxValue()*_sd.factor),(int) (0),(int) (2));
// 101 is the GPS entry, which gets a fixed maximum
if (_pss.getMaxValue()==-1 && _stype==101) { 
_sd.maxvalue = BA.NumberToString(180);};
// real sensors reporting -1 are not available
if (_pss.getMaxValue()==-1 && _stype<100) { 
// The entry stays in the map but is marked unused, so _start skips it and _check stops it.
_sd.use = false;};
// Keying by the sensor object lets _sensor_sensorchanged find this record from the event sender.
mostCurrent._main._configmap.Put((Object)(_pss),(Object)(_sd));
anywheresoftware.b4a.keywords.Common.LogImpl("627590674","max value for "+BA.NumberToString(_sd.sensortype)+"."+_sd.Name+" = "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_pss.getMaxValue()*_sd.factor),(int) (0),(int) (2))+_sd.unit,0);
return "";
}
/**
 * Brings listening in line with each entry's use flag: it starts used sensors and stops unused
 * ones. For the GPS entry it calls the logger's checkGPS instead, with 1 when in use and 2 when
 * not.
 */
public static String  _check() throws Exception{
PhoneSensors2 _pss = null;
main._sensordata _sd = null;
int _i = 0;
{
final int step213 = 1;
final int limit213 = (int) (mostCurrent._main._configmap.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit213 ;_i = _i + step213 ) {
_pss = new PhoneSensors2();
_sd = new main._sensordata();
_pss = (PhoneSensors2)(mostCurrent._main._configmap.GetKeyAt(_i));
_sd = (main._sensordata)(mostCurrent._main._configmap.GetValueAt(_i));
if (_sd.use) { 
// 101 is GPS, handled by the logger
if (_sd.sensortype!=101) { 
// A failed start is only logged; the entry keeps its use flag.
if (_pss.StartListening(processBA,"Sensor")==false) { 
anywheresoftware.b4a.keywords.Common.LogImpl("627328521",_sd.Name+" is not supported.",0);
 };
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._logger2.getObject()),"checkGPS",(Object)(1));
 };
 }else {
if (_sd.sensortype!=101) { 
_pss.StopListening(processBA);
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._logger2.getObject()),"checkGPS",(Object)(2));
 };
 };
 }
};
return "";
}
/**
 * Turns the first two field components into an azimuth in degrees and a quadrant bearing. For
 * example, values 10 and -10 give atan2(-10, -10) = -135, which wraps to 225 and falls in the 180
 * to 270 band, giving "S 45.1 W".
 */
public static String  _getcompasstext(float[] _values) throws Exception{
float _baseval = 0f;
float _azimuth = 0f;
String _text = "";
_baseval = 0f;
_azimuth = 0f;
// pi
_baseval = (float) (anywheresoftware.b4a.keywords.Common.ATan(1)*4);
_azimuth = (float) ((float) (anywheresoftware.b4a.keywords.Common.ATan2(-1*_values[(int) (0)],1*_values[(int) (1)]))*180.0/(double)_baseval);
// These two checks keep the azimuth within 0 to 360.
if (_azimuth<0) { 
_azimuth = (float) (_azimuth+360);};
if (_azimuth>360) { 
_azimuth = (float) (_azimuth-360);};
_text = "Compass: "+anywheresoftware.b4a.keywords.Common.NumberFormat(_azimuth,(int) (1),(int) (1))+"(deg) ";
if (_azimuth<=90) { 
_text = _text+"N "+anywheresoftware.b4a.keywords.Common.NumberFormat(_azimuth+0.1,(int) (1),(int) (1))+" E";
 }else 
{ if (_azimuth<=180) { 
_text = _text+"S "+anywheresoftware.b4a.keywords.Common.NumberFormat((float) (180.1-_azimuth),(int) (1),(int) (1))+" E";
 }else {
if (_azimuth<=270) { 
_text = _text+"S "+anywheresoftware.b4a.keywords.Common.NumberFormat((float) (_azimuth-180+0.1),(int) (1),(int) (1))+" W";
 }else {
_text = _text+"N "+anywheresoftware.b4a.keywords.Common.NumberFormat((float) (360-_azimuth+0.1),(int) (1),(int) (1))+" W";
 };
 };};
return _text;
}
/**
 * Resets the shared counters, flags and message buffer, and creates the timer object that
 * service_create initializes.
 */
public static String  _process_globals() throws Exception{
_sensorbusy = false;
_busycount = 0;
_lastcombinetime = 0L;
_combinedmessage = "";
_eventcount = (int) (0);
_starteventcount = _eventcount;
_evttimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
/**
 * Handles events from listeners started with the "Sensor" prefix. A reading goes through a chain
 * of early returns, and each one clears _sensorbusy so later readings are not blocked. A reading
 * that passes all of them sets the throttle times, is formatted by type and is appended to the
 * batch.
 */
public static String  _sensor_sensorchanged(float[] _values,long _timestamp) throws Exception{
main._sensordata _sdi = null;
String _ss = "";
int _i = 0;
long _dt = 0L;
String _ts = "";
PhoneSensors2 _pss = null;
main._sensordata _sd = null;
boolean _activesensor = false;
double _mag = 0;
// Logger state 1 drops every reading before the busy flag is touched.
if (mostCurrent._logger2._loggerstate==1) { 
return "";};
// skip events while a previous one is still handled, at most five in a row
if (_sensorbusy) { 
_busycount = (int) (_busycount+1);
if (_busycount>5) { 
_busycount = (int) (0);
_sensorbusy = false;
 };
return "";
 };
// Both flags are required. _start sets ismagnetometeron and _stop clears it, so readings that
// arrive after a stop are ignored.
_activesensor = mostCurrent._main._issensoractive && mostCurrent._main._ismagnetometeron;
if (anywheresoftware.b4a.keywords.Common.Not(_activesensor)) { 
_sensorbusy = false;
return "";
 };
_sensorbusy = true;
_ts = "";
_dt = 0L;
// The current time is formatted with DateTime.Time and parsed back, so _dt has that format's
// precision and is compared with the logger's stored times.
_dt = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
if (mostCurrent._logger2._gpsintervalseconds>0) { 
// This is the global throttle: a _gpsintervalseconds of 1 lets a reading through only 20 ms after the
// previous reading or GPS fix.
if (_dt-mostCurrent._logger2._lastgpstime<mostCurrent._logger2._gpsintervalseconds*1000/(double)50) { 
_sensorbusy = false;
return "";
 };
 };
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// The sender is the PhoneSensors2 that raised the event, which is the same object used as the
// configmap key.
_pss = (PhoneSensors2)(anywheresoftware.b4a.keywords.Common.Sender(processBA));
_sd = new main._sensordata();
_sd = (main._sensordata)(mostCurrent._main._configmap.Get((Object)(_pss)));
// Only logger mode 1 applies the use flag and the per-sensor interval.
if (1==mostCurrent._logger2._measuremode) { 
if (anywheresoftware.b4a.keywords.Common.Not(_sd.use)) { 
_sensorbusy = false;
return "";
 };
if (mostCurrent._logger2._gpsintervalseconds>0) { 
// In mode 1 each sensor also keeps its own interval. With a _gpsintervalseconds of 2, more than 2000 ms
// must pass since that sensor's last accepted reading.
if (_dt-_sd.starttimei<=mostCurrent._logger2._gpsintervalseconds*1000) { 
_sensorbusy = false;
return "";
 };
 };
 };
// _state is a position in configmap, so it follows the order of the addsensor calls in
// service_create: 0 is Temperature and 8 is Acceleration.
_sdi = (main._sensordata)(mostCurrent._main._configmap.GetValueAt(mostCurrent._logger2._state));
// only the selected sensor passes, unless this one is in use and the page code is 90
if (!_sd.use || mostCurrent._logger2._pagecode!=90) { 
// For example, with _state 8 the Acceleration entry is selected, so a Light reading is dropped
// unless Light is in use and the page code is 90.
if (_sd.sensortype!=_sdi.sensortype) { 
_sensorbusy = false;
return "";
 };
 };
if (1==mostCurrent._logger2._measuremode) {
// In mode 1, a check interval of 0, or more than the interval elapsed since lastchecktime, ends
// the measurement. With 5 seconds, a reading more than 5000 ms after the last check stops the
// sensors, clears automeasure, and queues logger updates that run after this handler returns.
if (mostCurrent._logger2._checkintervalseconds==0 || _dt-mostCurrent._logger2._lastchecktime>mostCurrent._logger2._checkintervalseconds*1000) { 
if (mostCurrent._main._ismagnetometeron) { 
_stop();};
_ss = "";
if (1==mostCurrent._logger2._measuremode) { 
_ss = BA.ObjectToString(mostCurrent._main._translations.Get((Object)("Auto_Measure")));
mostCurrent._logger2._automeasure = false;
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._logger2.getObject()),"updatetxtlog",(Object)(3));
 }else {
_ss = BA.ObjectToString(mostCurrent._main._translations.Get((Object)("Measure")));
 };
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._logger2.getObject()),"updatebtnautotext",(Object)(_ss));
_sensorbusy = false;
return "";
 };
 };
// An accepted reading updates both throttle times checked above: this sensor's own interval and
// the global one.
_sd.starttimei = _dt;
mostCurrent._logger2._lastgpstime = _dt;
try { _ss = "";
_mag = 0;
// Three-axis sensors get a vector magnitude that is scaled by factor when shown; for example,
// components 3, 4 and 0 give 5.
if (_sd.ThreeValues) { 
{
final int step133 = 1;
final int limit133 = (int) (2);
_i = (int) (0) ;
for (;_i <= limit133 ;_i = _i + step133 ) {
_mag = _mag+_values[_i]*_values[_i];
 }
};
_mag = anywheresoftware.b4a.keywords.Common.Sqrt(_mag);
 };
// switchObjectToInt returns the position of the matching type in this list, so case 0 is the
// accelerometer and case 7 is proximity. The GPS type 101 matches none, and _ss stays empty for
// it.
switch (BA.switchObjectToInt(_sd.sensortype,_pss.TYPE_ACCELEROMETER,_pss.TYPE_MAGNETIC_FIELD,_pss.TYPE_ORIENTATION,_pss.TYPE_GYROSCOPE,_pss.TYPE_LIGHT,_pss.TYPE_PRESSURE,_pss.TYPE_TEMPERATURE,_pss.TYPE_PROXIMITY)) {
case 0: {
_ss = "a(x,y,z)/g:"+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (3))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (1)]*_sd.factor),(int) (1),(int) (3))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (2)]*_sd.factor),(int) (1),(int) (3))+" ";
_ss = _ss+anywheresoftware.b4a.keywords.Common.CRLF+_ts+"> a="+anywheresoftware.b4a.keywords.Common.NumberFormat(_mag*_sd.factor,(int) (1),(int) (3))+" g";
 break; }
case 1: {
_ss = _getcompasstext(_values);
_ss = _ss+anywheresoftware.b4a.keywords.Common.CRLF+_ts+">H-field: ("+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (1))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (1)]*_sd.factor),(int) (1),(int) (1))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (2)]*_sd.factor),(int) (1),(int) (1))+")mG =>"+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_mag*_sd.factor),(int) (1),(int) (1)).replace(",","")+"mG";
 break; }
case 2: {
_ss = "Incl. ang.(x y z)/deg: "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (1))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (1)]*_sd.factor),(int) (1),(int) (1))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (2)]*_sd.factor),(int) (1),(int) (1))+" ";
 break; }
case 3: {
_ss = "w(x,y,z)/Deg/s: "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (2))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (1)]*_sd.factor),(int) (1),(int) (2))+" "+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (2)]*_sd.factor),(int) (1),(int) (2))+" ";
_ss = _ss+anywheresoftware.b4a.keywords.Common.CRLF+_ts+"> w="+anywheresoftware.b4a.keywords.Common.NumberFormat(_mag*_sd.factor,(int) (1),(int) (2)).replace(",","")+" Deg/s";
 break; }
case 4: {
_ss = "L="+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (0)).replace(",","")+" lx Light Intensity";
 break; }
case 5: {
_ss = "P="+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (2)).replace(",","")+"hPa T=0.0oC A=0.0m";
 break; }
case 6: {
_ss = "T="+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (1))+"oC H=0.0%";
 break; }
case 7: {
_ss = "Proximity="+anywheresoftware.b4a.keywords.Common.NumberFormat((double) (_values[(int) (0)]*_sd.factor),(int) (1),(int) (0));
 break; }
}
;
mostCurrent._main._hasnewsensordata = true;
// Every accepted reading is appended with its time stamp, even when the line is empty.
_combinedmessage = _combinedmessage+_ts+">"+_ss+anywheresoftware.b4a.keywords.Common.CRLF;
// in logger mode 1 the collected lines are passed on at most every 200 ms
if ((_dt-_lastcombinetime)>200 || 1!=mostCurrent._logger2._measuremode) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._logger2.getObject()),"combineSSMessage",(Object)(_combinedmessage));
_lastcombinetime = _dt;
_combinedmessage = "";
 };
// Outside mode 1, the sensors are stopped after the first accepted reading, so each start yields
// one measurement.
if (mostCurrent._main._ismagnetometeron && 1!=mostCurrent._logger2._measuremode) { 
_stop();
 };
 } 
       catch (Exception e) {
			// Errors are logged with the sensor's name, and the busy flag below is still cleared.
			processBA.setLastException(e);Common.LogImpl("627525237","Sensor "+_sd.Name+" error: "+Common.LastException(processBA).getMessage(),0);
 };
_sensorbusy = false;
return "";
}
/**
 * Passes the raw values and the sender to the logger's sensorchanged through CallSubDelayed3. In
 * mode 1 it first drops readings that come less than _gpsintervalseconds after lastgpstime,
 * converting milliseconds to seconds before comparing.
 */
public static String  _sensor_sensorchangedx(float[] _values,long _timestamp) throws Exception{
PhoneSensors2 _pss = null;
long _dt = 0L;
_pss = new PhoneSensors2();
if (1==mostCurrent._logger2._measuremode) { 
_dt = 0L;
_dt = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
if (mostCurrent._logger2._gpsintervalseconds>0) { 
if ((_dt-mostCurrent._logger2._lastgpstime)/(double)1000<mostCurrent._logger2._gpsintervalseconds) { 
return "";
 };
 };
 };
_pss = (PhoneSensors2)(anywheresoftware.b4a.keywords.Common.Sender(processBA));
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,(Object)(mostCurrent._logger2.getObject()),"sensorchanged",(Object)(_values),(Object)(_pss));
return "";
}
public static String  _service_create() throws Exception{
PhoneSensors2 _pss = null;
_pss = new PhoneSensors2();
// Initializing empties the map, so each creation rebuilds the entries in the order below.
mostCurrent._main._configmap.Initialize();
_addsensor(_pss.TYPE_TEMPERATURE,"Temperature",false,1,"oC");
_addsensor(_pss.TYPE_PRESSURE,"Pressure",false,1,"hPa");
_addsensor(_pss.TYPE_LIGHT,"Light",false,1,"lx");
_addsensor(_pss.TYPE_PROXIMITY,"Proximity",false,1,"");
_addsensor((int) (101),"GPS",false,1,"Deg");
_addsensor(_pss.TYPE_MAGNETIC_FIELD,"Magnetic",true,10,"mG");
// rad/s to deg/s
_addsensor(_pss.TYPE_GYROSCOPE,"Gyroscope",true,57.2958,"Deg/s");
_addsensor(_pss.TYPE_ORIENTATION,"Orientation",true,1,"Deg");
// m/s^2 to g
_addsensor(_pss.TYPE_ACCELEROMETER,"Acceleration",true,0.10194,"g");
// The timer raises EvTmr events but stays disabled until _start enables it.
_evttimer.Initialize(processBA,"EvTmr",(long) (2000));
return "";
}
public static String  _service_destroy() throws Exception{
_stop();
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Every start request resets the count, which lets the next _start register listeners.
_eventcount = (int) (0);
return "";
}
/**
 * Registers listeners on used sensors only when _starteventcount is 0. In every case it then
 * enables the timer and sets ismagnetometeron, which _sensor_sensorchanged requires before it
 * accepts readings.
 */
public static String  _start() throws Exception{
PhoneSensors2 _pss = null;
int _i = 0;
main._sensordata _sd = null;
_starteventcount = _eventcount;
if (_starteventcount==0) { 
{
final int step324 = 1;
final int limit324 = (int) (mostCurrent._main._configmap.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit324 ;_i = _i + step324 ) {
_pss = new PhoneSensors2();
_sd = new main._sensordata();
_pss = (PhoneSensors2)(mostCurrent._main._configmap.GetKeyAt(_i));
_sd = (main._sensordata)(mostCurrent._main._configmap.GetValueAt(_i));
if (_sd.use) { 
// not started yet
if (_eventcount==0) { 
if (_pss.StartListening(processBA,"Sensor")==false) { 
anywheresoftware.b4a.keywords.Common.LogImpl("627262989",_sd.Name+" is not supported.",0);
 };
 };
 };
 }
};
 };
_evttimer.setEnabled(true);
mostCurrent._main._ismagnetometeron = true;
return "";
}
/**
 * Disables the timer, stops every sensor except GPS, clears ismagnetometeron and logs the event
 * counts. If a StopListening call throws, the remaining entries and the flag reset are skipped,
 * and the error is only logged.
 */
public static String  _stop() throws Exception{
PhoneSensors2 _pss = null;
int _i = 0;
main._sensordata _sd = null;
_evttimer.setEnabled(false);
try { {
final int step350 = 1;
final int limit350 = (int) (mostCurrent._main._configmap.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit350 ;_i = _i + step350 ) {
_pss = new PhoneSensors2();
_sd = new main._sensordata();
_pss = (PhoneSensors2)(mostCurrent._main._configmap.GetKeyAt(_i));
_sd = (main._sensordata)(mostCurrent._main._configmap.GetValueAt(_i));
// GPS (101) is not stopped here
if (_sd.sensortype!=101) { 
_pss.StopListening(processBA);
 };
 }
};
mostCurrent._main._ismagnetometeron = false;
anywheresoftware.b4a.keywords.Common.LogImpl("627394064","Event count (Stop): "+BA.NumberToString(_eventcount)+"   Diff: "+BA.NumberToString((_eventcount-_starteventcount)),0);
 } 
       catch (Exception e) {
			processBA.setLastException(e);Common.LogImpl("627394066",Common.LastException(processBA).getMessage(),0);
 };
return "";
}
/**
 * Tick handler for the 2000 ms EvTmr timer; it returns without taking any action.
 */
public static String  _evtmr_tick() throws Exception{
return "";
}
}
