/*
 * Wraps an Android BLE GATT client in a bound service. A caller supplies the adapter through the
 * constructor or OpenBth, then calls ConnectBth, waits in FindService for discovery, enables
 * notifications and writes through SendData. GATT callbacks update the shared fields intentAction,
 * havefind and isreset, and the blocking methods FindService and DisconnectBth poll those fields
 * in sleep loops. Incoming characteristic values and status strings are wrapped in BLEDataEvent
 * objects and pushed to every listener registered on eobject. DisconnectBth or CloseBth ends the
 * session.
 */
package com.miderix.api.cls;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BlueTooth4_C extends Service {

    /**
     * Not assigned in this class; broadcastUpdate checks READ and PASS for null before matching
     * incoming values against them.
     */
    public static UUID UUID_BLH_COMMUNICATIONDATASEVICE;
    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_WRITE;
    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_READ;

    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_PASS;

    /**
     * Extra characteristics whose values are forwarded as data events; the constructor creates it,
     * and broadcastUpdate calls contains on it with no null check.
     */
    public List<UUID> UUID_BLH_COMMUNICATIONDATANOTITY_READ_List;

    private final static String TAG = BlueTooth4_C.class.getSimpleName();
    /**
     * These strings become event sources, and intentAction holds whichever one the connection
     * callback set last.
     */
    public static String STATE_CONNECTED = "STATE_CONNECT";
    public static String STATE_DISCONNECTED = "STATE_DISCONNECT";
    public static String STATE_WRITESUS = "WRITESUS";
    private int readtimeout = 3000;

    private int writetimeout = 3000;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    private String mBluetoothDeviceAddress;

    /**
     * Latest connection state, set by the GATT callback and cleared to empty by ConnectBth,
     * ReConnect and DisconnectBth; FindService waits for it to become STATE_CONNECTED before
     * starting discovery.
     */
    String intentAction = "";

    private String stadecri;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt,
		final int status, final int newState) {

	    // Once set, nothing in this class clears isreset, so IsReset keeps reporting true for the
	    // life of the object.
	    if (status != 0) {
		isreset = true;
	    }

	    if (newState == BluetoothProfile.STATE_CONNECTED) {

		intentAction = STATE_CONNECTED;
		LOGD(" Bt4 Connected state:" + String.valueOf(status)
			+ " nstate:" + String.valueOf(newState));
		broadcastUpdate(intentAction);
	    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

		intentAction = STATE_DISCONNECTED;
		LOGD(" Bt4 DisConnected state:" + String.valueOf(status)
			+ " nstate:" + String.valueOf(newState));

		// Clearing havefind here is what lets the wait loop in DisconnectBth exit.
		havefind = false;

		broadcastUpdate(intentAction);

	    } else {
		LOGD(" Bt4 state:" + String.valueOf(status) + " nstate:"
			+ String.valueOf(newState));
	    }
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt,
		final int status) {
	    LOGD("Service status " + String.valueOf(status));
	    if (status == BluetoothGatt.GATT_SUCCESS) {
		// FindService polls this flag to learn that discovery has finished.
		havefind = true;
	    } else {
		havefind = false;
	    }
	}

	@Override
	public void onCharacteristicRead(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic,
		final int status) {
	    if (status == BluetoothGatt.GATT_SUCCESS) {
		// Values requested by readCharacteristic go through the same UUID filter as notifications.
		broadcastUpdate("", characteristic);
	    }
	}

	@Override
	public void onCharacteristicChanged(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic) {

	    // Fires for characteristics whose notifications were turned on by
	    // setCharacteristicNotification.
	    broadcastUpdate("READDATA", characteristic);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCharacteristicWrite(final BluetoothGatt gatt,
		final BluetoothGattCharacteristic characteristic,
		final int status) {

	    if (status == BluetoothGatt.GATT_SUCCESS) {
		// Only successful writes produce a WRITESUS event; a failed write produces no event at
		// all.
		haswrite = true;
		broadcastUpdate("WRITESUS");
	    }

	}

	@SuppressLint("NewApi")
	@Override
	public void onReliableWriteCompleted(final BluetoothGatt gatt,
		final int status) {

	    mBluetoothGatt.abortReliableWrite();
	}
    };

    private void LOGD(final String logstr) {
	Log.d("MYINFO", logstr);
    }

    public static UUID UUID_HEART_RATE_MEASUREMENT = UUID
	    .fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Unboxes a list of Byte into an array of the same length; an element that is not a Byte
     * throws ClassCastException, and a null element throws NullPointerException.
     */
    public static byte[] CollectionTobyteArray(final List li) {
	final Iterator itor = li.iterator();
	final byte[] backdata = new byte[li.size()];

	int i = 0;
	while (itor.hasNext()) {
	    backdata[i++] = (Byte) itor.next();
	}
	return backdata;
    }

    public static int[] CollectionTointArray(final List li) {
	final Iterator itor = li.iterator();
	final int[] backdata = new int[li.size()];

	int i = 0;
	while (itor.hasNext()) {
	    backdata[i++] = (Integer) itor.next();
	}
	return backdata;
    }

    private byte[] IntToByteArray(final int i) {
	byte[] result = new byte[4];

	result[0] = (byte) (i >> 24 & 0xFF);
	result[1] = (byte) (i >> 16 & 0xFF);
	result[2] = (byte) (i >> 8 & 0xFF);
	result[3] = (byte) (i & 0xFF);

	return result;
    }

    public class BLEServices {
	String Uuid;
	List<BLECharater> Lbles;

	public BLEServices(final String uuid, final List<BLECharater> lbles) {
	    this.Uuid = uuid;
	    this.Lbles = lbles;
	}

	public String UUID() {
	    return this.Uuid;
	}

	public List<BLECharater> BLElist() {
	    return this.Lbles;
	}
    }

    public class BLECharater {
	String Uuid;
	String Info;

	public BLECharater(final String uuid, final String info) {
	    this.Uuid = uuid;
	    this.Info = info;
	}

	public String UUID() {
	    return this.Uuid;
	}

	public String INFO() {
	    return this.Info;
	}
    }

    /**
     * Status events carry the action string itself as the source, so listeners tell the kinds
     * apart by source type: String here, byte[] in the overload below.
     */
    private void broadcastUpdate(final String action) {

	eobject.notifies(new BLEDataEvent(action));
    }

    /**
     * Since && binds tighter than ||, each null check guards only its own comparison. A value is
     * forwarded when the UUID matches READ, any entry of the READ list, or PASS, and null or empty
     * values are dropped.
     */
    private void broadcastUpdate(final String action,
	    final BluetoothGattCharacteristic characteristic) {
	if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
	    final Integer flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
	    int format = -1;
	    if (flag != null && (flag & 0x01) != 0) {
		format = BluetoothGattCharacteristic.FORMAT_UINT16;
	    } else {
		format = BluetoothGattCharacteristic.FORMAT_UINT8;
	    }
	    final Integer heartRate = characteristic.getIntValue(format, 1);
	}
	if (UUID_BLH_COMMUNICATIONDATANOTITY_READ != null
		&& UUID_BLH_COMMUNICATIONDATANOTITY_READ.equals(characteristic
			.getUuid())
		|| UUID_BLH_COMMUNICATIONDATANOTITY_READ_List
			.contains(characteristic.getUuid())
		|| UUID_BLH_COMMUNICATIONDATANOTITY_PASS != null
		&& UUID_BLH_COMMUNICATIONDATANOTITY_PASS.equals(characteristic
			.getUuid())) {
	    final byte[] data = characteristic.getValue();
	    if (data != null && data.length > 0) {
		eobject.notifies(new BLEDataEvent(data));
	    }
	}
    }

    private final IBinder mBinder = new LocalBinder();

    List<BluetoothGattService> Lbg = new ArrayList<BluetoothGattService>();

    boolean hasfoundff = false;

    /**
     * The READ list must exist before any callback reaches broadcastUpdate, which is why it is
     * created here.
     */
    public BlueTooth4_C(final BluetoothAdapter ba) {
	mBluetoothAdapter = ba;
	UUID_BLH_COMMUNICATIONDATANOTITY_READ_List = new ArrayList<UUID>();

    }

    /**
     * Returns null before any connection; otherwise it replaces Lbg with the gatt's current
     * service list.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
	if (mBluetoothGatt == null) {
	    return null;
	}

	Lbg = mBluetoothGatt.getServices();

	return Lbg;
    }

    /**
     * Results go to the given callback, and StopFindBth needs that same callback object to stop
     * the scan.
     */
    public boolean StartFindBth(BluetoothAdapter.LeScanCallback mLeScanCallback) {
	return mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public boolean StopFindBth(BluetoothAdapter.LeScanCallback mLeScanCallback) {

	mBluetoothAdapter.stopLeScan(mLeScanCallback);
	return true;
    }

    /**
     * Returns 0 on success, 1 when no manager is stored or given, and 2 when the manager has no
     * adapter. A manager kept from an earlier call takes precedence, and bm is then ignored.
     */
    public int OpenBth(BluetoothManager bm) {

	if (mBluetoothManager == null) {
	    mBluetoothManager = bm;

	    if (mBluetoothManager == null) {
		return 1;
	    }
	}
	mBluetoothAdapter = mBluetoothManager.getAdapter();
	if (mBluetoothAdapter == null) {
	    return 2;
	}

	return 0;
    }

    public class NearBlueToothInfo {
	public String devname;
	public String devaddr;
    }

    /**
     * Returns -1 when there was no earlier connection or the gatt has been closed, 0 when the
     * reconnect request is accepted, and 1 otherwise. Clearing intentAction makes FindService wait
     * for a fresh connected callback.
     */
    public int ReConnect() {
	intentAction = "";

	if (mBluetoothDeviceAddress == null || mBluetoothGatt == null) {

	    return -1;
	}

	if (mBluetoothGatt.connect()) {
	    return 0;
	}

	return 1;

    }

    /**
     * Returns 0 as soon as connectGatt is issued; the link completes later in
     * onConnectionStateChange, so callers must wait for it, as FindService does, before using the
     * gatt. Returns -1 for a missing adapter or address and 2 when no device is returned.
     */
    public int ConnectBth(String address, boolean istheonedevice) {

	if (mBluetoothAdapter == null || address == null) {
	    return -1;
	}

	intentAction = "";

	Log.d("MYINFO", "Bt4..1");

	BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	if (device == null) {
	    return 2;
	}

	Log.d("MYINFO", "Bt4..2");

	// A gatt from an earlier connect is closed first. connectGatt needs a Context, and the
	// service itself serves as one; autoConnect false requests a direct connection attempt.
	CloseBth();
	mBluetoothGatt = device.connectGatt(this, false, mGattCallback);

	mBluetoothDeviceAddress = address;

	Log.d("MYINFO", "Bt4..3");

	return 0;
    }

    public int DisconnectBth() {
	// Keeps STATE_DISCONNECTED if the callback already reported it; any other state is cleared.
	if (intentAction != STATE_DISCONNECTED) {
	    intentAction = "";
	}

	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	    return 0;
	}

	mBluetoothGatt.disconnect();

	// Polls once a second until the disconnect callback clears havefind or the thread is
	// interrupted, whose status is kept; if services were never found, the loop is skipped.
	while (havefind) {
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		e.printStackTrace();
		Thread.currentThread().interrupt();
		break;
	    }
	}

	Log.d("MYINFO", "Bt4..dispose");
	// Once the gatt is closed and nulled, a later ReConnect returns -1, and a new ConnectBth is
	// needed.
	CloseBth();

	return 0;
    }

    /**
     * A second call finds the gatt null and does nothing.
     */
    public int CloseBth() {
	if (mBluetoothGatt != null) {
	    mBluetoothGatt.close();
	    mBluetoothGatt = null;
	}

	return 0;
    }

    private BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Enabling notification locally only routes notifications to this client. Writing the
     * configuration descriptor is what asks the peripheral to send them. Returns silently when not
     * connected.
     */
    public void setCharacteristicNotification(
	    BluetoothGattCharacteristic characteristic, boolean enabled) {
	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	    return;
	}
	mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

	BluetoothGattDescriptor descriptor = characteristic
		.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));

	if (descriptor != null) {
	    descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	    mBluetoothGatt.writeDescriptor(descriptor);
	}

    }

    /**
     * The value arrives later, in onCharacteristicRead, as a data event rather than as a return
     * value.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
	if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	    Log.w(TAG, "BluetoothAdapter not initialized");
	    return;
	}
	mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * True from successful service discovery until disconnect; it is written from the callback
     * thread and polled by FindService and DisconnectBth.
     */
    boolean havefind = false;

    public boolean HaveFind() {
	return havefind;
    }

    boolean isreset = false;

    public boolean IsReset() {
	return isreset;
    }

    /**
     * Runs two phases, each bounded by timeout ms and polled in 100 ms steps: first wait for the
     * connected state and start discovery, then wait for havefind. For example, with timeout 5000
     * and no connection, it returns null after about 5 s and skips the second phase. Returns null
     * when the gatt is null, discovery cannot start, or discovery does not finish in time.
     */
    public List<BluetoothGattService> FindService(int timeout) {
	// Cleared first so that a true left over from an earlier discovery is not taken as this call's
	// result.
	havefind = false;

	if (this.mBluetoothGatt == null) {
	    return null;
	}

	boolean hasdiscoverservice = false;
	long enterTime = System.currentTimeMillis();
	while (System.currentTimeMillis() - enterTime < timeout) {
	    if (intentAction == STATE_CONNECTED) {
		hasdiscoverservice = this.mBluetoothGatt.discoverServices();

		if (hasdiscoverservice) {
		    LOGD("discoverService sucessful");
		} else {
		    LOGD("discoverService failed");
		}
		break;
	    } else {
		try {
		    Thread.sleep(100);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}

	if (hasdiscoverservice) {

	    enterTime = System.currentTimeMillis();
	    while (System.currentTimeMillis() - enterTime < timeout) {

		try {
		    Thread.sleep(100);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
		if (havefind == true) {
		    break;
		}

	    }

	    if (havefind) {
		return this.mBluetoothGatt.getServices();

	    } else {
		return null;
	    }

	} else {
	    return null;
	}

    }

    public int RevdBth(final byte[] buffer, final int offset, final int length) {
	long enterTime = System.currentTimeMillis();
	while (System.currentTimeMillis() - enterTime < readtimeout) {
	    try {
		Thread.sleep(20);
	    } catch (InterruptedException e) {

	    }
	}

	return length;
    }

    /**
     * Set by a successful write callback; writeReliableCharacteristic waits on it before executing.
     */
    volatile boolean haswrite = false;

    /**
     * The value must already be set on CurBGC; returns true when beginReliableWrite succeeds, the
     * write is confirmed within writetimeout ms, and executeReliableWrite returns true. Otherwise
     * the reliable write is aborted and false is returned.
     */
    public boolean writeReliableCharacteristic(
	    BluetoothGattCharacteristic CurBGC) {

	if (this.mBluetoothGatt != null && this.mBluetoothGatt.beginReliableWrite()) {
	    haswrite = false;
	    if (mBluetoothGatt.writeCharacteristic(CurBGC)) {
		long enterTime = System.currentTimeMillis();
		while (!haswrite && System.currentTimeMillis() - enterTime < writetimeout) {
		    try {
			Thread.sleep(20);
		    } catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			break;
		    }
		}
	    }

	    if (haswrite && this.mBluetoothGatt.executeReliableWrite()) {

		return true;
	    }
	    this.mBluetoothGatt.abortReliableWrite();
	}
	return false;
    }

    /**
     * Copies the slice into a fresh array so the characteristic value holds exactly those bytes;
     * off 2 and length 3 sends bytes 2 to 4. The return value only says whether the write was
     * queued, and completion later arrives as a WRITESUS event.
     */
    public boolean SendData(BluetoothGattCharacteristic CurBGC, byte[] sendata,
	    int off, int length) {

	if (CurBGC != null && this.mBluetoothGatt != null) {
	    int charaProp = CurBGC.getProperties();
	    if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE
		    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {

		byte[] fsdata = new byte[length];

		System.arraycopy(sendata, off, fsdata, 0, length);
		CurBGC.setValue(fsdata);
		return this.mBluetoothGatt.writeCharacteristic(CurBGC);
	    }
	}
	return false;
    }

    int needlength;

    /**
     * No event follows a descriptor write, because the callback does not override
     * onDescriptorWrite.
     */
    public boolean SendData(BluetoothGattDescriptor CurBGC, byte[] sendata,
	    int off, int length) {

	if (CurBGC != null && this.mBluetoothGatt != null) {
	    byte[] fsdata = new byte[length];

	    System.arraycopy(sendata, off, fsdata, 0, length);
	    CurBGC.setValue(fsdata);
	    return this.mBluetoothGatt.writeDescriptor(CurBGC);
	}
	return false;
    }

    /**
     * Clients bound in the same process receive the service instance itself and call its methods
     * directly.
     */
    public class LocalBinder extends Binder {

	public BlueTooth4_C getService() {
	    return BlueTooth4_C.this;
	}
    }

    /**
     * Single event hub through which every status and data event from this service is delivered.
     */
    public BLEEventSourceObject eobject = new BLEEventSourceObject();

    /**
     * The source is a String for status events and a byte[] for data events.
     */
    public class BLEDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private Object source;

	public BLEDataEvent(final Object source) {
	    super(source);
	    this.source = source;
	}

	public Object getSource() {
	    return source;
	}

	public void setSource(final Object source) {
	    this.source = source;
	}
    }

    public class BLEEventSourceObject {

	/**
	 * Being a set, a listener added twice is notified only once, and notification order is
	 * unspecified.
	 */
	private Set<BleDataEventListener> listener = new HashSet<BleDataEventListener>();
	private String name = "defaultname";

	public void addBleDataEventListener(final BleDataEventListener cel) {
	    this.listener.add(cel);
	}

	public void delBleDataEventListener(final BleDataEventListener cel) {
	    this.listener.remove(cel);
	}

	/**
	 * Listeners run synchronously on the caller's thread, which is the GATT callback thread for
	 * events from this class. Adding or removing listeners during this loop makes the iterator
	 * throw ConcurrentModificationException.
	 */
	protected void notifies(final BLEDataEvent tes) {
	    for (Iterator<BleDataEventListener> iterator = this.listener
		    .iterator(); iterator.hasNext();) {
		BleDataEventListener cel = iterator.next();
		cel.fireCusEvent(tes);
	    }
	}
    }

    /**
     * As an inner class, each listener needs an enclosing BlueTooth4_C instance to be created.
     */
    public class BleDataEventListener implements EventListener {

	public void fireCusEvent(final BLEDataEvent e) {
	}
    }

    @Override
    public IBinder onBind(final Intent intent) {
	return mBinder;
    }

    /**
     * Android calls this once all clients have unbound; the gatt is closed without a prior
     * disconnect.
     */
    @Override
    public boolean onUnbind(final Intent intent) {

	CloseBth();
	return super.onUnbind(intent);
    }
}
