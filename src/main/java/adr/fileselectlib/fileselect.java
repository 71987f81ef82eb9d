/*
 * Builds a file-browser panel on an Android activity and reports the chosen file back to a
 * caller-supplied object. _initialize loads type icons and a list of drive names, then lays out a
 * gradient header (path label, up and top buttons) above a list view. _loaddirectory lists a
 * folder, prefixes each entry with a marker and passes the array to _get_files, which picks an
 * icon and a last-modified line for each row. A tap goes to _lv2_itemclick, which descends, goes
 * up, or records the file in _selections and calls File_Selected on the target. _currentpath and
 * _rootpath are shared state: the first folder loaded becomes the root until a selection or
 * _resetpicker clears both.
 */
package adr.fileselectlib;

import android.graphics.Bitmap;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ListViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.streams.File;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class fileselect extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded once by the first instance and reused by every later one.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public ButtonWrapper _upbutton = null;
    public ButtonWrapper _topbutton = null;
    public ActivityWrapper _activity = null;
    public GradientDrawable _grad = null;
    public int[] _gradcolor = null;
    public PanelWrapper _panelfilepicker = null;
    public PanelWrapper _labtop = null;
    public LabelWrapper _labpath = null;
    public ListViewWrapper _lv2 = null;
    /**
     * Lower-cased, trimmed drive names; an entry whose text ends with one of these gets the
     * "memory" icon in _get_files.
     */
    public List _drives = null;
    public String _currentpath = "";
    public String _rootpath = "";
    public Object _eventtarget = null;
    /**
     * True while the listed folder is the root; it hides the up and top buttons and leaves out the
     * "Up One Level" row.
     */
    public boolean _atroot = false;
    public String _selectedfile = "";
    public String _selecteddir = "";
    /**
     * Name-to-folder pairs of picked files; putting the same name again overwrites its folder.
     */
    public Map _selections = null;
    /**
     * Icon name to Bitmap, filled once in _initialize from ftypes/<name>.png.
     */
    public Map _iconmap = null;

    /**
     * Creates the BA only on the first call, then raises "class_globals" every time; _initialize
     * relies on the fields already holding fresh objects (as _class_globals makes them) before it
     * initializes them.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "adr.fileselectlib.fileselect");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            if (ba.getClass().getName().endsWith("ShellBA")) {
                ba.raiseEvent2(null, true, "CREATE", true, "adr.fileselectlib.fileselect", ba);
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * Empty input is ignored; otherwise the name is trimmed and lower-cased so it matches the
 * lower-cased comparison in _get_files.
 */
public String  _adddrive(String _dr) throws Exception{
	if (_dr.length()>0) 
			{_drives.Add(_dr.trim().toLowerCase());}
	 return "";
}
public String  _indexoftext(String _text,String _find) throws Exception{
	// Returns the position as text, "-1" when _find is absent.
	return BA.NumberToString(_text.indexOf(_find));
}
public String  _bringpaneltofront() throws Exception{
_panelfilepicker.BringToFront();
 return "";
}
public String  _bup_click() throws Exception{
// Passing the character with code 171 as the value sends _lv2_itemclick down its go-up branch,
// just as tapping the "Up One Level" row does.
_lv2_itemclick((int) (0),Common.Chr((int) (171)));
 return "";
}
public String  _bup2_click() throws Exception{
// Jumps straight back to the first folder that was loaded.
_currentpath = _rootpath;
_labpath.setText((Object)("Root"));
_loaddirectory(_currentpath);
 return "";
}
public String  _class_globals() throws Exception{
_upbutton = new ButtonWrapper();
_topbutton = new ButtonWrapper();
_activity = new ActivityWrapper();
_grad = new GradientDrawable();
_gradcolor = new int[(int) (2)];
_panelfilepicker = new PanelWrapper();
_labtop = new PanelWrapper();
_labpath = new LabelWrapper();
_lv2 = new ListViewWrapper();
_drives = new List();
_currentpath = "";
_rootpath = "";
_eventtarget = new Object();
_atroot = false;
_selectedfile = "";
_selecteddir = "";
_selections = new Map();
_iconmap = new Map();
return "";
}
public String  _clearselections() throws Exception{
_selections.Initialize();
return "";
}
public String  _get_files(String[] _files,String _fpth) throws Exception{
int _p = 0;
String _fn = "";
String _fname = "";
String _modified = "";
Common.DoEvents();
_currentpath = _fpth;
CanvasWrapper.BitmapWrapper _b = new CanvasWrapper.BitmapWrapper();
// Each row takes the "unknown" icon first; every later matching test overwrites it, so the last
// match wins and the up-row test at the end overrides all others.
for (int _i = 0; _i <= _files.length-1; _i++) {
_modified = "";
_p = _p+1;
// Yields to the UI once every ten rows so long folders don't freeze the screen.
if (_p>9) { // so we don't go unresponsive
Common.DoEvents();
_p = 0;
 };
_fname = _files[_i];
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("unknown"))));
if (_fname.toLowerCase().startsWith("»")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("folder"))));
 };
