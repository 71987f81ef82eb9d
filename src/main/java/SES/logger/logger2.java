/*
 * Hosts the log screen, a button above a text label built in code, and keeps all its state in
 * static fields that other modules and tests reach without an instance. Android lifecycle
 * callbacks forward through processBA to the _activity_* subs by name. _process_globals reads
 * main._translations, so main's globals must be set first; main.initializeProcessGlobals keeps
 * that order. Text from _btmessage or _combinessmessage is appended to _txtlog, and
 * _updatebtnautotext keeps the button text; both go to the views only while an instance is
 * current, and a new screen shows them again. _checkgps drives gpsservice and logs its fix.
 */
package SES.logger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;

public class logger2 extends Activity {
    /**
     * Set in onCreate and never cleared here, so it can point to a paused or finishing instance;
     * the subs reach the views through it.
     */
    public static logger2 mostCurrent;
    public static BA processBA;
    public Common __c = null;
    public static boolean _ready;
    public static boolean _paused;
    public static long _lastday;
    public static long _lasttime;
    public static boolean _gpslogging;
    public static int _gpsmode;
    public static int _measuremode;
    public static int _gpsintervalseconds;
    public static long _lastgpstime;
    public static int _checkintervalseconds;
    public static long _lastchecktime;
    public static int _pagecode;
    public static int _state;
    public static boolean _automeasure;
    public static int _loggerstate;
    /**
     * Lives longer than any one screen: _activity_create shows it on each new label.
     */
    public static String _txtlog = "";
    public static String _btnautotext = "";
    public TextView _lbllog;
    public Button _btnauto;

    public static Class<?> getObject() {
        return logger2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // A new BA is made on every create, so later events use the newest instance's context.
        processBA = new BA(this, null, null, "SES.logger", "SES.logger.logger2");
        // Registers the static _-prefixed subs so that raiseEvent can find activity_create,
        // activity_pause and activity_resume by name.
        processBA.loadHtSubs(logger2.class);
        // Always passes true as FirstTime, unlike main, which works it out from processBA.
        processBA.raiseEvent(null, "activity_create", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing() is passed as UserClosed.
        processBA.raiseEvent(null, "activity_pause", isFinishing());
    }

    @Override
    public void onResume() {
        super.onResume();
        processBA.raiseEvent(null, "activity_resume");
    }

    public static String _process_globals() throws Exception {
        _ready = true;
        _paused = false;
        _lastday = 0;
        _lasttime = 0;
        _gpslogging = false;
        _gpsmode = 0;
        _measuremode = 0;
        _gpsintervalseconds = 0;
        _lastgpstime = 0;
        _checkintervalseconds = 0;
        _lastchecktime = 0;
        _pagecode = 0;
        _state = 0;
        _automeasure = false;
        _loggerstate = 0;
        _txtlog = "";
        // Reads main._translations, so main._process_globals must already have run.
        _btnautotext = BA.ObjectToString(main._translations.Get("Measure"));
        return "";
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        LinearLayout layout = new LinearLayout(mostCurrent);
        layout.setOrientation(LinearLayout.VERTICAL);
        mostCurrent._btnauto = new Button(mostCurrent);
        mostCurrent._lbllog = new TextView(mostCurrent);
        layout.addView(mostCurrent._btnauto);
        layout.addView(mostCurrent._lbllog);
        mostCurrent.setContentView(layout);
        // Reapplies the kept button text and log, so a recreated screen shows the earlier state.
        _updatebtnautotext(_btnautotext);
        _updatetxtlog(0);
        return "";
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        _paused = true;
        return "";
    }

    /** Hands on what btservice held while the log was away (only while btservice runs). */
    public static String _activity_resume() throws Exception {
        _paused = false;
        // CallSubNew runs btservice's Service_Clean by name; BtServiceTest shows that on resume
        // this empties the service's message buffer into the label.
        if (btservice.mostCurrent != null) {
            Common.CallSubNew(processBA, btservice.getObject(), "Service_Clean");
        }
        return "";
    }

    public static String _btmessage(String _text) throws Exception {
        // Appends with no separator, so callers must supply their own line ends, such as the CRLF
        // in _checkgps.
        _txtlog = _txtlog + _text;
        _updatetxtlog(0);
        return "";
    }

    public static String _combinessmessage(String _text) throws Exception {
        return _btmessage(_text);
    }

    public static String _updatetxtlog(int _mode) throws Exception {
        // Null before the first onCreate; the text still builds up in _txtlog and appears once the
        // screen is created.
        if (mostCurrent != null) {
            mostCurrent._lbllog.setText(_txtlog);
        }
        return "";
    }

    public static String _updatebtnautotext(String _text) throws Exception {
        _btnautotext = _text;
        if (mostCurrent != null) {
            mostCurrent._btnauto.setText(_text);
        }
        return "";
    }

    /** 1 starts GPS and logs the current fix, 2 stops it. */
    public static String _checkgps(int _mode) throws Exception {
        // Modes other than 1 and 2 do nothing.
        if (_mode == 1) {
            gpsservice._startgps();
            // Logs only if the service already holds a fix, as a line of the time, ">", the
            // location text and CRLF.
            if (gpsservice._location.IsInitialized()) {
                _btmessage(DateTime.Time(DateTime.getNow()) + ">" + gpsservice._getlocationtext(gpsservice._location) + Common.CRLF);
            }
        } else if (_mode == 2) {
            gpsservice._stopgps();
        }
        return "";
    }
}
