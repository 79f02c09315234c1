/*
 * Provides a classic Bluetooth serial link over an RFCOMM socket. OpenBth checks the adapter,
 * ConnectBth opens a socket to an address and keeps its streams, SendData, SendBth and RevdBth
 * move bytes through those streams, and DisconnectBth closes them. Failures come back as integer
 * codes, while the exception message is kept in stadecri for GetCurStatus. SendBth sends text as
 * raw bytes or as hex digit pairs, depending on the CodeE chosen with SetCode.
 */
package com.miderix.api.cls;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BlueTooth_C {

	// Serial Port Profile (SPP) UUID
	private static final UUID S_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");                        

	private InputStream m_InputStream;
	private OutputStream m_OutputStream;

	private CodeE coe;

	/**
	 * If SetCode is never called, coe stays null, and SendBth takes the hex branch.
	 */
	public void SetCode(final CodeE code) {
		this.coe = code;
	}

	public String GetCurStatus() {
		return stadecri;
	}

	public enum CodeE {
		ASCII, HEX
	}

	/**
	 * Bounds the fixed-length read loop in RevdBth, in milliseconds.
	 */
	private int readtimeout = 4000;   //读超时时间

	private int writetimeout = 3000;  //写超时时间                
	private String stadecri;          //状态

	public BlueTooth_C(final BluetoothAdapter ba) {
		mBluetoothAdapter = ba;
	}

	/**
	 * Returns -1 when the adapter is missing or off, 1 when getAddress throws (its message is
	 * kept), and 0 otherwise. The address itself is discarded; only a possible exception matters.
	 */
	public int OpenBth() {
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
		{
			stadecri = "can't open bluetooth,check power";
			return -1;
		}
		try {
			mBluetoothAdapter.getAddress();
		}
		catch (final Exception e) {
			stadecri = e.getMessage();
			return 1;
		}

		return 0;
	}

	public boolean StartFindBth() {
		return mBluetoothAdapter.startDiscovery();
	}

	public boolean StopFindBth() {
		return mBluetoothAdapter.cancelDiscovery();
	}

	/**
	 * connect blocks until the link is up or fails with IOException. Returns 0 with both streams
	 * set, or -1 with the message in stadecri and the socket closed.
	 */
	public int ConnectBth(String sbddr) {

		try {
			Log.d("MYINFO", "Bt2..1");	
			bthDev = null;
			bthDev = mBluetoothAdapter.getRemoteDevice(sbddr);
			
			Log.d("MYINFO", "Bt2..2");	
			
			final BluetoothSocket oldSocket = bthSocket;
			bthSocket = null;
			
			bthSocket = bthDev.createRfcommSocketToServiceRecord(S_UUID);
			// A socket from an earlier connect is closed before the new one connects.
			if (oldSocket != null && oldSocket != bthSocket) {
				oldSocket.close();
			}
			bthSocket.connect();
			
			Log.d("MYINFO", "Bt2..3");	
			
			m_OutputStream = bthSocket.getOutputStream();
			m_InputStream = bthSocket.getInputStream();
		}
		catch (IOException e) {
			stadecri = e.getMessage();
			DisconnectBth();
			return -1;
		}
		return 0;
	}

	/**
	 * Closes the output stream, the input stream, then the socket, ignoring each failure so the
	 * remaining closes still run. The fields keep their values, so a later SendData reaches a
	 * closed stream and returns 2.
	 */
	public int DisconnectBth() {
		if (m_OutputStream != null) {
			try {
				m_OutputStream.close();
			}
			catch (final IOException e) {
			}
		}
		if (m_InputStream != null) {
			try {
				m_InputStream.close();
			}
			catch (final IOException e) {
			}
		}
		if (bthSocket != null) {
			try {
				bthSocket.close();
			}
			catch (final IOException e) {
			}
		}
		return 0;
	}

	/**
	 * Packs pairs of hex digits into bytes, high nibble first: "1A" becomes 0x1A, or 26.
	 * Upper-casing makes lowercase digits work, and an odd len leaves hexbuf untouched.
	 */
	private void Str2Hex(String buf, final int len, final byte[] hexbuf) {
		final String chex = "0123456789ABCDEF";

		if (len % 2 == 0) {
			for (int i = 0; i < len; i += 2) {

				final byte hnx = (byte) chex.indexOf(buf.toUpperCase(
						Locale.US).substring(i, i + 1));

				final byte lnx = (byte) chex.indexOf(buf.toUpperCase(
						Locale.US).substring(i + 1, i + 2));

				hexbuf[i / 2] = (byte) ((byte) (hnx << 4 & 0xFF) | (byte) (lnx & 0xFF));
			}
		}

	}

	/**
	 * Returns -1 when not connected, 2 on IOException, 1 on any other exception, such as off or
	 * len out of range in arraycopy, and 0 once written.
	 */
	public int SendData(byte[] sendata, int off, int len) {
		try {

			if (m_OutputStream == null) {
				return -1;
			}
			else {
				final byte[] buffer = new byte[len];

				System.arraycopy(sendata, off, buffer, 0, len);

				m_OutputStream.write(buffer);
			}
		}
		catch (IOException e) {
			stadecri = e.getMessage();
			return 2;
		}
		catch (final Exception e) {
			stadecri = e.getMessage();
			return 1;
		}
		return 0;
	}

	public int SendBth(String data) {

		try {
			if (m_OutputStream == null) {
				return -1;
			}
			else {
				byte[] buffer;
				// ASCII mode sends the string's bytes in the platform default charset; hex mode
				// sends half as many bytes as characters, so an odd-length string sends
				// zero-filled bytes.
				if (coe == CodeE.ASCII) {
					buffer = data.getBytes();

				}
				else {
					buffer = new byte[data.length() / 2];
					Str2Hex(data, data.length(), buffer);
				}
				m_OutputStream.write(buffer);
			}
		}
		catch (final IOException e) {
			stadecri = e.getMessage();
			return 1;
		}

		return 0;
	}

	/**
	 * A length of 0 reads whatever is available now without waiting. Otherwise it loops until
	 * length bytes arrive, readtimeout ms pass or the thread is interrupted (its status is kept),
	 * and may return a short count: with length 10 and only 6 bytes in 4000 ms, it returns 6.
	 * Returns -1 when not connected or on IOException.
	 */
	public int RevdBth(final byte[] buffer, final int offset, final int length) {
		try {

			if (m_InputStream == null) {
				return -1;
			}
			else if (length == 0) {
				final int available = m_InputStream.available();
				if (available > 0) {
					int readcount = available > buffer.length - offset ? buffer.length - offset
							: available;
					return m_InputStream.read(buffer, offset, readcount);
				}
				else {
					return 0;
				}
			}
			else {
				long enterTime = System.currentTimeMillis();
				int revd = offset;
				int revdcount = 0;
				while (System.currentTimeMillis() - enterTime < readtimeout && revdcount < length) {
					if (m_InputStream.available() > 0) {
						// Asking for at most length minus revdcount keeps the read within the
						// requested range, and revd tracks where the next chunk goes.
						revdcount += m_InputStream.read(buffer, revd, length - revdcount);
						revd = offset + revdcount;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}

				return revdcount;
			}

		}
		catch (final IOException e) {
			stadecri = e.getMessage();
		}
		return -1;

	}

	BluetoothAdapter mBluetoothAdapter = null;

	BluetoothDevice[] NearBths;
	BluetoothServerSocket bthSerSocket = null;

	public class NearBlueToothInfo {
		public String devname;
		public String devaddr;
	}

	BluetoothDevice bthDev = null;
	BluetoothSocket bthSocket = null;
}