for (int _d = 0; _d <= _drives.getSize()-1; _d++) {
// Matches an entry ending in the folder marker, a space and a known drive name.
if (_fname.toLowerCase().endsWith("» "+BA.ObjectToString(_drives.Get(_d)).trim().toLowerCase())) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("memory"))));
break;
 };
 }
if (_fname.toLowerCase().endsWith(".pdf")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("pdf"))));
 };
if (_fname.toLowerCase().endsWith(".mp4")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("mp4"))));
 };
if (_fname.toLowerCase().endsWith(".3gp")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("3gp"))));
 };
if (_fname.toLowerCase().endsWith(".avi")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("avi"))));
 };
if (_fname.toLowerCase().endsWith(".m4v")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("m4v"))));
 };
if (_fname.toLowerCase().endsWith(".ogg")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("ogg"))));
 };
if (_fname.toLowerCase().endsWith(".wav")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("wav"))));
 };
if (_fname.toLowerCase().endsWith(".epub")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("epub"))));
 };
if (_fname.toLowerCase().endsWith(".mp3")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("mp3"))));
 };
if (_fname.toLowerCase().endsWith(".db")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("db"))));
 };
if (_fname.toLowerCase().endsWith(".thumb")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("thumb"))));
 };
if (_fname.toLowerCase().endsWith(".m4a")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("m4a"))));
 };
if (_fname.toLowerCase().endsWith(".htm")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("htm"))));
 };
if (_fname.toLowerCase().endsWith(".html")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("htm"))));
 };
if (_fname.toLowerCase().endsWith(".xml")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("xml"))));
 };
if (_fname.toLowerCase().endsWith(".apk")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("apk"))));
 };
if (_fname.toLowerCase().endsWith(".dat")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("dat"))));
 };
if (_fname.toLowerCase().endsWith(".bat")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("bat"))));
 };
if (_fname.toLowerCase().endsWith(".pif")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("bat"))));
 };
if (_fname.toLowerCase().endsWith(".doc")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("doc"))));
 };
if (_fname.toLowerCase().endsWith(".txt")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("text"))));
 };
if (_fname.toLowerCase().endsWith(".exe")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("exe"))));
 };
if (_fname.toLowerCase().endsWith(".zip")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("zip"))));
 };
if (_fname.toLowerCase().endsWith(".rar")) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("zip"))));
 };
if (_fname.toLowerCase().endsWith(".jpg") || _fname.toLowerCase().endsWith(".png") || _fname.toLowerCase().endsWith(".jpeg")) { 
// Images get a 75x75 thumbnail sampled from the file itself instead of a type icon.
_b.InitializeSample(_currentpath,_fname.trim(),75,75);
 };
if (_fname.toLowerCase().endsWith(".bmp") || _fname.toLowerCase().endsWith(".gif")) { 
_b.InitializeSample(_currentpath,_fname.trim(),75,75);
 };
if (_fname.toLowerCase().startsWith(BA.ObjectToString(Common.Chr((int) (171))))) { 
_b.Initialize3((Bitmap)(_iconmap.Get((Object)("up2"))));
 };
