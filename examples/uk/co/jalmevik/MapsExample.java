// Example: a module gives a map its own locations (CustomLocationSource) and draws a route (PolylineOptions);
// the example also plays the map. Run: mvn -q test -Dtest=MapsExample
package uk.co.jalmevik;

import android.location.Location;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import uk.co.jalmevik.b4a.com.google.android.gms.maps.CustomLocationSource;
import uk.co.jalmevik.b4a.com.google.android.gms.maps.model.PolylineOptions;

@RunWith(RobolectricTestRunner.class)
public class MapsExample {
    /**
     * Shared by the static subs and showOnMap: Loc_Activate sets it and Loc_Deactivate sets it
     * back to null, so it is non-null only between activate and deactivate.
     */
    static CustomLocationSource.OnLocationChangedListener mapListener;

    /**
     * Reached by the event prefix Loc plus _activate. showOnMap depends on this having run before
     * it calls mapListener.
     */
    public static String _loc_activate(CustomLocationSource.OnLocationChangedListener l) {
        System.out.println("Loc_Activate");
        // Keeps the map's listener so that the module can later push fixes of its own through it.
        mapListener = l;
        return "";
    }

    public static String _loc_deactivate() {
        System.out.println("Loc_Deactivate");
        mapListener = null;
        return "";
    }

    /** The caller's part: a LocationSource whose events reach the subs of the module. */
    public static CustomLocationSource locationSource(Class<?> module) {
        // The BA is built for the module's class name so that events raised through it are looked
        // up on that module.
        BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "uk.co.jalmevik", module.getName());
        // Registers the module's static _-prefixed subs, such as _loc_activate, so they can be
        // found by name.
        ba.loadHtSubs(module);
        CustomLocationSource source = new CustomLocationSource();
        // "Loc" is the event prefix: activating and deactivating the source raise Loc_Activate and
        // Loc_Deactivate.
        source.Initialize(ba, "Loc");
        System.out.println("CustomLocationSource initialized: " + source.IsInitialized());
        return source;
    }

    /** The map's part: activate with its listener, take the caller's fix, deactivate. */
    public static java.util.List<Location> showOnMap(CustomLocationSource source, Location fix) {
        java.util.List<Location> got = new ArrayList<>();
        // got::add plays the map's own listener, so any fix the module sends through mapListener
        // should end up in got.
        source.getObject().activate(got::add);
        mapListener.OnLocationChanged(fix); // the caller passes on a fix of its own
        System.out.println("map got: " + got);
        // Must come after the fix is sent, because it raises Loc_Deactivate and that sets
        // mapListener back to null.
        source.getObject().deactivate();
        return got;
    }

    /** The caller's part: a route of two chained points and a List of two more, styled. */
    public static PolylineOptions route() {
        // A B4A List must be initialized before Add is called on it.
        List more = new List();
        more.Initialize();
        more.Add(new LatLng(48.85, 2.35));
        more.Add(new LatLng(51.5, -0.12));
        PolylineOptions po = new PolylineOptions();
        po.Initialize();
        // Add returns the options, so the calls chain; two single points plus the two in the List
        // make four points in all.
        po.Add(new LatLng(52.52, 13.4)).Add(new LatLng(50.08, 14.43)).AddPoints(more);
        // An ARGB int for fully opaque red; polyline() prints it as FFFF0000.
        po.setColor(0xFFFF0000);
        po.setGeodesic(true);
        po.setWidth(8f);
        po.setZIndex(2f);
        po.setVisible(false);
        return po;
    }

    @Test
    public void locationSource() {
        // The provider name "own" marks the fix as the caller's own rather than one from a system
        // provider.
        Location fix = new Location("own");
        fix.setLatitude(52.52);
        fix.setLongitude(13.4);
        showOnMap(locationSource(MapsExample.class), fix);
    }

    @Test
    public void polyline() {
        PolylineOptions po = route();
        // %08X keeps the color's leading digits, and getPoints().getObject() prints the underlying
        // list of LatLng.
        System.out.printf("color %08X geodesic %b width %.1f zIndex %.1f visible %b points %s%n", po.getColor(),
                po.getGeodesic(), po.getWidth(), po.getZIndex(), po.getVisible(), po.getPoints().getObject());
    }
}
