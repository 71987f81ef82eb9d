// Stand-in for B4A's JavaObject library: calls Java members by name through reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.*;

public class JavaObject extends AbsObjectWrapper<Object> {
    public JavaObject InitializeStatic(String cls) throws ClassNotFoundException {
        setObject(Class.forName(cls));
        return this;
    }

    public JavaObject InitializeNewInstance(String cls, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : Class.forName(cls).getConstructors())
            if (fits(c.getParameterTypes(), a)) { setObject(c.newInstance(a)); return this; }
        throw new NoSuchMethodException(cls + " constructor");
    }

    public JavaObject InitializeContext(BA ba) {
        setObject(ba.context);
        return this;
    }

    private Class<?> cls() {
        return getObject() instanceof Class ? (Class<?>) getObject() : getObject().getClass();
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Method m : cls().getMethods())
            if (m.getName().equals(name) && fits(m.getParameterTypes(), a))
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : getObject(), a);
        throw new NoSuchMethodException(cls().getName() + "." + name);
    }

    public Object GetField(String name) throws Exception {
        return cls().getField(name).get(getObject());
    }

    public JavaObject GetFieldJO(String name) throws Exception {
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), GetField(name));
    }

    public Object CreateEvent(final BA ba, String iface, final String event, final Object defaultReturn) throws ClassNotFoundException {
        Class<?> c = null;
        for (String n = iface; c == null; ) {
            try { c = Class.forName(n); }
            catch (ClassNotFoundException e) {
                int i = n.lastIndexOf('.');
                if (i < 0) throw e;
                n = n.substring(0, i) + "$" + n.substring(i + 1);
            }
        }
        return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            Object r = ba.raiseEvent(proxy, event + "_Event", m.getName(), args == null ? new Object[0] : args);
            return r != null ? r : defaultReturn;
        });
    }

    private static boolean fits(Class<?>[] types, Object[] a) {
        if (types.length != a.length) return false;
        for (int i = 0; i < a.length; i++) {
            Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (a[i] != null ? !t.isInstance(a[i]) : types[i].isPrimitive()) return false;
        }
        return true;
    }
}
