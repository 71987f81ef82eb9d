// Stand-in for B4A's List: wraps a java.util.List.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.Collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

@SuppressWarnings({"rawtypes", "unchecked"})
public class List extends AbsObjectWrapper<java.util.List> implements BA.IterableList {
    public void Initialize() {
        setObject(new ArrayList<>());
    }

    public void Clear() {
        getObject().clear();
    }

    public void Add(Object item) {
        getObject().add(item);
    }

    public void AddAll(List list) {
        getObject().addAll(list.getObject());
    }

    public Object Get(int index) {
        return getObject().get(index);
    }

    public int getSize() {
        return getObject().size();
    }

    public void SortCaseInsensitive(boolean ascending) {
        getObject().sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
        if (!ascending) {
            Collections.reverse(getObject());
        }
    }
}
