// Stand-in for the felUsbSerial library: a CDC serial device on Android's UsbDeviceConnection, read on a thread raising <event>_DataAvailable.
package anywheresoftware.b4a.objects.usb;

import android.hardware.usb.UsbDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import anywheresoftware.b4a.BA;

public class felUsbSerial extends UsbSerial {
    private String event;
    private int baudRate = 9600, dataBits = 8;

    public void Initialize(String event, UsbDevice device, int iface) {
        this.event = event;
        Open(device, iface);
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        setLineCoding();
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        setLineCoding();
    }

    // CDC SET_LINE_CODING: rate (4 bytes, little-endian), 1 stop bit, no parity, data bits
    private void setLineCoding() {
        // Only the CDC request is sent, so FTDI, CP210x or CH34x chips keep their settings here,
        // unlike felUsbSerial, which also drives those chips.
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), 0, 0, (byte) dataBits};
        getObject().controlTransfer(0x21, 0x20, 0, usbInterface.getId(), coding, coding.length, 1000);
    }

    public void StartReading(BA ba) {
        InputStream in = GetInputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    ba.raiseEventFromDifferentThread(this, event + "_DataAvailable", Arrays.copyOf(buffer, n));
                }
            } catch (IOException ignored) {
                // the device is gone: stop reading
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void Write(byte[] data) throws IOException {
        GetOutputStream().write(data);
    }
}
