/*
 * Probes a reader over a Communication link to learn its board and module type. GetHwVer opens the
 * link and then tries each baud rate in turn, sending a version request. When that request fails
 * with an exception, it sends a second request whose reply alone marks an R902 module. The model
 * byte of a valid reply frame is mapped to a Module_Type, and a 27-byte frame is also stored on
 * the link as the VERSION parameter. The link is closed at the end unless it is a Comm_Bluetooth.
 */
package com.norrilin;

import com.miderix.api.cls.Comm_Bluetooth;
import com.drarilor.inf.Communication;

public class HardWareDetector {
	public static enum MaindBoard_Type {
		MAINBOARD_NONE, MAINBOARD_ARM7, MAINBOARD_SERIAL, MAINBOARD_WIFI
	}

	public static enum Module_Type {
		MODOULE_NONE, MODOULE_R902_M1S, MODOULE_R902_M2S, MODOULE_M5E, MODOULE_M5E_C, MODOULE_M6E, MODOULE_PR9000, MODOULE_M5E_PRC, MODOULE_M6E_PRC, MODOULE_R2000, MODOULE_M6E_MICRO, MODOULE_SLR1100, MODOULE_SLR1200, MODOULE_SLR1300, MODOULE_SLR3000, MODOULE_SLR5100, MODOULE_SLR5200, MODOULE_SLR3100, MODOULE_SLR3200, MODOULE_SLR5300
	}

	/**
	 * Result of GetHwVer, which fills only board and module; the other fields keep their defaults
	 * here.
	 */
	public static class HardwareDetails {
		public MaindBoard_Type board;
		public Module_Type module;
		public ReaderType.ReaderTypeE logictype;
		public boolean isGpioCants;
		public int GpioCants;
	}

	/**
	 * Model codes compared with byte 9 of the version reply; a code with no case below leaves the
	 * module as MODOULE_NONE.
	 */
	private static final byte MODEL_M5E = 0;
	private static final byte MODEL_M5E_COMPACT = 1;
	private static final byte MODEL_M5E_EU = 2;
	private static final byte MODEL_M4E = 3;
	private static final byte MODEL_M6E = 24;
	private static final byte MODEL_M6E_PRC = 25;
	private static final byte MODEL_M6E_MICRO = 32;
	private static final byte MODEL_SLR1100 = (byte) 0xA0;
	private static final byte MODEL_SLR1200 = (byte) 0xA1;
	private static final byte MODEL_SLR5100 = (byte) 0xA3;
	private static final byte MODEL_SLR3000 = (byte) 0xA2;
	private static final byte MODEL_SLR5200 = (byte) 0xA4;
	private static final byte MODEL_SLR3100 = (byte) 0xA5;
	private static final byte MODEL_SLR5300 = (byte) 0xA6;
	private static final byte MODEL_SLR3200 = (byte) 0xA7;