// strip the one-character type marker to get the plain file name
_fn = _labtakeright(_files[_i],(long) (Double.parseDouble(_lablen(_files[_i]))-1.0)).trim();
// The up row names no real file, so it gets no date line.
if (!_files[_i].startsWith(BA.ObjectToString(Common.Chr((int) (171))))) { 
_modified = "Last Modified: "+_fmtdte(BA.NumberToString(File.LastModified("",_currentpath+"/"+_fn)));
 };
_lv2.AddTwoLinesAndBitmap(_files[_i],_modified,_b.getObject());
 }
// Also ends the progress dialog that _loaddirectory opened.
_panelfilepicker.BringToFront();
Common.ProgressDialogHide();
return "";
}
public String  _getselectionat(int _idx,boolean _keyorvalue) throws Exception{
// Indexes run from 0 to size-1; any larger index returns the text "Invalid Element..." and not a
// value.
if (_idx<=_selections.getSize()-1) { 
if (_keyorvalue) { 
return BA.ObjectToString(_selections.GetKeyAt(_idx));
 }
return BA.ObjectToString(_selections.GetValueAt(_idx));
 }
return "Invalid Element...";
}
public String  _iif(String _testit,String _iftru,String _iffalse) throws Exception{
// Compares text against "true", the string form of Common.True.
if ((_testit).equals(BA.ObjectToString(Common.True))) { 
return _iftru;
 }
return _iffalse;
}
public String  _initialize(BA _ba,ActivityWrapper _owner,Object _targetobject,boolean _fillparent,int _eleft,int _etop,int _ewidth,int _eheight) throws Exception{
innerInitialize(_ba);
List _iconnames = new List();
_iconnames.Initialize();
// Each name must have a matching ftypes/<name>.png; the loop below loads all of them at start-up.
_iconnames.AddAll(Common.ArrayToList(new String[]{"3gp","apk","avi","bat","dat","db","doc","epub","exe","folder","htm","m4a","m4v","memory","mp3","mp4","ogg","pdf","text","thumb","unknown","wav","xml","zip","up","up2"}));
_iconmap.Initialize();
// build a map of icon name to bitmap from the ftypes folder
for (int _si = 0; _si <= _iconnames.getSize()-1; _si++) {
_iconmap.Put(_iconnames.Get(_si),(Object)(_loadicon("ftypes/"+BA.ObjectToString(_iconnames.Get(_si))+".png").getObject()));
 }
_iconnames.Clear();
// build a list of possible root drive names
_drives.Initialize();
// Built-in drive names; memdrives.dat in the assets may add more, one per line, with blank lines
// skipped and duplicates kept.
String[] _defaults = {"external_sd","media","sdcard","ext_sdcard","removeable"};
for (int _d = 0; _d < _defaults.length; _d++) {
_drives.Add((Object)(_defaults[_d]));
 }
if (File.Exists(File.getDirAssets(),"memdrives.dat")) { 
List _lines = File.ReadList(File.getDirAssets(),"memdrives.dat");
for (int _si = 0; _si <= _lines.getSize()-1; _si++) {
String _line = BA.ObjectToString(_lines.Get(_si));
if (_line.trim().length()>0) { 
_drives.Add((Object)(_line.trim().toLowerCase()));
 };
 }
 };
// The event prefixes "bup" and "bup2" tie these buttons to _bup_click and _bup2_click.
_upbutton.Initialize(ba,"bup");
_topbutton.Initialize(ba,"bup2");
_selections.Initialize();
_eventtarget = _targetobject;
_rootpath = "";
_atroot = false;
_activity = _owner;
_gradcolor[(int) (0)] = Colors.Blue;
_gradcolor[(int) (1)] = Colors.Cyan;
_grad.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"BOTTOM_TOP"),_gradcolor);
_labpath.Initialize(ba,"ll");
_labtop.Initialize(ba,"lt");
_labpath.setTextColor(Colors.White);
_labpath.setTextSize((float) (22));
_labpath.setGravity(Gravity.CENTER);
_labpath.setText((Object)("Root"));
// The "lv2" prefix routes item taps to _lv2_itemclick.
_lv2.Initialize(ba,"lv2");
_panelfilepicker.Initialize(ba,"lv");
if (_fillparent) { 
_activity.AddView((android.view.View)(_panelfilepicker.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),ba),Common.PerYToCurrent((float) (100),ba));
 }else {
_activity.AddView((android.view.View)(_panelfilepicker.getObject()),_eleft,_etop,_ewidth,_eheight);
 };
