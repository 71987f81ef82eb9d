// Stand-in for B4A's runtime core (BA), written from its callers: subs found by name through reflection
// ("_" + lower-cased event), events raised on the calling thread or posted to the main looper.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class BA {
    public static Context applicationContext;
    public static Locale cul = Locale.US;
    public static ThreadLocal<Object> senderHolder = new ThreadLocal<>();
    public HashMap<String, Method> htSubs;
    public Service service;
    public BA sharedProcessBA;
    public Object sender;
    public Object context;
    private final Object target;
    private Exception lastException;
    private final HashMap<String, ResumableSub> waiting = new HashMap<>();

    /** A module's BA: its subs are static, so there is no target instance. */
    public BA(Context context, Object target, Object unused, String packageName, String className) {
        Context app = context.getApplicationContext();
        applicationContext = app == null ? context : app;
        this.context = context;
        this.target = target;
        sharedProcessBA = this;
    }

    /** A class instance's BA: subs run on the instance, in its parent's context. */
    public BA(BA parent, Object target, HashMap<String, Method> subs, String className) {
        context = parent.context;
        this.target = target;
        htSubs = subs;
        sharedProcessBA = parent.sharedProcessBA;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_")) {
                m.setAccessible(true);
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
            }
        }
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        String name = event.toLowerCase(cul);
        senderHolder.set(sender);
        try {
            ResumableSub waiter = waiting.remove(name);
            if (waiter != null) {
                waiter.resume(this, params);
                return null;
            }
            Method m = htSubs == null ? null : htSubs.get(name);
            return m == null ? null : m.invoke(target, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        // allowDuringPause and throwErrorIfMissingSub are ignored. A missing sub returns null even
        // when the flag asks for an error, unlike B4A, which raises one.
        return raiseEvent(sender, event, params);
    }

    /** Raises the event on the main thread, for libraries that read or listen on other threads. */
    public void raiseEventFromDifferentThread(final Object sender, final String event, final Object... params) {
        new Handler(Looper.getMainLooper()).post(() -> raiseEvent(sender, event, params));
    }

    /** Wait For: the next raise of the event resumes the sub instead of calling the event's own sub. */
    public void waitFor(String event, ResumableSub sub) {
        waiting.put(event.toLowerCase(cul), sub);
    }

    /** Events are raised whether or not the module is paused. */
    public void setActivityPaused(boolean value) {
    }

    public boolean runHook(String hook, Object target, Object[] args) {
        // Always false here, so no hook ever replaces the caller's own code.
        return false;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public static void Log(String message) {
        android.util.Log.i("B4A", message);
    }

    public static void LogInfo(String message) {
        Log(message);
    }

    public static void LogError(String message) {
        android.util.Log.e("B4A", message);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
    }

    public static String NumberToString(int value) {
        return String.valueOf(value);
    }

    public static String NumberToString(long value) {
        return String.valueOf(value);
    }

    /** The index of the first value equal to o (numbers compared by value), or -1. */
    public static int switchObjectToInt(Object o, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (o instanceof Number && values[i] instanceof Number
                    ? ((Number) o).doubleValue() == ((Number) values[i]).doubleValue() : o.equals(values[i])) {
                return i;
            }
        }
        return -1;
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }

    public static boolean fastSubCompare(String s1, String s2) {
        return s1.equalsIgnoreCase(s2);
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ShortName {
        String value();
    }
}
