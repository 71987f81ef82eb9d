/*
 * Wraps the Maps PolylineOptions builder for B4A. Initialize or the wrapping constructor supplies
 * the builder. After that, the setters, Add and AddPoints change it in place, and the getters read
 * back its current state. Add and AddPoints return the wrapper so calls can be chained.
 */
package uk.co.jalmevik.b4a.com.google.android.gms.maps.model;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

@BA.ShortName("PolylineOptions")
public class PolylineOptions extends AbsObjectWrapper<com.google.android.gms.maps.model.PolylineOptions>{
    public PolylineOptions() {}

    public PolylineOptions(com.google.android.gms.maps.model.PolylineOptions polylineOptions) {
        setObject(polylineOptions);
    }

    public PolylineOptions Add(LatLng point) {
        getObject().add(point);
        return this;
    }

    /**
     * Every List item must be a LatLng, or the cast fails. Points are appended after any existing
     * ones, in list order, and an empty list adds nothing.
     */
    public PolylineOptions AddPoints(anywheresoftware.b4a.objects.collections.List points) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < points.getSize(); i++) {latLngs.add((LatLng) points.Get(i));}
        getObject().addAll(latLngs);
        return this;
    }

    public int getColor() {
        return getObject().getColor();
    }

    public boolean getGeodesic() {
        return getObject().isGeodesic();
    }

    public anywheresoftware.b4a.objects.collections.List getPoints() {
        // Wraps the builder's point list in a B4A List so scripts can index it.
        return (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), getObject().getPoints());
    }

    public float getWidth() {
        return getObject().getWidth();
    }

    public float getZIndex() {
        return getObject().getZIndex();
    }

    public boolean getVisible() {
        return getObject().isVisible();
    }

    /**
     * Must run first, unless the wrapping constructor was used, because every other member works
     * on getObject.
     */
    public void Initialize() {
        setObject(new com.google.android.gms.maps.model.PolylineOptions());
    }

    /**
     * The builder's return value is ignored because it changes the same builder that getObject
     * holds.
     */
    public void setColor(int color) {
        getObject().color(color);
    }

    public void setGeodesic(boolean geodesic) {
        getObject().geodesic(geodesic);
    }

    public void setWidth(float width) {
        getObject().width(width);
    }

    public void setZIndex(float z) {
        getObject().zIndex(z);
    }

    public void setVisible(boolean visible) {
        getObject().visible(visible);
    }
}
