// Stand-in for B4A's AbsObjectWrapper: a library type that wraps one Android or Java object.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
    private Object object;

    @SuppressWarnings("unchecked")
    public T getObject() {
        // A null object is returned as null here, while B4A's AbsObjectWrapper throws for an
        // uninitialized wrapper.
        return (T) object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    /** Makes w wrap o and returns w. */
    public static AbsObjectWrapper ConvertToWrapper(AbsObjectWrapper w, Object o) {
        w.object = o;
        return w;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
