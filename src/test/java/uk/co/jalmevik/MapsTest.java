/*
 * Tests MapsExample's use of the maps wrappers. A CustomLocationSource built from a module's subs
 * passes the caller's fix to the map's listener until the source is deactivated. A module missing
 * one of the subs leaves the source uninitialized. PolylineOptions keeps the points and style it
 * was given.
 */
package uk.co.jalmevik;

import static org.junit.Assert.*;

import android.location.Location;
import anywheresoftware.b4a.objects.collections.List;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.jalmevik.b4a.com.google.android.gms.maps.CustomLocationSource;
import uk.co.jalmevik.b4a.com.google.android.gms.maps.model.PolylineOptions;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /** A module with an Activate sub but no Deactivate sub. */
    public static class HalfModule {
        /**
         * Found by its "_loc_activate" name; the missing "_loc_deactivate" is what the second test
         * relies on.
         */
        public static String _loc_activate(CustomLocationSource.OnLocationChangedListener l) { return ""; }
    }

    @Test
    public void callerFixReachesMapUntilDeactivated() {
        Location fix = new Location("own");
        CustomLocationSource source = MapsExample.locationSource(MapsExample.class);
        // showOnMap returns what the map received: the one fix. A null listener afterwards shows
        // that deactivation dropped it.
        assertEquals(java.util.List.of(fix), MapsExample.showOnMap(source, fix));
        assertNull(MapsExample.mapListener);
    }

    @Test
    public void missingSubLeavesSourceUninitialized() {
        assertFalse(MapsExample.locationSource(HalfModule.class).IsInitialized());
    }

    @Test
    public void polylineKeepsPointsAndStyle() {
        PolylineOptions po = MapsExample.route();
        List pts = po.getPoints();
        assertEquals(4, pts.getSize());
        assertEquals(new LatLng(50.08, 14.43), pts.Get(1));
        assertEquals(new LatLng(51.5, -0.12), pts.Get(3));
        // Opaque red in ARGB.
        assertEquals(0xFFFF0000, po.getColor());
        assertTrue(po.getGeodesic());
        assertEquals(8f, po.getWidth(), 0);
        assertEquals(2f, po.getZIndex(), 0);
        assertFalse(po.getVisible());
    }
}
