/*
 * Wraps a Maps location source so that its activate and deactivate calls become two B4A events
 * named from one prefix. Initialize builds the source only when both subs exist. On activation,
 * the platform's listener is wrapped and passed to the Activate sub, which sends fixes back
 * through OnLocationChanged until Deactivate is raised.
 */
package uk.co.jalmevik.b4a.com.google.android.gms.maps;

import android.location.Location;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.google.android.gms.maps.LocationSource;

@BA.ShortName("CustomLocationSource")
public class CustomLocationSource extends AbsObjectWrapper<LocationSource>{
    public void Initialize(final BA ba, String eventName) {
        // Sub lookups compare lowercase names, so a prefix such as "Gps" becomes "gps_activate"
        // and "gps_deactivate".
        final String activateEventName = (eventName + "_Activate").toLowerCase(BA.cul);
        final String deactivateEventName = (eventName + "_Deactivate").toLowerCase(BA.cul);
        if (ba.subExists(activateEventName) && ba.subExists(deactivateEventName)) {
            setObject(new LocationSource() {
                @Override
                public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
                    ba.raiseEvent(null, activateEventName, new CustomLocationSource.OnLocationChangedListener(onLocationChangedListener));
                }

                @Override
                public void deactivate() {
                    ba.raiseEvent(null, deactivateEventName);
                }
            });
        } else {
            // If either sub is missing, no object is set and the wrapper stays uninitialized.
            BA.LogError("Failed to Initialize CustomLocationSource: callback subs not found");
        }
    }

    @BA.ShortName("OnLocationChangedListener")
    public static class OnLocationChangedListener extends AbsObjectWrapper<LocationSource.OnLocationChangedListener>{
        /**
         * Leaves the wrapper empty until setObject supplies a listener.
         */
        public OnLocationChangedListener() {}

        public OnLocationChangedListener(LocationSource.OnLocationChangedListener onLocationChangedListener) {
            setObject(onLocationChangedListener);
        }

        public void OnLocationChanged(Location location) {
            getObject().onLocationChanged(location);
        }
    }
}
