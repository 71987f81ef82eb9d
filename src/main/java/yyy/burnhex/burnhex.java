/*
 * Uploads a program file to a board through the Physicaloid library, which it reaches only by
 * reflection via JavaObject. Initialize loads the com.physicaloid.lib.Boards class and records the
 * caller, the callback event name and whether messages are shown. burnfile then resolves a board
 * by name, opens and closes a Physicaloid instance to report whether it connects, and starts the
 * upload with a callback proxy. Upload callbacks land in pcallback_event, which either forwards
 * them to the caller's sub or shows toasts and a throttled progress dialog itself. It shares
 * _uploadpercent and _uploadtime with burnfile.
 */
package yyy.burnhex;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class burnhex extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the first innerInitialize loads the sub table for this class, and
     * later instances reuse it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates this instance's BA only once, then runs class_globals on every call: by reflection
     * in shell mode, otherwise as an event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "yyy.burnhex.burnhex");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", yyy.burnhex.burnhex.class).invoke(this, new Object[] {null});
		}
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
 
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Static handle on the Boards class; every board lookup goes through it, so it works only
     * after _initialize succeeds.
     */
    public anywheresoftware.b4j.object.JavaObject _enumjo = null;
    public boolean _initializedlogic = false;
    /**
     * Filled by _valuestrings with each board's text field, at the same index as the strings that
     * method returns.
     */
    public String[] _devicenamelist = null;
    /**
     * Together with _uploadtime, holds the percent and the time of the last progress refresh;
     * burnfile resets both before the upload, and pcallback_event reads them to throttle refreshes
     * and estimate the time left.
     */
    public int _uploadpercent = 0;
    public long _uploadtime = 0L;
    /**
     * Empty means callbacks are handled here; otherwise it names the caller's sub that receives
     * "Open" and every upload callback.
     */
    public String _callbackevent = "";
    public boolean _showmessage = false;
    public Object _callerid = null;
    /**
     * Always returns "": failures are logged and toasted instead of thrown, including a board name
     * that matches no value.
     */
    public String  _burnfile(String _device,String _file) throws Exception{
Object _deviceobj = null;
anywheresoftware.b4j.object.JavaObject _physicaloid = null;
anywheresoftware.b4j.object.JavaObject _context = null;
boolean _inited = false;
try {
		// Sets up the Boards lookup again when Initialize could not, keeping the caller, event and messages.
		if (__c.Not(_isinitialized())) { 
_initialize(ba,_callerid,"",_showmessage);};
// Resolves the device name to a Boards value through its static valueOf; an unmatched name throws
// into the catch below.
_deviceobj = _valueof(_device);
_physicaloid = new anywheresoftware.b4j.object.JavaObject();
_context = new anywheresoftware.b4j.object.JavaObject();
_context.InitializeContext(ba);
// The Physicaloid constructor takes an Android context, which is taken from this BA.
_physicaloid.InitializeNewInstance("com.physicaloid.lib.Physicaloid",new Object[]{(Object)(_context.getObject())});
// The open result is reported as a toast and as an "Open" call to the callback sub, and the port
// is closed again before the upload call.
_inited = BA.ObjectToBoolean(_physicaloid.RunMethod("open",(Object[])(__c.Null)));
if (_showmessage) { 
__c.ToastMessageShow(BA.ObjectToCharSequence("Open is successful? "+BA.ObjectToString(_inited)),__c.True);};
if (_callbackevent.length()>0) { 
__c.CallSubDelayed3(ba,_callerid,_callbackevent,"Open",new Object[]{(Object)(_inited)});};
_physicaloid.RunMethod("close",(Object[])(__c.Null));
// Resets the throttle baseline so the first progress callback measures both gain and elapsed time
// from the start of the upload.
_uploadpercent = (int) (0);
_uploadtime = __c.DateTime.getNow();
// progress and result arrive through pCallback_event
_physicaloid.RunMethod("upload",new Object[]{(Object)(_deviceobj),(Object)(_file),_physicaloid.CreateEvent(ba,"com.physicaloid.lib.Physicaloid.UploadCallBack","pCallback",__c.Null)});
if (_showmessage) { 
// With file "blink.hex" and device "UNO", this shows "Program: <blink.hex> is now being burnt to
// [UNO]".
__c.ToastMessageShow(BA.ObjectToCharSequence("Program: <~~> is now being burnt to [@@]".replace("~~",_file).replace("@@",_device)),__c.True);};
 } 
       catch (Exception e20) {
			ba.setLastException(e20);__c.LogImpl("11638424",__c.LastException(getActivityBA()).getMessage(),0);
__c.ToastMessageShow(BA.ObjectToCharSequence(__c.LastException(getActivityBA()).getMessage()),__c.True);
 };
return "";
}
/**
 * Defaults are: messages on, no callback event, an empty device list and a placeholder caller
 * object.
 */
