// Stand-in for B4A's Map: wraps a LinkedHashMap, so keys keep their insertion order.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class Map extends AbsObjectWrapper<LinkedHashMap<Object, Object>> {
    public void Initialize() {
        setObject(new LinkedHashMap<>());
    }

    public void Put(Object key, Object value) {
        getObject().put(key, value);
    }

    public Object Get(Object key) {
        return getObject().get(key);
    }

    public int getSize() {
        return getObject().size();
    }

    public Object GetKeyAt(int index) {
        return new ArrayList<>(getObject().keySet()).get(index);
    }

    public Object GetValueAt(int index) {
        return new ArrayList<>(getObject().values()).get(index);
    }

    public BA.IterableList Keys() {
        List keys = new List();
        keys.setObject(new ArrayList<>(getObject().keySet()));
        return keys;
    }
}
