// Stand-in for B4A's USB library: hands on to Android's UsbManager.
package anywheresoftware.b4a.objects.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class UsbManagerWrapper {
    private UsbManager manager;

    public void Initialize() {
        manager = (UsbManager) BA.applicationContext.getSystemService(Context.USB_SERVICE);
    }

    public UsbDeviceWrapper[] GetDevices() {
        UsbDeviceWrapper[] devices = new UsbDeviceWrapper[manager.getDeviceList().size()];
        int i = 0;
        for (UsbDevice d : manager.getDeviceList().values()) {
            devices[i] = new UsbDeviceWrapper();
            devices[i++].setObject(d);
        }
        return devices;
    }

    public boolean HasPermission(UsbDevice device) {
        return manager.hasPermission(device);
    }

    public void RequestPermission(UsbDevice device) {
        Context c = BA.applicationContext;
        manager.requestPermission(device, PendingIntent.getBroadcast(c, 0,
                new Intent(c.getPackageName() + ".USB_PERMISSION").setPackage(c.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
    }

    public static class UsbDeviceWrapper extends AbsObjectWrapper<UsbDevice> {
        public String getDeviceName() {
            return getObject().getDeviceName();
        }

        public int getDeviceClass() {
            return getObject().getDeviceClass();
        }
    }
}
