// Stand-in for B4A's BLE2 library (BleManager2): hands on to Android's BluetoothAdapter, BluetoothLeScanner and BluetoothGatt.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class BleManager2 {
    public static final int STATE_POWERED_OFF = BluetoothAdapter.STATE_OFF, STATE_POWERED_ON = BluetoothAdapter.STATE_ON, STATE_UNSUPPORTED = -1;
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BA ba;
    private String event;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private boolean allowDuplicates;
    private final HashSet<String> found = new HashSet<>();
    private final LinkedList<Object> reads = new LinkedList<>(); // characteristics to read, each service after its own
    private Map readValues;

    public void Initialize(BA ba, String event) {
        this.ba = ba;
        this.event = event + "_";
        adapter = ((BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BA.applicationContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    raise("StateChanged", state == BluetoothAdapter.STATE_ON ? STATE_POWERED_ON : STATE_POWERED_OFF);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
    }

    public int getState() {
        return adapter == null ? STATE_UNSUPPORTED : adapter.getState() == BluetoothAdapter.STATE_ON ? STATE_POWERED_ON : STATE_POWERED_OFF;
    }

    /** Scans for peripherals that offer one of the service ids (all peripherals when the list is not initialized). */
    public void Scan2(List serviceIds, boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
        found.clear();
        ArrayList<ScanFilter> filters = null;
        if (serviceIds.IsInitialized()) {
            filters = new ArrayList<>();
            for (Object id : serviceIds.getObject()) filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString((String) id)).build());
        }
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
    }

    public void StopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void Connect2(String mac, boolean autoConnect) {
        gatt = adapter.getRemoteDevice(mac).connectGatt(BA.applicationContext, autoConnect, gattCallback);
    }

    public void Disconnect() {
        if (gatt != null) {
            BluetoothGatt g = gatt;
            gatt = null;
            reads.clear();
            g.disconnect();
            g.close();
        }
    }

    /** Reads every characteristic of the service, then raises DataAvailable(serviceId, Map of characteristic id to bytes). */
    public void ReadData(String serviceId) {
        ReadData2(serviceId, null);
    }

    public void ReadData2(String serviceId, String characteristicId) {
        BluetoothGattService s = service(serviceId);
        if (s == null) {
            return;
        }
        boolean idle = reads.isEmpty();
        for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
            if (characteristicId == null || c.getUuid().toString().equalsIgnoreCase(characteristicId)) reads.add(c);
        }
        reads.add(s);
        if (idle) {
            readNext();
        }
    }

    public void SetNotify(String serviceId, String characteristicId, boolean notify) {
        BluetoothGattCharacteristic c = characteristic(serviceId, characteristicId);
        if (c == null) {
            return;
        }
        gatt.setCharacteristicNotification(c, notify);
        BluetoothGattDescriptor d = c.getDescriptor(NOTIFY_CONFIG);
        if (d != null) {
            gatt.writeDescriptor(d, notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
    }

    /** Writes the bytes; WriteComplete(characteristicId, status) follows from the message queue. Throws with no connection or no such id. */
    public void WriteData(String serviceId, String characteristicId, byte[] data) {
        BluetoothGattCharacteristic c = characteristic(serviceId, characteristicId);
        if (c == null) {
            throw new RuntimeException(gatt == null ? "Not connected." : "No characteristic " + characteristicId + " in service " + serviceId + ".");
        }
        int status = gatt.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (status != BluetoothStatusCodes.SUCCESS) {
            ba.raiseEventFromDifferentThread(this, event + "WriteComplete", c.getUuid().toString(), status);
        }
    }

    private BluetoothGattService service(String id) {
        if (gatt != null) {
            for (BluetoothGattService s : gatt.getServices()) if (s.getUuid().toString().equalsIgnoreCase(id)) return s;
        }
        return null;
    }

    private BluetoothGattCharacteristic characteristic(String serviceId, String id) {
        BluetoothGattService s = service(serviceId);
        if (s != null) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) if (c.getUuid().toString().equalsIgnoreCase(id)) return c;
        }
        return null;
    }

    private void readNext() {
        while (!reads.isEmpty()) {
            Object next = reads.peek();
            if (next instanceof BluetoothGattService) {
                reads.poll();
                Map values = readValues == null ? newMap() : readValues;
                readValues = null;
                raise("DataAvailable", ((BluetoothGattService) next).getUuid().toString(), values);
            } else if (gatt.readCharacteristic((BluetoothGattCharacteristic) next)) {
                return; // onCharacteristicRead goes on
            } else {
                reads.poll();
            }
        }
    }

    private static Map newMap() {
        Map m = new Map();
        m.Initialize();
        return m;
    }

    /** Android's callbacks come on the main thread (raised there and then) or on a binder thread (posted). */
    private void raise(String name, Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ba.raiseEvent(this, event + name, params);
        } else {
            ba.raiseEventFromDifferentThread(this, event + name, params);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice d = result.getDevice();
            if (!allowDuplicates && !found.add(d.getAddress())) {
                return;
            }
            Map advertisingData = newMap(); // AD type -> data
            byte[] b = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
            for (int i = 0; i + 1 < b.length && b[i] > 0; i += b[i] + 1) {
                advertisingData.Put((int) b[i + 1], Arrays.copyOfRange(b, i + 2, Math.min(b.length, i + 1 + b[i])));
            }
            raise("DeviceFound", d.getName(), d.getAddress(), advertisingData, (double) result.getRssi());
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                raise("Disconnected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            List ids = new List();
            ids.Initialize();
            for (BluetoothGattService s : g.getServices()) ids.Add(s.getUuid().toString());
            raise("Connected", ids);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            reads.poll();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (readValues == null) readValues = newMap();
                readValues.Put(c.getUuid().toString(), value);
            }
            readNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            Map values = newMap();
            values.Put(c.getUuid().toString(), value);
            raise("DataAvailable", c.getService().getUuid().toString(), values);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            ba.raiseEventFromDifferentThread(BleManager2.this, event + "WriteComplete", c.getUuid().toString(), status);
        }
    };
}