	static HardwareDetails GetHwVer(Communication comm) throws ReaderException {
		byte[] detecttm = new byte[] { (byte) 0xFF, 0x00, 0x03, 0x1D, 0x0C };
		byte[] detectR902 = new byte[] { (byte) 0xAA, 0x00, 0x45, 0x1D, 0x4A };
		byte[] resp = new byte[40];
		// Tried in this order; the loop stops at the first rate whose reply is accepted.
		int[] bauds = new int[] { 115200, 9600 };
		HardwareDetails unitype = new HardwareDetails();
		unitype.board = MaindBoard_Type.MAINBOARD_NONE;
		unitype.module = Module_Type.MODOULE_NONE;
		// first. find hw ver;
		comm.Comm_Open();
		comm.Comm_Clear();
		comm.Comm_SetWriteTimeout(600);
		comm.Comm_SetReadTimeout(600);
		comm.Comm_SetBaudRate(115200);
		// Set before any reply arrives, so it is returned even when no module answers.
		unitype.board = MaindBoard_Type.MAINBOARD_SERIAL;
		try {
			for (int i = 0; i < bauds.length; i++) {
				comm.Comm_SetBaudRate(bauds[i]);
				try {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Sends the request up to three times: with doi at 2, two failed reads decrement
					// it to 1 and then 0 and retry, and a third failure makes it -1 and stops.
					int doi = 2;
					do {
						comm.Comm_Write(detecttm, 0, detecttm.length);
					} while (comm.Comm_Read(resp, 0, 5) <= 0 && --doi >= 0);

				} catch (ReaderException e) {
					// no answer to the version request: probe for an R902 module
					comm.Comm_Write(detectR902, 0, detectR902.length);
					// Any read that returns without an exception, whatever its content, is taken as an
					// R902 and ends the search; a failed read moves on to the next baud rate.
					try {
						comm.Comm_Read(resp, 0, 7);
						unitype.module = Module_Type.MODOULE_R902_M1S;
						break;
					} catch (ReaderException e1) {
						continue;
					}

				}
				// Byte 1 of the 5-byte header gives the payload length, and the full frame is the
				// header plus the payload plus 2 more bytes. So datalen 20 gives 27 bytes, while a
				// length over 33 would overflow resp and a byte of 0x80 or above reads as negative.
				int datalen = resp[1];
				if (datalen < 0 || datalen + 7 > resp.length)
					continue;
				// Reads the rest of the frame into resp, starting at offset 5 just after the header.
				int bsr = comm.Comm_Read(resp, 5, (datalen + 2));// 检测MM的型号

				int sum = 0;
				// Sums the signed bytes of the whole frame; a zero sum aborts detection with an
				// exception rather than trying the next rate.
				for (int j = 0; j < datalen + 7; j++) {

					sum += resp[j];
				}
				if (sum == 0) {
					throw new ReaderException(String.format("blue set happend error，reboot"));
				}
				byte[] version = new byte[27];
				if (datalen + 7 == 27) {
					System.arraycopy(resp, 0, version, 0, 27);
					comm.Comm_SetParam("VERSION", version);
				}

				// The model byte is used only when this second read returns more than 9 bytes;
				// otherwise the next baud rate is tried.
				if (bsr > 9) {
					switch (resp[9]) {
					case MODEL_M5E_COMPACT:
						unitype.module = Module_Type.MODOULE_M5E_C;
						break;
					case MODEL_M5E:
						unitype.module = Module_Type.MODOULE_M5E;
						break;
					case MODEL_M6E_PRC:
						unitype.module = Module_Type.MODOULE_M6E_PRC;
						break;
					case MODEL_M6E:
						unitype.module = Module_Type.MODOULE_M6E;
						break;
					case MODEL_M6E_MICRO:
						unitype.module = Module_Type.MODOULE_M6E_MICRO;
						break;
					case MODEL_SLR1100:
						unitype.module = Module_Type.MODOULE_SLR1100;
						break;
					case MODEL_SLR1200:
						unitype.module = Module_Type.MODOULE_SLR1200;
						break;
					case MODEL_SLR3000:
						unitype.module = Module_Type.MODOULE_SLR3000;
						break;
					case MODEL_SLR5100:
						unitype.module = Module_Type.MODOULE_SLR5100;
						break;
					case MODEL_SLR5200:
						unitype.module = Module_Type.MODOULE_SLR5200;
						break;
					case MODEL_SLR3100:
						unitype.module = Module_Type.MODOULE_SLR3100;
						break;
					case MODEL_SLR5300:
						unitype.module = Module_Type.MODOULE_SLR5300;
						break;
					case MODEL_SLR3200:
						unitype.module = Module_Type.MODOULE_SLR3200;
						break;
					default:
						unitype.module = Module_Type.MODOULE_NONE;
					}
					break;
				}
			}
		} finally {
			// The link is closed also when detection fails; Bluetooth links stay open.
			if (comm != null && !(comm instanceof Comm_Bluetooth))
				comm.Comm_Close();
		}
		return unitype;
	}
}
