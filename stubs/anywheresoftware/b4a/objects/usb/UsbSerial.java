// Stand-in for B4A's stream-style USB serial: the bulk endpoints of a USB device, opened through Android's UsbManager, as streams.
package anywheresoftware.b4a.objects.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class UsbSerial extends AbsObjectWrapper<UsbDeviceConnection> {
    UsbInterface usbInterface;
    private UsbEndpoint in, out;
    private UsbRequest request;

    /** Opens the device and claims interface number iface (-1: the first one with bulk endpoints both ways). */
    public void Open(UsbDevice device, int iface) {
        for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
            UsbInterface f = device.getInterface(i);
            in = out = null;
            for (int e = 0; e < f.getEndpointCount(); e++) {
                UsbEndpoint p = f.getEndpoint(e);
                if (p.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (p.getDirection() == UsbConstants.USB_DIR_IN) in = p; else out = p;
                }
            }
            if ((iface == -1 || iface == f.getId()) && in != null && out != null) usbInterface = f;
        }
        UsbDeviceConnection c = ((UsbManager) BA.applicationContext.getSystemService(Context.USB_SERVICE)).openDevice(device);
        c.claimInterface(usbInterface, true);
        request = new UsbRequest();
        request.initialize(c, in);
        setObject(c);
    }

    /** Reads one bulk packet (up to the endpoint's packet size) at a time. */
    public InputStream GetInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                ByteBuffer packet = ByteBuffer.allocate(Math.min(len, in.getMaxPacketSize()));
                if (!request.queue(packet) || getObject() == null || getObject().requestWait() != request) {
                    return -1;
                }
                packet.flip();
                int n = packet.remaining();
                packet.get(b, off, n);
                return n;
            }
        };
    }

    public OutputStream GetOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (getObject().bulkTransfer(out, b, off, len, 1000) < 0) {
                    throw new IOException("USB write failed");
                }
            }
        };
    }

    public void Close() {
        if (getObject() == null) {
            return;
        }
        request.close();
        getObject().releaseInterface(usbInterface);
        getObject().close();
        setObject(null);
        usbInterface = null;
    }
}