// Header strip is 60dip high across the full panel width; _setpanellayout keeps the same 60dip
// split when the panel is resized.
_panelfilepicker.AddView((android.view.View)(_labtop.getObject()),(int) (0),(int) (0),_panelfilepicker.getWidth(),Common.DipToCurrent((int) (60)));
_panelfilepicker.setColor(Colors.Blue);
// Added at 100% of the screen, then cut back to the header size on the next line.
_labtop.AddView((android.view.View)(_labpath.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),ba),Common.PerYToCurrent((float) (100),ba));
_labpath.SetLayout((int) (0),(int) (0),_panelfilepicker.getWidth(),Common.DipToCurrent((int) (60)));
_labtop.setBackground(_grad.getObject());
_labtop.AddView((android.view.View)(_upbutton.getObject()),Common.DipToCurrent((int) (10)),Common.DipToCurrent((int) (0)),Common.DipToCurrent((int) (60)),Common.DipToCurrent((int) (60)));
_labtop.AddView((android.view.View)(_topbutton.getObject()),Common.DipToCurrent((int) (80)),Common.DipToCurrent((int) (0)),Common.DipToCurrent((int) (120)),Common.DipToCurrent((int) (60)));
_upbutton.setText((Object)(""));
_upbutton.SetBackgroundImage((Bitmap)(_loadicon("ftypes/up2.png").getObject()));
// Both buttons stay hidden until _loaddirectory leaves the root.
_upbutton.setVisible(false);
_topbutton.setText((Object)(""));
_topbutton.SetBackgroundImage((Bitmap)(_loadicon("ftypes/top.png").getObject()));
_topbutton.setVisible(false);
// The list fills the panel below the header, so its height is the panel height less the header
// height.
_panelfilepicker.AddView((android.view.View)(_lv2.getObject()),(int) (0),_labtop.getHeight(),Common.PerXToCurrent((float) (100),ba),(int) (_panelfilepicker.getHeight()-_labtop.getHeight()));
// The panel stays hidden until the first _loaddirectory call.
_panelfilepicker.setVisible(false);
_lv2.Clear();
_panelfilepicker.setTag((Object)("~"));
_lv2.setScrollingBackgroundColor(Colors.White);
_lv2.setColor(Colors.White);
// Rows are 75dip high to fit the 75x75 icons and thumbnails; the text labels start at 85dip to
// clear the image.
_lv2.getTwoLinesAndBitmap().setItemHeight(Common.DipToCurrent((int) (75)));
_lv2.getTwoLinesAndBitmap().Label.setTextSize((float) (22));
_lv2.getTwoLinesAndBitmap().Label.setTextColor(Colors.DarkGray);
_lv2.getTwoLinesAndBitmap().Label.setLeft(Common.DipToCurrent((int) (85)));
_lv2.getTwoLinesAndBitmap().Label.setTop(Common.DipToCurrent((int) (15)));
_lv2.getTwoLinesAndBitmap().SecondLabel.setTextSize((float) (15));
_lv2.getTwoLinesAndBitmap().SecondLabel.setTextColor(Colors.Gray);
_lv2.getTwoLinesAndBitmap().SecondLabel.setLeft(Common.DipToCurrent((int) (85)));
_lv2.getTwoLinesAndBitmap().SecondLabel.setTop(Common.DipToCurrent((int) (45)));
_lv2.getTwoLinesAndBitmap().ImageView.setHeight(Common.DipToCurrent((int) (75)));
_lv2.getTwoLinesAndBitmap().ImageView.setWidth(Common.DipToCurrent((int) (75)));
_lv2.getTwoLinesAndBitmap().ImageView.setGravity(Gravity.CENTER);
_lv2.setFastScrollEnabled(true);
return "";
}
public String  _ispanelvisible() throws Exception{
if (_panelfilepicker.getVisible()) { 
// Visibility is returned as the text "true" or "false", not as a boolean.
return BA.ObjectToString(true);
 }
return BA.ObjectToString(false);
}
public CanvasWrapper.BitmapWrapper  _loadicon(String _path) throws Exception{
CanvasWrapper.BitmapWrapper _b = new CanvasWrapper.BitmapWrapper();
// The stream is closed right after decoding, so the bitmap must not depend on it.
File.InputStreamWrapper _in = _openasset(_path);
_b.Initialize2(_in.getObject());
_in.Close();
return _b;
}
public String  _labtakeleft(String _labobj,long _amt) throws Exception{
// Clamps the count to the length, e.g. ("abc", 5) gives "abc".
return _labobj.substring(0,(int) (_amt>_labobj.length() ? _labobj.length() : _amt));
}
public String  _lablen(String _labobj) throws Exception{
return BA.NumberToString(_labobj.length());
}
public String  _labtakeright(String _labobj,long _amt) throws Exception{
// Clamps like _labtakeleft; ("hello", 2) gives "lo".
long _count = _amt>_labobj.length() ? _labobj.length() : _amt;
return _labobj.substring((int) (_labobj.length()-_count));
}
public File.InputStreamWrapper  _openasset(String _path) throws Exception{
// Icons come from the app's assets when an ftypes folder exists there; otherwise from a class
// resource.
if (File.Exists(File.getDirAssets(),"ftypes")) { 
return File.OpenInput(File.getDirAssets(),_path);
 }
// fall back to a resource packaged with the class
Reflection _ref = new Reflection();
_ref.Target = this;
_ref.Target = _ref.RunMethod("getClass");
File.InputStreamWrapper _in = new File.InputStreamWrapper();
_in.setObject((InputStream)(_ref.RunMethod2("getResourceAsStream","/"+_path,"java.lang.String")));
// A missing resource is only logged, and the wrapper is returned uninitialized.
if (!_in.IsInitialized()) { 
Common.LogColor("Cannot find file: "+_path,Colors.Red);
 }
return _in;
}
public String  _lv2_itemclick(int _position,Object _value) throws Exception{
String _item = BA.ObjectToString(_value);
if (_item.startsWith(BA.ObjectToString(Common.Chr((int) (171))))) { 
// Example: "/mnt" has its last "/" at 0 and becomes "/"; "/mnt/sdcard" has it at 4 and keeps the
// left 4 chars, "/mnt".
if (_currentpath.lastIndexOf("/")==0) { 
_currentpath = "/";
 }else {
_currentpath = _labtakeleft(_currentpath,_currentpath.lastIndexOf("/"));
 };
_loaddirectory(_currentpath);
 }else {
if (_currentpath.endsWith("/")) { 
// Dropping the first two chars removes the marker and its space, or two of the three leading
// spaces of a file row; trim clears the rest.
_currentpath = _currentpath+_labtakeright(BA.ObjectToString(_value),(long) (Double.parseDouble(_lablen(BA.ObjectToString(_value)))-2.0)).trim();
 }else {
_currentpath = _currentpath+"/"+_labtakeright(BA.ObjectToString(_value),(long) (Double.parseDouble(_lablen(BA.ObjectToString(_value)))-2.0)).trim();
 };
_lv2.Clear();
if (File.IsDirectory("",_currentpath)) { 
_loaddirectory(_currentpath);
 }else {
// A file ends browsing: the panel hides, the pick is stored, and both paths are cleared so the
// next _loaddirectory sets a fresh root.
_panelfilepicker.setVisible(false);
_selectedfile = _item.trim();
_selecteddir = _currentpath;
_selections.Put(_item.trim(),_currentpath.trim());
_labpath.setText((Object)("Root"));
_rootpath = "";
_currentpath = "";
// The callback fires only if the target defines File_Selected, which gets the file name and its
// folder.
if (Common.SubExists(ba,_eventtarget,"File_Selected")) { 
Common.CallSubNew3(ba,_eventtarget,"File_Selected",_selectedfile,_selecteddir);
 };
 };
 };
// After a file pick both paths are empty, so the label falls back to "Root".
if (_currentpath.equals(_rootpath)) { 
_labpath.setText((Object)("Root"));
 }else {
_labpath.setText((Object)(""+_currentpath));
 };
return "";
}
public String  _addselection(String _name,String _dir) throws Exception{
_selections.Put(_name,_dir);
return "";
}
public String  _resetpicker() throws Exception{
_labpath.setText((Object)("Root"));
_rootpath = "";
_currentpath = "";
_panelfilepicker.setVisible(false);
_selectedfile = "";
_selecteddir = "";
// Unlike _clearselections this also forgets the last file and folder and hides the panel.
_selections.Initialize();
return "";
}
public String  _fmtdte(String _ticks) throws Exception{
// Ticks arrive as text, are parsed through a double to a long, and are shown as a date only.
return DateTime.Date((long) Double.parseDouble(_ticks));
}
public int  _getselectioncount() throws Exception{
return _selections.getSize();
}
public String  _setpanellayout(int _left,int _top,int _width,int _height) throws Exception{
_panelfilepicker.SetLayout(_left,_top,_width,_height);
// Mirrors _initialize: the list sits below a 60dip header and takes the remaining height.
_lv2.SetLayout(0,Common.DipToCurrent(60),_width,_height-Common.DipToCurrent(60));
_labtop.SetLayout(0,0,_width,Common.DipToCurrent(60));
_labpath.SetLayout(0,0,_width,Common.DipToCurrent(60));
return "";
}
public String  _showpanel(boolean _visible) throws Exception{
_panelfilepicker.setVisible(_visible);
return "";
}
public String  _setpanelvisible(boolean _visible) throws Exception{
_panelfilepicker.setVisible(_visible);
return "";
}
public String  _loaddirectory(String _dir) throws Exception{
_bringpaneltofront();
int _i = 0;
// The first call after a reset makes _dir the root; later calls compare _currentpath, which
// callers update before calling here.
if (_rootpath.equals("")) { 
_rootpath = _dir;
_atroot = true;
 }else if (_currentpath.equals(_rootpath)) { 
_atroot = true;
 }else {
_atroot = false;
 };
_upbutton.setVisible(Common.Not(_atroot));
_topbutton.setVisible(Common.Not(_atroot));
_lv2.Clear();
_panelfilepicker.setVisible(true);
// Hidden again at the end of _get_files.
Common.ProgressDialogShow(ba,"Retrieving Files...");
Common.DoEvents();
List _list = File.ListFiles(_dir);
// An uninitialized or empty listing becomes an empty list, so the loops below run zero times.
if (_list.IsInitialized()) { 
if (_list.getSize()<1) { 
_list.Initialize();
 };
 }else {
_list.Initialize();
 };
String[] _entries;
if (_atroot) { 
_entries = new String[_list.getSize()];
Arrays.fill(_entries,"");
 }else {
// one extra slot for the "up one level" entry
_entries = new String[_list.getSize()+1];
Arrays.fill(_entries,"");
 };
_list.SortCaseInsensitive(true);
Common.DoEvents();
for (; _i <= _list.getSize()-1; _i++) {
if (File.IsDirectory(_dir,BA.ObjectToString(_list.Get(_i)))) { 
// Folders get a marker and a space; files get three spaces, so both strip to the name the same way
// later.
_entries[_i] = BA.ObjectToString(Common.Chr((int) (187)))+" "+BA.ObjectToString(_list.Get(_i));
 }else {
_entries[_i] = "   "+BA.ObjectToString(_list.Get(_i));
 };
 }
if (!_atroot) { 
_entries[_entries.length-1] = BA.ObjectToString(Common.Chr((int) (171)))+" Up One Level";
 };
_get_files(_entries,_dir);
return "";
}
@Override
public Object callSub(String _sub,Object _sender,Object[] _args) throws Exception{
// Records the sender, then returns SubNotFound, so this delegator handles no sub itself.
ba.sharedProcessBA.sender = _sender;
return BA.SubDelegator.SubNotFound;
}
public String  _lv_click() throws Exception{
return "";
}
public String  _read_me() throws Exception{
return "";
}
public String  _iifbool(boolean _testit,String _iftru,String _iffalse) throws Exception{
if (_testit) { 
return _iftru;
 }
return _iffalse;
}
}