public String  _class_globals() throws Exception{
_enumjo = new anywheresoftware.b4j.object.JavaObject();
_initializedlogic = __c.False;
_devicenamelist = new String[(int) (0)];
java.util.Arrays.fill(_devicenamelist,"");
_uploadpercent = (int) (0);
_uploadtime = 0L;
_callbackevent = "";
_showmessage = __c.True;
_callerid = new Object();
return "";
}
/**
 * Reads this class's static processBA field by name; _getcontext then takes that BA's context
 * field.
 */
public anywheresoftware.b4j.object.JavaObject  _getba() throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeStatic("yyy.burnhex.burnhex");
return (anywheresoftware.b4j.object.JavaObject) (_jo.GetFieldJO("processBA"));
}
public anywheresoftware.b4j.object.JavaObject  _getcontext() throws Exception{
return (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _getba().GetField("context"));
}
/**
 * Returns True once Boards is loaded. On failure it logs the error, leaves _initializedlogic False
 * so burnfile retries, and returns False. "Burn" becomes "Burn_event", while an empty name leaves
 * _callbackevent unchanged.
 */
public boolean  _initialize(anywheresoftware.b4a.BA _ba,Object _id,String _eventname,boolean _show) throws Exception{
innerInitialize(_ba);
try { 
_enumjo.InitializeStatic("com.physicaloid.lib.Boards");
_initializedlogic = __c.True;
_callerid = _id;
if (_eventname.length()>0) { 
_callbackevent = _eventname+"_event";};
_showmessage = _show;
return __c.True;
 } 
       catch (Exception e9) {
			ba.setLastException(e9);_initializedlogic = __c.False;
__c.LogImpl("11179658",__c.LastException(getActivityBA()).getMessage(),0);
return __c.False;
 }
}
public boolean  _isinitialized() throws Exception{
return _initializedlogic;
}
/**
 * Always returns null, including when handling throws; the exception is logged instead.
 */
