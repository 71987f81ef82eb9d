// Stand-in for B4A's Common keywords, written from their callers: CallSub by name through reflection,
// toasts and progress dialogs on Android's own classes.
package anywheresoftware.b4a.keywords;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.List;

public class Common {
    /**
     * Density is fixed at 1 in this stub, unlike B4A, where it is the device's display scale (for
     * example 2 on a screen with twice the baseline pixel density).
     */
    public static float Density = 1;
    public static final boolean True = true;
    public static final boolean False = false;
    public static Object Null = null;
    public static final String CRLF = "\n";
    public static DateTime DateTime = null;
    private static ProgressDialog progressDialog;

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static B4AException LastException(BA ba) {
        B4AException e = new B4AException();
        e.setObject(ba.getLastException());
        return e;
    }

    /**
     * The id and colour are ignored in this stub, unlike B4A, which shows the message in the given
     * colour in the IDE's logs.
     */
    public static void LogImpl(String id, String message, int color) {
        BA.Log(message);
    }

    /**
     * The colour is dropped in this stub, unlike B4A's LogColor, which shows the message in that
     * colour in the logs.
     */
    public static void LogColor(String message, int color) {
        BA.Log(message);
    }

    /** The sub "_" + lower-cased name of a module (given as its Class) or of a class instance; null if none. */
    private static Method findSub(Object target, String sub) {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        String name = "_" + sub.toLowerCase(BA.cul);
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    private static Object callSub(Object target, String sub, Object... args) throws Exception {
        if (target instanceof BA.SubDelegator) {
            Object result = ((BA.SubDelegator) target).callSub(sub, null, args);
            if (result != BA.SubDelegator.SubNotFound) {
                return result;
            }
        }
        Method m = findSub(target, sub);
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(target instanceof Class ? null : target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * This stub only posts the call to the main thread, unlike B4A, which starts a target service
     * or activity that is not running and makes the call once it is up.
     */
    private static void callSubDelayed(final Object target, final String sub, final Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callSub(target, sub, args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static Object CallSubNew(BA ba, Object target, String sub) throws Exception {
        return callSub(target, sub);
    }

    public static Object CallSubNew2(BA ba, Object target, String sub, Object arg) throws Exception {
        return callSub(target, sub, arg);
    }

    public static Object CallSubNew3(BA ba, Object target, String sub, Object arg1, Object arg2) throws Exception {
        return callSub(target, sub, arg1, arg2);
    }

    public static void CallSubDelayed2(BA ba, Object target, String sub, Object arg) {
        callSubDelayed(target, sub, arg);
    }

    public static void CallSubDelayed3(BA ba, Object target, String sub, Object arg1, Object arg2) {
        callSubDelayed(target, sub, arg1, arg2);
    }

    public static boolean SubExists(BA ba, Object target, String sub) {
        return findSub(target, sub) != null;
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
        ba.waitFor(event, sub);
    }

    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    public static void StartService(BA ba, Object service) {
        Context context = (Context) ba.context;
        context.startService(new Intent(context, (Class<?>) service));
    }

    public static void StartActivity(BA ba, Object activity) {
        Context context = (Context) ba.context;
        context.startActivity(new Intent(context, (Class<?>) activity));
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) {
        return new String(data, start, length, Charset.forName(charset));
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double ATan(double value) {
        return Math.atan(value);
    }

    public static double ATan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double Sqrt(double value) {
        return Math.sqrt(value);
    }

    /** At least minimumIntegers integer digits, at most maximumFractions decimals, with grouping. */
    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat format = java.text.NumberFormat.getInstance(BA.cul);
        format.setMinimumIntegerDigits(minimumIntegers);
        format.setMaximumFractionDigits(maximumFractions);
        return format.format(number);
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.setObject(new ArrayList<>(Arrays.asList(array)));
        return list;
    }

    /** No message pump can be run from here on Android; queued UI work runs when the caller returns. */
    public static void DoEvents() {
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogShow2(ba, text, true);
    }

    public static void ProgressDialogShow2(BA ba, CharSequence text, boolean cancelable) {
        ProgressDialogHide();
        progressDialog = new ProgressDialog((Context) ba.context);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static DisplayMetrics metrics(BA ba) {
        return ((Context) ba.context).getResources().getDisplayMetrics();
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * metrics(ba).widthPixels);
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * metrics(ba).heightPixels);
    }

    public static int DipToCurrent(int dip) {
        return Math.round(dip * BA.applicationContext.getResources().getDisplayMetrics().density);
    }
}
