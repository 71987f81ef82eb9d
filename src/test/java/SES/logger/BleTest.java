/*
 * Drives btservice's BLE paths against Robolectric's Bluetooth shadows after starting the whole
 * app. Helpers build a named scan result, a device record, and a GATT service with one
 * characteristic that can be read and written. The tests check that a scan needs power and
 * location permission and lists each address once; that a connected GATT is discovered, read,
 * written and closed; and that adapter power broadcasts reach btservice's state text and main's
 * label. Failed sends are checked through BtServiceTest.logged.
 */
package SES.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * One address shared by seen() and device(), so the scan and the connect concern the same
     * BluetoothDevice.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    final Application app = RuntimeEnvironment.getApplication();
    BluetoothAdapter adapter;

    @Before
    public void start() throws Exception {
        // Starts the app with no setup hook before every test, so each test begins from freshly
        // set globals.
        Launch.startApp(null);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    ScanResult seen(String name, String mac) {
        // The name is set on the shadow of the adapter's device for that address; a null name
        // gives a device with no name.
        shadowOf(adapter.getRemoteDevice(mac)).setName(name);
        // -60 is passed as the RSSI and 0 as the timestamp; there is no scan record.
        return new ScanResult(adapter.getRemoteDevice(mac), null, -60, 0);
    }

    static main._nameandmac device(String mac) {
        main._nameandmac d = new main._nameandmac();
        // Initialize runs first so the name and address are not overwritten with empty strings.
        d.Initialize();
        d.Name = "Meter";
        d.Mac = mac;
        return d;
    }

    static BluetoothGattService service(String id, String characteristic, String value) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // The value is a newline-ended reading, so the read test can find it at the end of
        // _txtlog.
        c.setValue(value.getBytes());
        s.addCharacteristic(c);
        return s;
    }

    @Test
    public void scanNeedsPowerAndLocationPermissionAndListsEachDeviceOnce() throws Exception {
        // With the adapter off the scan is refused with a toast, before permission is even
        // checked.
        btservice._startscan();
        assertTrue(ShadowToast.showedToast("Not powered on."));
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        btservice._startscan();
        assertTrue(ShadowToast.showedToast("No location permission."));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Meter is then reported again by hand below, so a size of 3 shows that an address seen
        // twice is listed once.
        scanner.addScanResult(seen("Meter", MAC));
        btservice._startscan();
        ScanCallback scan = scanner.getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen("Meter", MAC));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen("Probe", "AA:BB:CC:DD:EE:02"));
        // A device with no name is kept, with an empty Name.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen(null, "AA:BB:CC:DD:EE:03"));
        assertEquals(3, btservice._founddevices.getSize());
        assertEquals("Probe", ((main._nameandmac) btservice._founddevices.Get(1)).Name);
        assertEquals("", ((main._nameandmac) btservice._founddevices.Get(2)).Name);
        btservice._stopscan();
        // Stopping unregisters the scan callback from the scanner.
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void connectedPeripheralIsReadWrittenAndLetGo() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // Sending with nothing connected logs the disconnect message rather than throwing.
        btservice._sendmessage("go".getBytes());
        assertTrue(BtServiceTest.logged("Failed to send command. Disconnecting."));
        ShadowLog.clear();
        // "AB" is not a valid MAC address, so connecting fails with an Error toast that names it.
        btservice._connectble(device("AB"));
        assertTrue(ShadowToast.showedToast("Error: AB"));
        // _stopscanble with a device record is what opens the GATT here; the test takes the first
        // gatt opened on that address.
        btservice._stopscanble(device(MAC));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service("0000aaaa-0000-1000-8000-00805f9b34fb", "0000aa01-0000-1000-8000-00805f9b34fb", "1.1 bar\n"));
        shadowOf(gatt).addDiscoverableService(service("0000bbbb-0000-1000-8000-00805f9b34fb", "0000bb01-0000-1000-8000-00805f9b34fb", "4.2 bar\n"));
        // Reporting the connection sets btservice's flag and turns main's label to Connected.
        shadowOf(gatt).notifyConnection(MAC);
        assertTrue(btservice._ble_connected);
        assertEquals("BLE: Connected", main._blestate);

        // With _readingservices set, the first _readdata picks the last service's characteristic
        // for notify and write, and the second reads its value into the log.
        main._readingservices = true;
        btservice._readdata(); // learns the last service's characteristic
        BluetoothGattService last = gatt.getServices().get(1);
        BluetoothGattCharacteristic c = last.getCharacteristics().get(0);
        assertEquals(last.getUuid() + " " + c.getUuid() + " " + c.getUuid(),
                btservice._notifyserviceuuid + " " + btservice._notifychar + " " + btservice._writechar);
        btservice._readdata();
        assertTrue(logger2._txtlog.endsWith("\n" + new String(c.getValue())));

        btservice._sendmessage("go".getBytes());
        // The write completes on the main looper, so idling lets it and its callback run before
        // the bytes are checked.
        Launch.idle();
        assertEquals("go", new String(shadowOf(gatt).getLatestWrittenBytes()));
        // The failure result applies only to later writes, so nothing is logged until the next
        // send.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED);
        assertFalse(BtServiceTest.logged("Failed to send command"));
        btservice._sendmessage("no".getBytes());
        Launch.idle();
        assertTrue(BtServiceTest.logged("Failed to send command. Disconnecting."));

        // Closes the gatt and resets both the flag and main's label.
        btservice._disconnect();
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(btservice._ble_connected);
        assertEquals("BLE: Disconnected", main._blestate);
    }

    @Test
    public void powerChangesReachMain() {
        // Set by hand so the test can see the power-off broadcast clear it.
        btservice._ble_connected = true;
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            // OFF is sent first and then ON, with the looper idled each time so btservice's
            // receiver runs before _statetext is checked.
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            Launch.idle();
            assertEquals(state == BluetoothAdapter.STATE_ON ? "POWERED ON" : "POWERED OFF", btservice._statetext);
        }
        // Power coming back ON does not restore the connection flag.
        assertFalse(btservice._ble_connected);
        assertEquals("BLE: Disconnected", main._blestate);
    }
}
