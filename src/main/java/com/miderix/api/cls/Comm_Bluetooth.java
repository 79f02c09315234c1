/*
 * Provides one Communication channel over Bluetooth, either a classic link driven by Btc (type 2)
 * or a BLE link driven by Btc4 (type 4), with the type fixed by the last successful Connect.
 * Discovery results reach the SearchCallback from two places: the broadcast receiver handles
 * classic scans and mLeScanCallback handles BLE scans. On BLE, payload bytes from the Btc4
 * listener queue up in LB until RevdData drains them. State strings update connectstate, and most
 * of them are also sent to EventSourceObject listeners. For BLE the usual order is StartSearch,
 * Connect, then SetServiceUUIDs or SetUUID to choose the write characteristic CurBGC, and only
 * then Comm_Write and Comm_Read.
 */
package com.miderix.api.cls;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.norrilin.DataEvent;
import com.norrilin.EventSourceObject;
import com.norrilin.Functional;
import com.tool.log.LogD;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Comm_Bluetooth extends BroadcastReceiver implements Communication{
	/**
	 * Receives one CommBlueDev for each device reported by a classic or BLE scan; it may be called
	 * several times for the same device.
	 */
	public interface SearchCallback 
	{
		void OnSearch(CommBlueDev bd);
	}
	public interface Blue2StateCallback
	{
		void OnState(String name);
	}
	/**
	 * Search kinds used as bit flags, so StartSearch can combine them in a single int.
	 */
	public enum SearchOption
	{
		Blue(1),
		BLE(2);
		
		int p_v;
		
		private SearchOption(int v)
		{
			p_v=v;
		}
		
		public int value()
		{
			return p_v;
		}
		/**
		 * Maps 1 to Blue and 2 to BLE; any other value, including the combined 3, returns null.
		 */
		public static SearchOption valueOf(int value)
		{
			SearchOption c=null;  
	        switch(value)
	        {  
	            case 1:c=Blue;break;
	            case 2:c=BLE;break;
	        }
			return c;
		}
	}
	
	/**
	 * Values stored in connectstate and returned by ConnectState.
	 */
	public static int DISCONNECTED=0;
	public static int CONNECTING=1;
	public static int CONNECTED=2;
	
	/**
	 * Strings sent to ESO listeners by onReceive in place of the raw ACL connect and disconnect
	 * actions.
	 */
	public static String STATE_CONNECTED = "STATE_CONNECT";
	public static String STATE_DISCONNECTED = "STATE_DISCONNECT";
	
	
	Blue2StateCallback BSCallback;
	SearchCallback   SCallback;
 	int cursearchoption;
 
 
 	public final int ONLYBLUE = SearchOption.Blue.value();
	public final int ONLYBLE  = SearchOption.BLE.value();
	/**
	 * 1|2 gives 3, which asks StartSearch and StopSearch to handle both scan kinds.
	 */
	public final int ALL      = SearchOption.Blue.value()|SearchOption.BLE.value();
	
	/**
	 * Keys accepted by GetUUID; any other name returns null.
	 */
	public final String UUID_SERVICE="UUID_SERVICE";
	public final String UUID_READ="UUID_READ";
	public final String UUID_WRITE="UUID_WRITE";
	public final String UUID_PASS="UUID_PASS";
 
	private BluetoothAdapter mBluetoothAdapter;
    BlueTooth_C Btc;
    BlueTooth4_C Btc4;
    BluetoothGattCharacteristic CurBGC;
    BluetoothGattCharacteristic PwdBGC;
    /**
     * Wraps every BLE advertisement with its RSSI and passes it to the current SearchCallback; the
     * scan record bytes are not used.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = 
	    	new BluetoothAdapter.LeScanCallback() 
	        {  
	             @Override  
	             public void onLeScan(BluetoothDevice device, int rssi,
	                                  byte[] scanRecord) 
	             {  
	            	CommBlueDev cbd=new CommBlueDev(device,rssi);
	         	   if(SCallback!=null)
	         	   {
	         		   SCallback.OnSearch(cbd);
	         	   }
	           	}  
   	    };  
    IntentFilter intentFilter;
  
	/**
	 * Written by Connect, DisConnect, onReceive and the BLE listener, so it reflects whichever of
	 * them ran last.
	 */
	private int connectstate;
	/**
	 * Updated only when Connect returns 0; ReConnect and Comm_Open reuse this address and
	 * cetbluetype.
	 */
	private String cetaddress;
	private int cetbluetype;
	/**
	 * Cleared by Comm_SetParam("command_stop_revd") so that a BLE read waiting in RevdData stops
	 * early.
	 */
	public boolean iswaiting;
	
	private int readtimeout;
	private int writetimeout;
	
	EventSourceObject ESO;
	 /**
	  * Holds values from Comm_SetParam for Comm_GetParam; this class reads none of them itself.
	  */
	 private Map<String,Object>  paramo;
	 
	/**
	 * Track whether this receiver is registered (classic) and whether Bdel is attached (BLE), so
	 * nothing is added or removed twice.
	 */
	boolean islis2;
	boolean islis4;
	/**
	 * When false, a BLE Connect first runs a one-second LE scan; ResetBlueTooth sets it back to
	 * false.
	 */
	boolean ishadsearch;
	Activity Act;
	/**
	 * Set by the BLE listener when a write-success state arrives; the framed SendData clears it
	 * before each BLE chunk and waits on it.
	 */
	public boolean wrtieready;
	BlueTooth4_C.BleDataEventListener Bdel;
	private boolean setuuid;
	/**
	 * Read timeout starts at 5000 ms and write timeout at 3000 ms; the adapter is switched on at
	 * once, before any search or connect.
	 */
	public Comm_Bluetooth(Activity act) {
		readtimeout=5000;
		writetimeout=3000;
		ESO=new EventSourceObject();
		paramo=new HashMap<String,Object>();
		setuuid=false;
		framec=0;
	    framet=0;
		Act=act;
		islis2=false;
		islis4=false;
		ishadsearch=false;
		this.mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		this.mBluetoothAdapter.enable();
		Btc=new BlueTooth_C(this.mBluetoothAdapter);
		// The filter is only used when a classic search or connect registers this receiver with
		// the Activity.
		this.intentFilter = new IntentFilter();
        // Registers BroadcastReceiver
        // when a device has discovered
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        // when a bond state has changed
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // when an ACL has connected
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // when an ACL has disconnected
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        
        
        Btc4=new BlueTooth4_C(this.mBluetoothAdapter);
        
        // Btc4 needs an event source object before Bdel can be added to it in StartSearch or
        // Connect.
        Btc4.eobject=Btc4.new BLEEventSourceObject();
         
 	  // Sorts BLE events by payload type: byte arrays are data, and strings are link or write
 	  // states.
 	  Bdel=Btc4.new BleDataEventListener() 
	  {
		@Override
		public void fireCusEvent(BlueTooth4_C.BLEDataEvent e) {
			if(e.getSource().getClass()==byte[].class)
			{
			  // Appending to LB under the class lock stops RevdData from draining a partly added
			  // packet.
			  synchronized ( Comm_Bluetooth.class)
			  {
 
				byte[] data=(byte[])e.getSource();
				
				for(int i=0;i<data.length;i++)
				{
					LB.add(data[i]);
				}
			  }
			}
			else if(e.getSource().getClass()==String.class)
			{
				    // Matching uses endsWith, so a state string carrying a prefix still sets
				    // connectstate to 2 or 0.
				    if(((String)e.getSource()).endsWith(BlueTooth4_C.STATE_CONNECTED))
					{
						connectstate=CONNECTED;
					}
				    else if(((String)e.getSource()).endsWith(BlueTooth4_C.STATE_DISCONNECTED))
					{
						connectstate=DISCONNECTED;
					}
				    // Connect and disconnect strings reach this test too, so they are forwarded to
				    // ESO; only a write-success string is held back.
				    if(((String)e.getSource()).endsWith(BlueTooth4_C.STATE_WRITESUS))
				    {
				    	wrtieready=true;
				    }
				    else
				    {
				       ESO.notifies(new DataEvent(e.getSource()));
				    }
				 
			}
		}
				 	   
	    };
 
	}
	@Override
	public Object Comm_EventObject() {
 
		return ESO;
	}
	public int ConnectState()
	{
		return connectstate;
	}
	/**
	 * FIFO of received BLE bytes; RevdData and ToMatch take bytes from the head, and Comm_Clear
	 * empties it.
	 */
	List<Byte> LB=new ArrayList<Byte>();
	
	/**
	 * Writes each byte as two uppercase hex digits, for example {0x0A, 0xFF} gives "0AFF"; the
	 * zero is added when toHexString returns one digit.
	 */
	public final String bytes_Hexstr(byte[] bArray) {
		  StringBuffer sb = new StringBuffer(bArray.length);
		  String sTemp;
		  for (int i = 0; i < bArray.length; i++) {
		   sTemp = Integer.toHexString(0xFF & bArray[i]);
		   if (sTemp.length() < 2)
		    sb.append(0);
		   sb.append(sTemp.toUpperCase());
		  }
		  return sb.toString();
		 }
	/**
	 * Returns -1 if len is odd or hexbuf is null, 1 at the first non-hex character, and 0 on
	 * success; hexbuf needs at least len/2 bytes.
	 */
	public static int Str2Hex(String buf,int len,byte[] hexbuf)
	{
		if((len%2)!=0||hexbuf==null)
			return -1;
		 
	    String chex="0123456789ABCDEF";
	    byte hnx,lnx;
	    for(int i=0;i<len;i+=2)
	    {
	      hnx=(byte) chex.indexOf(buf.toUpperCase(Locale.US).substring(i, i+1));
	      lnx=(byte) chex.indexOf(buf.toUpperCase(Locale.US).substring(i+1, i+2));
	      if(hnx==-1||lnx==-1)
	      return 1;
	      // The high digit goes to the upper nibble, so "1A" gives (1<<4)|10 = 0x1A.
	      hexbuf[i/2]=(byte) (((hnx<<4)&0xFF)|(lnx&0xFF));
		}
		return 0;
	}
	/**
	 * Same as the instance version but converts only the first length bytes, which must not exceed
	 * the array size.
	 */
	public static String bytes_Hexstr(byte[] bArray,int length) {
		  StringBuffer sb = new StringBuffer(bArray.length);
		  String sTemp;
		  for (int i = 0; i < length; i++) {
		   sTemp = Integer.toHexString(0xFF & bArray[i]);
		   if (sTemp.length() < 2)
		    sb.append(0);
		   sb.append(sTemp.toUpperCase());
		  }
		  return sb.toString();
		 }
	public String GetConnectAddr()
	{
		return cetaddress;
	}
	public int getRemoveType()
	{
		return cetbluetype;
	}
	/**
	 * Saves the option and callback, then starts each scan kind whose bit is set and detaches the
	 * listener of any kind that is not. The result starts at 0; bit 0 marks a failed classic
	 * discovery and bit 1 a failed LE scan start.
	 */
	public int StartSearch(int searchoption,SearchCallback Scallback)
	{
		LogD.LOGD("StartSearch");
		int re=0;
		 
		cursearchoption=searchoption;
		SCallback=Scallback;
		// Classic results come through onReceive, so the receiver must be registered before
		// discovery begins.
		if((cursearchoption&ONLYBLUE)!=0)
	    {
			 // Registers the BroadcastReceiver when a search starts
			 if(!islis2)
			 {
		        Act.registerReceiver(this, intentFilter);
		        islis2=true;
			 }
	        if(mBluetoothAdapter.startDiscovery())
	            re=0;
	        else
	        	re=1;
	    }else
	    {
	    	   if(islis2)
	    	   {
	    		  Act.unregisterReceiver(this);
	    		  islis2=false;
	    	   }
	    }
		// Bdel is attached here as well, so BLE data and states already flow during a scan.
		if((cursearchoption&ONLYBLE)!=0)
	    {
			if(!islis4)
			{
			  Btc4.eobject.addBleDataEventListener(Bdel);
		       islis4=true;
			}
			   
	        if(!mBluetoothAdapter.startLeScan(mLeScanCallback))
	        	re|=2;
	    }else
	    {
	    	   if(islis4)
	    	   {
	    		    Btc4.eobject.delBleDataEventListener(Bdel);
	    		    islis4=false;
	    	   }
	    }
		ishadsearch=true;
		
		return re;
	}
	/**
	 * Stops only the scan kinds chosen by the last StartSearch; returns 1 if classic discovery
	 * could not be cancelled, otherwise 0.
	 */
	public int StopSearch()
	{  
		LogD.LOGD("StopSearch");
		int re=0;
		if((cursearchoption&ONLYBLUE)!=0)
	    {  
	        if(mBluetoothAdapter.cancelDiscovery())
	            re=0;
	        else
	        	re=1;
	    }
		if((cursearchoption&ONLYBLE)!=0)
	    { 
	        mBluetoothAdapter.stopLeScan(mLeScanCallback);
	    }
		return re;
	}
	public void SetBlueC2State(Blue2StateCallback bs)
	{
		BSCallback=bs;
	}
	/**
	 * Reconnects to the last successful address with the same link type; returns -1 if no connect
	 * has succeeded yet.
	 */
	public int ReConnect()
	{
		int re=-1;
		if(cetbluetype==2)
		{
		 re=Btc.ConnectBth(cetaddress);
		}else if(cetbluetype==4)
		{
		   re=Btc4.ReConnect();
		}
		
		return re;
	}
	/**
	 * Sets connectstate to CONNECTING, then moves event handling to the chosen type: classic
	 * registers the receiver and detaches Bdel, BLE does the reverse. Returns the result of the
	 * Btc or Btc4 connect call, or -1 for an unknown type.
	 */
	public int Connect(String address,int bluetype)
	{
		int re=-1;
		connectstate=CONNECTING;
		if(bluetype==2)
	    {
			if(!islis2)
			{
		        Act.registerReceiver(this, intentFilter);
		       islis2=true;
			}
		    if(islis4)
			{
				  Btc4.eobject.delBleDataEventListener(Bdel);
				 islis4=false;
			}
			re=Btc.ConnectBth(address);

	    }else if(bluetype==4)
	    {
	    	// Blocks the caller for about one second while an LE scan runs, and only on the first
	    	// BLE connect after construction or a reset.
	    	if(!ishadsearch)
 	        {
	    	  mBluetoothAdapter.startLeScan(mLeScanCallback);
 	        try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	ishadsearch=true;
	    	  mBluetoothAdapter.stopLeScan(mLeScanCallback);
 	        }
	    	if(!islis4)
			{
				 Btc4.eobject.addBleDataEventListener(Bdel);
				 islis4=true;
			}
	    	 
			if(islis2)
			{
				 Act.unregisterReceiver(this);
				 islis2=false;
			}
	    	boolean isr=false;
	    	// isr is true when connecting to an address other than the last successful one, and is
	    	// passed on to Btc4.ConnectBth.
	    	if(!address.equals(cetaddress))
	    	    isr=true;
	    	// If Btc4 reports it needs a reset, the adapter is power-cycled before connecting,
	    	// which can block for up to about 20 seconds.
	    	if(Btc4.IsReset())
			{
				ResetBlueTooth();
				Btc4.isreset=false;
			}
	    	re=Btc4.ConnectBth(address,isr);
	    }
		// Address and type are only recorded on success, so a failed attempt leaves ReConnect
		// aimed at the earlier device.
		if(re==0)
		{
			cetaddress=address;
			cetbluetype=bluetype;
		}
		return re;
	}
	/**
	 * Calls the disconnect of the recorded link type; returns -1 when nothing has been connected.
	 */
	public int DisConnect()
	{
		LogD.LOGD("Comm_disConnect");
		int re=-1;
		if(cetbluetype==2)
		{
			re=Btc.DisconnectBth();
		}else if(cetbluetype==4)
		{
			re=Btc4.DisconnectBth();
		}
		connectstate=DISCONNECTED;
		return re;
	}
	/**
	 * A value that contains ':' is taken as a device address to bond with. Any other value is
	 * taken as a hex password written to PwdBGC, and 0 means the device gave the expected reply.
	 */
	public int ToMatch(String adrorpwd)
	{
		if(adrorpwd.contains(":"))
		{
		BluetoothDevice device= mBluetoothAdapter.getRemoteDevice(adrorpwd);
		int bondState = device.getBondState(); 
        switch(bondState)  
        {  
        case BluetoothDevice.BOND_NONE:  
            try {  
        	 
        	   // createBond is called through reflection; any failure to find or call it returns
        	   // -1.
        	   Method createBondMethod = BluetoothDevice.class.getMethod("createBond");  
     		 	  createBondMethod.invoke(device);
            } catch (Exception e) {  
                return -1;  
            }   
            break;
        } 
        // Both wait loops spin without sleeping and share one 20-second limit counted from this
        // point, then return the last bond state read.
        long enterTime=System.currentTimeMillis();
        int maxtime=20*1000;
        // wait until bonding has started
        while(true)
        {
            	bondState = device.getBondState();  
            	if(bondState!=BluetoothDevice.BOND_NONE )
            		break;
            	if((System.currentTimeMillis()-enterTime) > maxtime )
            		break;
        }
        
        // wait until bonding has finished
        while(true)
        {
            	bondState = device.getBondState();  
            	if(bondState!=BluetoothDevice.BOND_BONDING )
            		break;
            	if((System.currentTimeMillis()-enterTime) > maxtime )
            		break;
        }
        
        
        return bondState;
		}else
		{
			 
			// When no password characteristic was set by the two-argument SetServiceUUIDs, this
			// branch is skipped and the method returns 0.
			if(PwdBGC!=null)
			{
				 int re=-1;
				 
				 byte[] sendata;
				 try {
					 sendata=Functional.hexstr_Bytes(adrorpwd);
				} catch (Exception e) {
 					return re;
				}
		 		// Stale bytes are cleared first, so the first bytes received after the write are
		 		// taken as the reply.
		 		Comm_Clear();
			  
		 		LogD.LOGD("Comm_Write");
		 		LogD.LOGD("Send: "+sendata.length+" bytes");
		        if( Btc4.SendData(PwdBGC, sendata,0,sendata.length))
		        {
		        	long enterTime = System.currentTimeMillis();
					// Polls every 5 ms until at least one byte arrives or readtimeout (5000 ms)
					// runs out; it does not wait for a full reply.
					while ((System.currentTimeMillis() - enterTime)<this.readtimeout) 
					{
					 
						 try {
			    			Thread.sleep(5);
			    		} catch (InterruptedException e) {
			    		}
					 
						if(LB.size()>0)
							break;
					}
					// Drained under the listener's lock, so a reply is never taken half appended.
					synchronized ( Comm_Bluetooth.class)
					  {
					if(LB.size()!=0)
					{
						 
						Byte[] queued =LB.toArray(new Byte[LB.size()]);
				   
						byte[] revdata=new byte[queued.length];
							for(int i=0;i<queued.length;i++)
							{
								try {
									revdata[i]=queued[i];
				    		    } catch (Exception e) {
				    			LogD.LOGD("read error");
				    		   }  
								 
								LB.remove(0);
							}
							String revinfo=Functional.bytes_Hexstr(revdata);
							// Every byte that has arrived is taken from LB and turned into hex;
							// only an exact match with this string gives 0, anything else gives
							// -1.
							if(revinfo.equals("030001"))
							{
								re=0;
							}
							return re; 
						}
					  }
					return re;
						
					}else
					{
						return re;
					}
			}
 		}
		return 0;
	}
	/**
	 * Removes the bond through reflection only when the link type is classic; for other types it
	 * does nothing and returns true.
	 */
	public boolean CancleMatch(String address)
	{
		if( cetbluetype==2)
		{
		  BluetoothDevice device= mBluetoothAdapter.getRemoteDevice(address);
		  Boolean returnValue = false; 
		  try {  
	            Method removeBondMethod = BluetoothDevice.class  
	            .getMethod("removeBond");  
	            returnValue = (Boolean) removeBondMethod.invoke(device);  
		  } catch (NoSuchMethodException e) {  
	            e.printStackTrace();  
	        } catch (IllegalAccessException e) {  
	            e.printStackTrace();  
	        } catch (IllegalArgumentException e) {  
	            e.printStackTrace();  
	        } catch (InvocationTargetException e) {  
	            e.printStackTrace();  
	        } 
		  return returnValue ;
		  }
		return true;
	}
	public int getState()
	{
		if(mBluetoothAdapter!=null)
			return mBluetoothAdapter.getState();
		else
			return -1;
	}
	/**
	 * Clears ishadsearch, turns the adapter off and then on again, and polls every 500 ms with a
	 * 10-second limit per phase. A phase that runs out of time does not stop the next one.
	 */
	public void ResetBlueTooth()
	{
		if (mBluetoothAdapter != null) {
			 	ishadsearch=false;
	            mBluetoothAdapter.disable();
	            long cur=System.currentTimeMillis();
	            while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF &&System.currentTimeMillis()-cur<=10000) 
	            {
	            	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	            // The default adapter is fetched again after disable, and every later call uses
	            // this new reference.
	            mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	            mBluetoothAdapter.enable(); 
	            cur=System.currentTimeMillis();
	            while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON && System.currentTimeMillis()-cur<=10000) 
	            {
	            	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	      }
	}
	/**
	 * Calls enable only when an adapter reference already exists; returns false if none was ever
	 * obtained.
	 */
	private boolean Enable()
	{
		LogD.LOGD("Enable");
		boolean re=false;
		if (mBluetoothAdapter == null) {
            re=false;
       }else
       {
    	   mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    	   re=mBluetoothAdapter.enable();
       }
		return re;
	}
	private boolean Disable()
	{
		LogD.LOGD("Disable");
		boolean re=false;
		if (mBluetoothAdapter == null) {
	            re=false;
	       }else
	       {
	    	   re=mBluetoothAdapter.disable();
	       }
 		return re;
	}
 
	 
	/**
	 * Sends the range in one call; on BLE it writes to CurBGC, so SetServiceUUIDs or SetUUID must
	 * have chosen that characteristic first.
	 */
	protected int SendData(byte[] sendata,int offset,int length)
	{
		int re=-1;
		if(cetbluetype==2)
		{
			re=Btc.SendData(sendata,offset,length);
		}else if(cetbluetype==4)
		{
			 if( Btc4.SendData(CurBGC, sendata,offset,length))
				 re=0;
			 else
				 re=-1;
		}
		return re;
	}
	int framec;
	int framet;
	 
	/**
	 * Splits the range into oncemore-byte chunks and pauses after each, for example length 10 with
	 * oncemore 4 sends 4, 4 and then the last 2. oncemore must be non-zero, and Comm_Write only
	 * calls this when framec is not 0.
	 */
	protected int SendData(byte[] sendata,int offset,int length,int oncemore,int interval)
	{
		// The chunks are copied from sendata starting at offset.
		int cc=length/oncemore;
		int re=-2;
		for(int i=0;i<cc;i++)
		{
			byte[] chunk=new byte[oncemore];
			 System.arraycopy(sendata, offset+i*oncemore, chunk, 0, chunk.length);
			 if(cetbluetype==2)
				{
					re=Btc.SendData(chunk, 0, chunk.length);
				}else if(cetbluetype==4)
				{
					wrtieready=false;
					 if( Btc4.SendData(CurBGC, chunk,0,chunk.length))
						 re=0;
					 else
						 re=-1;
				}
			 // Waits without sleeping until interval ms pass or wrtieready becomes true; on BLE
			 // wrtieready is cleared just before each chunk.
			 long enterTime=System.currentTimeMillis();
			 // wait for the write confirmation or the frame interval
				 while (((System.currentTimeMillis()-enterTime)<interval)&&!wrtieready)
				 {
					  
				}
			 if(re==-1)
					break;
		}
		
		// The last chunk is sent only if no full chunk failed; a length of 0 sends nothing and
		// returns -2.
		if(re!=-1)
		{
			if((length%oncemore)!=0)
			{
				int rest=length%oncemore;
				byte[] lastchunk=new byte[rest]; 
				System.arraycopy(sendata, offset+length-rest, lastchunk, 0,lastchunk.length);
				if(cetbluetype==2)
				{
					re=Btc.SendData(lastchunk, 0, lastchunk.length);
				}else if(cetbluetype==4)
				{
					 if( Btc4.SendData(CurBGC, lastchunk,0,lastchunk.length))
						 re=0;
					 else
						 re=-1;
				}
			}
		}
		return re;
	}
	/**
	 * On BLE it waits until LB holds length bytes, readtimeout (5000 ms) runs out, or iswaiting is
	 * cleared. It then copies up to length bytes to revdata at offset and returns how many it
	 * copied; 0 means nothing arrived.
	 */
	protected int RevdData(byte[] revdata,int offset,int length)
	{
		int re=-1;
		if(cetbluetype==2)
		{
			re=Btc.RevdBth(revdata,offset,length);
		}else if(cetbluetype==4)
		{
			iswaiting=true;
			long enterTime = System.currentTimeMillis();
			while ((System.currentTimeMillis() - enterTime)<this.readtimeout && iswaiting ) 
			{
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				// A length of 0 ends the wait after the first poll, since any LB size is at least
				// 0.
				if(LB.size()>=length)
					break;
			}
			if(LB.size()==0)
			{
				re=0;
			}else
			{
				re=length;
				
				// A short read returns what is there, for example length 8 with 5 bytes buffered
				// returns 5, and length 0 means take every buffered byte that fits after offset.
				if(length==0||LB.size()<length)
					re=LB.size();
				if(length==0&&re>revdata.length-offset)
					re=revdata.length-offset;
				
				synchronized ( Comm_Bluetooth.class)
				  {
				// toArray gives a larger array when LB holds more than re bytes; only the first re
				// are copied, so extra bytes stay queued for the next read.
				Byte[] queued =LB.toArray(new Byte[re]);
				 
				for(int i=0;i<re;i++)
				{
					int target=offset+i;
					try {
					  revdata[target]=queued[i];
    		           } catch (Exception e) {
    			     LogD.LOGD("read error");
    		        }  
					LB.remove(0);
				}
				  }
			}
			
		}
		return re;
	}
	/**
	 * Device-found broadcasts go to SearchCallback with RSSI, or 0 when the RSSI extra is missing.
	 * Each other registered action sets connectstate where it maps to a state and is forwarded to
	 * BSCallback and ESO.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();  
        if (BluetoothDevice.ACTION_FOUND.equals(action)) //是否存在藍牙裝置  
        {  
            //create an object to hold found devices  
        	BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);  
            CommBlueDev cbd=new CommBlueDev(device,rssi);  
            if(SCallback!=null)
            {
            	Log.d("MYINFO","Found:"+cbd.getName()+" "+cbd.getAddress());
                SCallback.OnSearch(cbd);
            }
        }else
        {
        	// Actions with no mapping, such as scan-mode or adapter-state changes, are forwarded
        	// under their raw action string.
        	String state=action.toString();
        	if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
        		connectstate=CONNECTED;
        		state=STATE_CONNECTED;
        	}
        	if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        		connectstate=DISCONNECTED;
        		state=STATE_DISCONNECTED;
        	}
        	if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        		if(connectstate!=CONNECTED)
        			connectstate=CONNECTING;
        		BluetoothDevice device =intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
        		 int bond = device.getBondState();
        		 System.out.println("bond:"+String.valueOf(bond));//12已配对 10未配对  
        	}
    	        	Log.d("MYINFO","Bt2:"+state);
    	        	if(BSCallback!=null)
    	        		BSCallback.OnState(state);
    	            ESO.notifies(new DataEvent(state));
        }
 	}
	/**
	 * Waits up to millsecond for BLE services and wraps each one with its characteristics. Returns
	 * null for a classic link, for an unknown type, or when no service is found.
	 */
	public  List<BlueTooth4_C.BLEServices> FindServices(int millsecond)
	{
		LogD.LOGD("Bt4 FindServices");
		 List<BlueTooth4_C.BLEServices> lbes=null;
		if(cetbluetype==2)
		{
		}else if(cetbluetype==4)
		{
			List<BluetoothGattService>  lbgs=Btc4.FindService(millsecond);
		    if(lbgs!=null&&lbgs.size()!=0)
		    {
		    	   lbes=new ArrayList<BlueTooth4_C.BLEServices>();
		    	for(Iterator<BluetoothGattService> ibg=lbgs.iterator();ibg.hasNext();)
			    {
		    		BluetoothGattService bgs=ibg.next();
					List<BluetoothGattCharacteristic> lbc= bgs.getCharacteristics();
					List<BlueTooth4_C.BLECharater> lbct=new ArrayList<BlueTooth4_C.BLECharater>();
					for(Iterator<BluetoothGattCharacteristic> ibgc=lbc.iterator();ibgc.hasNext();)
				    {
						BluetoothGattCharacteristic bgc=ibgc.next();
						// A characteristic is described only by its UUID; the label is always the
						// same fixed text.
						BlueTooth4_C.BLECharater ble=Btc4.new BLECharater(bgc.getUuid().toString(),"Unknown characteristic");
						lbct.add(ble);
				    }
 					
					BlueTooth4_C.BLEServices bles=Btc4.new BLEServices( bgs.getUuid().toString(),lbct);
					lbes.add(bles);
			    }
		    }
		}
		return lbes;
	}
	public boolean IssetUUID()
	{
		return this.setuuid;
	}
	/**
	 * These UUIDs are static fields of BlueTooth4_C, so clearing them also affects every other
	 * user of that class.
	 */
	public void ResetUUID()
	{
		BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE=null;
		BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ=null;
		BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE=null;
	    BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS=null;
        Btc4.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List.clear();
	    this.setuuid=false;	
	}
	/**
	 * Returns the UUID currently stored in the BlueTooth4_C static field named by the key, or null
	 * for an unknown key or one never set.
	 */
	public UUID GetUUID(String name)
	{
		if(name.equals(UUID_SERVICE))
		{
			return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE;
		}else if(name.equals(UUID_READ))
		{
			return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ;
		}else if(name.equals(UUID_WRITE))
		{
			return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE;
		}else if(name.equals(UUID_PASS))
		{
			return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS;
		}else
		{
			return null;
		}
	}
	/**
	 * Stores the three UUIDs statically, then searches the first matching service for the write
	 * and read characteristics. It turns on notification for each one found that can notify and
	 * keeps the write characteristic as CurBGC.
	 */
	public boolean SetServiceUUIDs(String serviceuuid,String readuuid,String writeuuid)
	{
 		boolean re=false;
 		if(cetbluetype!=2)
		{
		if(cetbluetype==4)
		{
			
			// An empty string rejects the call before any state changes; a malformed string makes
			// UUID.fromString throw.
			if("".equals(serviceuuid)||"".equals(readuuid)||"".equals(writeuuid))
			{
 				return re;
			}
			this.setuuid=true;
			BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE = UUID.fromString(serviceuuid);
			if(!"".equals(readuuid))
			  BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ= UUID.fromString(readuuid);
		    if(!"".equals(writeuuid))
		      BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE=UUID.fromString(writeuuid);
				
		    List<BluetoothGattService> lbs=Btc4.getSupportedGattServices();
            for(int i=0;i<lbs.size();i++)
		    {
            	
		    	 String svcuuid= lbs.get(i).getUuid().toString();
		    	 // Service and characteristic matching uses endsWith on the lowercase UUID text,
		    	 // so the arguments must be in that form or a matching suffix of it.
		    	 if(svcuuid.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE.toString()))
		    	 { 
		    		 	List<BluetoothGattCharacteristic> lbgc=lbs.get(i).getCharacteristics();
	                   for(int j=0;j<lbgc.size();j++)
	                   {
	                	 String charuuid= lbgc.get(j).getUuid().toString().trim(); 
	                	 //---------------------------write value   
	                 	if(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE!=null&&
	                 		 charuuid.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE.toString().trim())  )
	                         {
	                 		  int charaProp = lbgc.get(j).getProperties(); 
	                 		  if(((charaProp&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0)   )
	                          {
	                 			 Btc4.setCharacteristicNotification(lbgc.get(j), true);
	                          }
	                 		  CurBGC=lbgc.get(j);
	                          }
	                		//---------------------------notify value   
	                        if(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ!=null&&
	                        		 charuuid.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ.toString().trim()))
	                        {
	                        		 
	                        		  int charaProp = lbgc.get(j).getProperties(); 
	                        		  if(((charaProp&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0)   )
	                                  {
	                        			  Btc4.setCharacteristicNotification(lbgc.get(j), true);
	                        			  
	                                  }
	                        }
	                   }	 
		    		  break;
		    	 }
		    }
		}
            // Reached for every type except 2, so the result is true even when no service matched
            // or no link exists.
            re=true;
		}
 		return re;
	}
	/**
	 * Like the three-argument form, but looks for one password characteristic and keeps it as
	 * PwdBGC, which ToMatch uses for password writes.
	 */
	public boolean SetServiceUUIDs(String serviceuuid,String passuuid)
	{
		boolean re=false;
 		if(cetbluetype!=2)
		{
		if(cetbluetype==4)
		{
			
			if("".equals(serviceuuid)||"".equals(passuuid))
			{
 				return re;
			}
			this.setuuid=true;
			BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE = UUID.fromString(serviceuuid);
			 
			if(!"".equals(passuuid))
		    	BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS=UUID.fromString(passuuid);
				
		    List<BluetoothGattService> lbs=Btc4.getSupportedGattServices();
            for(int i=0;i<lbs.size();i++)
		    {
            	
		    	 String svcuuid= lbs.get(i).getUuid().toString();
		    	 if(svcuuid.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE.toString()))
		    	 { 
		    		 	List<BluetoothGattCharacteristic> lbgc=lbs.get(i).getCharacteristics();
	                   for(int j=0;j<lbgc.size();j++)
	                   {
	                	 String charuuid= lbgc.get(j).getUuid().toString().trim(); 
	                	 //---------------------------password value   
	                 	if(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS!=null &&
	                 		 charuuid.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS.toString().trim())  )
	                         {
	                 		  int charaProp = lbgc.get(j).getProperties(); 
	                 		  if(((charaProp&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0)   )
	                          {
	                 			 Btc4.setCharacteristicNotification(lbgc.get(j), true);
	                          }
	                 		  PwdBGC=lbgc.get(j);
	                          }
	                   }	 
		    		  break;
		    	 }
		    }
		}
            re=true;
		}
 		return re;
	}
	/**
	 * Unlike SetServiceUUIDs, this does not change the static service UUID. It enables
	 * notification on one characteristic and adds its UUID to the read list when it can notify,
	 * and sets it as CurBGC when writeable is true and it can be written.
	 */
	public boolean SetUUID(String serviceuuid,String uuid,boolean writeable)
	{
		boolean re=false;
 		if(cetbluetype!=2)
		{
		if(cetbluetype==4)
		{	
			if("".equals(uuid))
			{
 				return re;
			}
			
		    List<BluetoothGattService> lbs=Btc4.getSupportedGattServices();
            for(int i=0;i<lbs.size();i++)
		    {
            	
		    	 String svcuuid= lbs.get(i).getUuid().toString();
		    	 // Only the first service and the first characteristic whose UUID text ends with
		    	 // the argument are used; later matches are ignored.
		    	 if(svcuuid.endsWith(serviceuuid))
		    	 { 
		    		 List<BluetoothGattCharacteristic> lbgc=lbs.get(i).getCharacteristics();
		    		 for(int j=0;j<lbgc.size();j++)
		             {
	                	 String charuuid= lbgc.get(j).getUuid().toString().trim(); 
	                	 if(charuuid.endsWith(uuid))
	                	 {	
		                	int charaProp = lbgc.get(j).getProperties(); 
		                	if(((charaProp&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0)   )
		                	{
		                		Btc4.setCharacteristicNotification(lbgc.get(j), true);
		                		Btc4.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List.add(UUID.fromString( uuid));
		                		
		                	}
		                	if(writeable)
		                	{
		                		if( ((charaProp&(BluetoothGattCharacteristic.PROPERTY_WRITE|BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))>0)   )
			                	{
			                		CurBGC=lbgc.get(j);  
			                	}
		                	}
		                	break;
	                	}
		             }
		    		 break;
		    	 }
		    }
		}
            re=true;
 		}
		return re;
	}
	/**
	 * Returns true at once when connected; otherwise it reconnects with the last recorded address
	 * and type.
	 */
	@Override
	public boolean Comm_Open() throws CommunicationException {
		LogD.LOGD("Comm_Open");
		if(ConnectState()==CONNECTED)
		{
			return true;
		}else
		{
			return Connect(cetaddress,cetbluetype)==0;
		}
	}
	@Override
	public void Comm_Close() {
 			LogD.LOGD("Comm_Close");
			 DisConnect(); 
	}
	@Override
	public int Comm_Read(byte[] messageSpace, int offset, int length) throws CommunicationException {
		return RevdData(messageSpace, offset, length);
	}
	/**
	 * Uses chunked sending with the SetFrameParams values when framec is not 0, and a single send
	 * otherwise.
	 */
	@Override
	public int Comm_Write(byte[] message, int offset, int length) throws CommunicationException {
		int re=0;
		if(framec==0)
			re=SendData(message, offset, length);
		else
			re=SendData(message, offset, length,framec,framet);
 		return re;
	}
	@Override
	public void Comm_Clear() {
		LogD.LOGD("Comm_Clear");
		 synchronized (Comm_Bluetooth.class) {
			 LB.clear();
		}
		 
	}
	/**
	 * Addresses are set only through Connect, so this method always returns false.
	 */
	@Override
	public boolean Comm_SetAddr(Object addr) throws CommunicationException {
		return false;
	}
	@Override
	public String Comm_GetAddr() {
		return this.GetConnectAddr();
	}
	/**
	 * Always returns true; "command_stop_revd" is handled at once and is not stored.
	 */
	@Override
	public boolean Comm_SetParam(String itemcode, Object value) throws CommunicationException {
		if(itemcode.equals("command_stop_revd"))
		{
			this.iswaiting=false;
		}else
			paramo.put(itemcode, value);
		
		return true;
	}
	@Override
	public Object Comm_GetParam(String itemcode) {
		if(paramo.containsKey(itemcode))
			return paramo.get(itemcode);
		
		return null;
	}
	
	 
	@Override
	public void Comm_SetReadTimeout(int l) throws CommunicationException {
	}
	@Override
	public void Comm_SetWriteTimeout(int l) throws CommunicationException {
	}
	@Override
	public void Comm_SetBaudRate(int rate) throws CommunicationException {
	}
	@Override
	public int Comm_GetBaudRate() {
		return 0;
	}
    /**
     * fcount is the chunk size and ftime the wait in ms for Comm_Write; a count of 0 switches
     * chunked sending off.
     */
    public void SetFrameParams(int fcount,int ftime)
    {
    	framec=fcount;
    	framet=ftime;
    }
}