public Object  _pcallback_event(String _functionname,Object[] _args) throws Exception{
String _cbinfo = "";
anywheresoftware.b4j.object.JavaObject _javaobjectinternal = null;
double _percent = 0;
long _eta = 0L;
String _txt = "";
try { 
// a registered external handler receives every callback
if (_callbackevent.length()>0) { 
// Forwarded callbacks skip every toast and dialog below, so the caller handles progress itself.
__c.CallSubDelayed3(ba,_callerid,_callbackevent,_functionname,_args);
return __c.Null;
 };
_cbinfo = "";
// When there is no args[0] (onPreUpload) or it is null, _cbinfo stays "".
if (_args.length > 0 && (_args[(int) (0)])!= null) { 
_javaobjectinternal = new anywheresoftware.b4j.object.JavaObject();
// This text is the percent for onUploading and the error description for onError.
_javaobjectinternal = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _args[(int) (0)]);
_cbinfo = BA.ObjectToString(_javaobjectinternal.RunMethod("toString",(Object[])(__c.Null)));};
// Gives 0 to 3 for the listed names and -1 otherwise, so any other name does nothing.
switch (BA.switchObjectToInt(_functionname,"onPostUpload","onError","onUploading","onPreUpload")) {
case 0: {
// When args(0) is false, hiding the dialog is the only effect.
__c.ProgressDialogHide();
// args(0) tells whether the upload succeeded; errors are shown through onError.
if (BA.ObjectToBoolean(_args[(int) (0)])) { 
if (_showmessage) { 
__c.ToastMessageShow(BA.ObjectToCharSequence("Upload Success!!!"),__c.True);};
__c.LogImpl("11703949","Upload Success!!!",0);
 };
 break; }
case 1: {
__c.LogImpl("11703951","Error in upload of program: "+_cbinfo,0);
if (_showmessage) { 
__c.ToastMessageShow(BA.ObjectToCharSequence("Error in upload of program: "+_cbinfo),__c.True);};
 break; }
case 2: {
// Text that is not a number throws here, and the catch below logs it.
_percent = (double)(Double.parseDouble(_cbinfo));
// refresh the progress only every 5 percent or every 5 seconds
if (_percent-_uploadpercent>=5 || __c.DateTime.getNow()-_uploadtime>=5*__c.DateTime.TicksPerSecond) { 
// The estimate is seconds since the last refresh, divided by the percent gained (at least 1),
// times the percent left. From 40 to 50 in 10000 ms this gives 10 / 10 * 50 = 50 s. The minimum of
// 1 keeps a time-only refresh with no gain from dividing by zero.
_eta = (long) (((__c.DateTime.getNow()-_uploadtime)/(double)1000)/(double)__c.Max(Double.parseDouble(_cbinfo)-_uploadpercent,1)*(100-Double.parseDouble(_cbinfo)));
_uploadtime = __c.DateTime.getNow();
_txt = "Uploading @@%".replace("@@",_cbinfo);
// The time estimate is appended only from 30 percent up.
if (Double.parseDouble(_cbinfo)>=30) { 
_txt = _txt+" (~@@s left)".replace("@@",BA.NumberToString(_eta));};
if (_showmessage) { 
__c.ProgressDialogShow2(getActivityBA(),BA.ObjectToCharSequence(_txt),__c.True);};
// Truncated to a whole percent, so "47.8" stores 47.
_uploadpercent = (int) (Double.parseDouble(_cbinfo));
 };
 break; }
case 3: {
if (_functionname.equals("onPreUpload")) { 
// This toast appears even when _showmessage is false.
__c.ToastMessageShow(BA.ObjectToCharSequence("Upload of program soon to start..."),__c.True);};
 break; }
}
;
 } 
       catch (Exception e37) {
			ba.setLastException(e37);__c.LogImpl("11703968",__c.LastException(getActivityBA()).getMessage(),0);
return __c.Null;
 };
return null;
}
public String  _stringvalueof(String _device) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
// Returns the toString of the board value that _valueof resolves.
_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _valueof(_device));
return BA.ObjectToString(_jo.RunMethod("toString",(Object[])(__c.Null)));
}
public Object  _valueof(String _device) throws Exception{
return _enumjo.RunMethod("valueOf",new Object[]{(Object)(_device)});
}
public Object[]  _values() throws Exception{
return (Object[])(_enumjo.RunMethod("values",(Object[])(__c.Null)));
}
/**
 * Also refills _devicenamelist with each board's text field. When values is empty, the limit is
 * -1, so both arrays stay empty.
 */
public String[]  _valuestrings() throws Exception{
Object[] _s = null;
int _i = 0;
anywheresoftware.b4j.object.JavaObject _job = null;
String[] _ss = null;
_s = _values();
_ss = new String[_s.length];
java.util.Arrays.fill(_ss,"");
_devicenamelist = new String[_s.length];
java.util.Arrays.fill(_devicenamelist,"");
{
final int step4 = 1;
final int limit4 = (int) (_s.length-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_job = new anywheresoftware.b4j.object.JavaObject();
_job = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _s[_i]);
_devicenamelist[_i] = BA.ObjectToString(_job.GetField("text"));
_ss[_i] = BA.ObjectToString(_job.RunMethod("toString",(Object[])(__c.Null)));
 }
};
return _ss;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Only INITIALIZE is dispatched here, with its arguments cast in order: BA, caller id, event name
// and show flag. Any other sub returns the SubNotFound marker.
if (BA.fastSubCompare(sub, "INITIALIZE")) {
return _initialize((BA) args[0], args[1], (String) args[2], (Boolean) args[3]);
}
return BA.SubDelegator.SubNotFound;
}
}
