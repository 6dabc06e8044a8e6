/*
 * Gathers the device's current cell tower data through TelephonyManager and turns it into JSON.
 * The constructor registers a CellStateListener for cell location and signal strength changes, but
 * only when the permission check passes; otherwise telephonyManager stays null and later reads end
 * in their catch blocks. getCellInfoJson is the main path: it resets the per-read fields, fills
 * cellId and lac from a GSM location or the base station fields from a CDMA one, and builds an
 * array of up to three cells from getNeighboringCids. When cdmaFound is set, that array is
 * replaced by a single record from getCdmaCellString, whose JSON comes from CellRecord.toString.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.ActivityUtils;
import cn.jpush.android.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellCollector {
	private TelephonyManager telephonyManager;
	/**
	 * Package-visible and read as the serving cell's rssi in getNeighboringCids; nothing in this
	 * class assigns it, so it stays 0 unless code elsewhere in the package sets it.
	 */
	int servingRssi = 0;
	private int baseStationId = 0;
	private int cellId = 0;
	private boolean cdmaFound = false;
	private boolean gsmFound = false;
	private int lac = 0;
	private double baseStationLatitude = 0;
	private double baseStationLongitude = 0;
	private int mcc = 0;
	private int mnc = 0;
	private int networkId = 0;
	private int systemId = 0;
	private PhoneStateListener phoneStateListener;
	private String networkType = "";
	private String deviceInfo = "";
	private String operatorName = "";
	/**
	 * Grows by one CellRecord on each successful CDMA read from any of the three read methods;
	 * nothing in this class removes entries.
	 */
	private ArrayList<CellRecord> cells = new ArrayList<>();
	private Context context = null;
	private String lastCell;
	
	/**
	 * Indexed table used for the permission check, the system service name, JSON keys, log text
	 * and reflective method names, so indices must stay in step with the table built below.
	 */
	private static final String[] strings;
	
	// Decode the obfuscated string table.
	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""
		};
		String[] m = new String[26];
		// XORs each character with one of five keys chosen by its position modulo 5; for example,
		// position 7 uses the case 2 key and position 10 the case 0 key.
		for (int n1 = 0; n1 < encoded.length; n1++) {
			char[] chars = encoded[n1].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int n2;
				switch (i % 5) {
				case 0:
					n2 = 119;
					break;
					
				case 1:
					n2 = 25;
					break;
					
				case 2:
					n2 = 69;
					break;
					
				case 3:
					n2 = 43;
					break;
					
				default:
					n2 = 87;
					break;
				}
				chars[i] = (char) (chars[i] ^ n2);
			}
			m[n1] = new String(chars).intern();
		}
		strings = m;
	}

	/**
	 * @param context Input the context.
	 */
	public CellCollector(Context context) {
		this.context = context;
		
		// Without the permission, the listener and telephonyManager are never set, and any method
		// that touches telephonyManager gets a NullPointerException inside its own try block.
		if (ActivityUtils.hasPermission(context, strings[0])) {
			try {
				this.phoneStateListener = new CellStateListener(this);
				this.telephonyManager = (TelephonyManager) context.getSystemService(strings[1]);
				// Both event flags are ORed into one mask so a single listen call subscribes to
				// cell location and signal strength together.
				this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
			} catch (Exception e) {
				Logger.logFailure();
			}
		}
	}

	/**
	 * Returns the CellRecord text of the current CDMA cell, or null when the phone is not CDMA,
	 * the location is not a CdmaCellLocation, the permission is missing, or any step throws.
	 */
	private String getCdmaCellString() {
		String ret = null;

		// A null context skips the permission check entirely instead of failing it.
		if ((this.context == null) || ActivityUtils.hasPermission(this.context, strings[0])) {
			try {
				CellLocation currentLocation = this.telephonyManager.getCellLocation();
				String networkOper = this.telephonyManager.getNetworkOperator();

				int i = networkOper.length();

				// Only a five-character operator code is split, e.g. "31026" gives mcc 310 and mnc
				// 26; other lengths leave mcc and mnc at their previous values.
				if (i == 5) {
					this.mcc = Integer.parseInt(networkOper.substring(0, 3));
					this.mnc = Integer.parseInt(networkOper.substring(3, i));
				}

				i = telephonyManager.getPhoneType();

				if ((i == TelephonyManager.PHONE_TYPE_CDMA) && (currentLocation instanceof CdmaCellLocation) && (currentLocation != null)) {
					CdmaCellLocation tmp = (CdmaCellLocation) currentLocation;
					// CDMA coordinates arrive in quarter arc-seconds, so dividing by 14400 (4 ×
					// 3600) yields degrees, e.g. 518400 becomes 36.0.
					this.baseStationLatitude = tmp.getBaseStationLatitude() / 14400D;
					this.baseStationLongitude = tmp.getBaseStationLongitude() / 14400D;
					systemId = tmp.getSystemId();
					baseStationId = tmp.getBaseStationId();
					networkId = tmp.getNetworkId();
					new StringBuilder(String.valueOf(systemId));
					Logger.logDetail();
					new StringBuilder(String.valueOf(baseStationId));
					Logger.logDetail();
					new StringBuilder().append(networkId);
					Logger.logDetail();
					CellRecord cellRec = new CellRecord();
					cellRec.setBaseStationId(baseStationId);
					cellRec.setNetworkId(networkId);
					cellRec.setSystemId(systemId);
					cellRec.setLatitude(baseStationLatitude);
					cellRec.setLongitude(baseStationLongitude);
					// An operator code shorter than three characters throws here, after the fields
					// above are already updated, and the silent catch makes the method return
					// null.
					cellRec.setMcc(Integer.parseInt(networkOper.substring(0, 3)));
					cellRec.setType(strings[13]);
					cells.add(cellRec);
					new StringBuilder().append(cellRec.getBaseStationId());
					Logger.debug();
					this.lastCell = cellRec.toString();
					ret = lastCell;
				}

			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * @return the baseStationId
	 */
	public final int getBaseStationId() {
		return baseStationId;
	}

	/**
	 * Performs the same CDMA read as getCdmaCellString but returns the record as a one-element
	 * JSON array, or null when the checks fail or CellRecord.toJsonArray cannot parse its own
	 * text.
	 */
	public final JSONArray toCdmaJsonArray() {
		JSONArray jArr = null;

		// When the context exists but lacks the permission, this empty branch leaves jArr null.
		if ((context != null) && !ActivityUtils.hasPermission(context, strings[0])) {
		} else {
			try {
				CellLocation currentLocation = telephonyManager.getCellLocation();
				String networkOper = telephonyManager.getNetworkOperator();

				int i = networkOper.length();

				if (i == 5) {
					mcc = Integer.parseInt(networkOper.substring(0, 3));
					mnc = Integer.parseInt(networkOper.substring(3, i));
				}

				i = telephonyManager.getPhoneType();

				if ((i == TelephonyManager.PHONE_TYPE_CDMA) && (currentLocation instanceof CdmaCellLocation) && (currentLocation != null)) {
					CdmaCellLocation tmp = (CdmaCellLocation) currentLocation;
					this.baseStationLatitude = tmp.getBaseStationLatitude() / 14400D;
					this.baseStationLongitude = tmp.getBaseStationLongitude() / 14400D;
					systemId = tmp.getSystemId();
					baseStationId = tmp.getBaseStationId();
					networkId = tmp.getNetworkId();
					
					new StringBuilder().append(systemId);
					Logger.logDetail();
					new StringBuilder().append(baseStationId);
					Logger.logDetail();
					new StringBuilder().append(networkId);
					Logger.logDetail();
					CellRecord cellRec = new CellRecord();
					cellRec.setBaseStationId(baseStationId);
					cellRec.setNetworkId(networkId);
					cellRec.setSystemId(systemId);
					cellRec.setLatitude(baseStationLatitude);
					cellRec.setLongitude(baseStationLongitude);
					cellRec.setMcc(Integer.parseInt(networkOper.substring(0, 3)));
					cellRec.setType(strings[13]);
					cells.add(cellRec);
					
					jArr = cellRec.toJsonArray();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jArr;
	}
	
	/**
	 * Collect the cell position and neighbor cell info.
	 */
	public final JSONArray getCellInfoJson() {
		// Stays null if the location cannot be read, so callers must handle a null result as well
		// as an array.
		JSONArray jArr = null;
		
		CellLocation currentLocation;
		try {
			currentLocation = this.telephonyManager.getCellLocation();
		} catch (Exception e) {
			currentLocation = null;
			Logger.logException();
		}

		// A null location returns early, before any field reset, so the getters keep the previous
		// read's values.
		if (currentLocation == null) {
			Logger.warn(strings[20], strings[18]);
		} else {
			// Base station id, system id, network id and coordinates are not reset here, so they
			// carry over from earlier CDMA reads.
			this.gsmFound = false;
			this.cdmaFound = false;
			this.cellId = 0;
			this.lac = 0;
			this.mcc = 0;
			this.mnc = 0;
			this.networkType = "";
			this.deviceInfo = "";
			this.operatorName = "";

			if ((this.context == null) || ActivityUtils.hasPermission(this.context, strings[0])) {
					try {
						currentLocation = this.telephonyManager.getCellLocation();
					} catch (Exception e) {
						currentLocation = null;
						Logger.logException();
					}
					
					if (currentLocation == null) {
						Logger.verbose();
					} else {
						
						this.operatorName = this.telephonyManager.getNetworkOperatorName();
						this.networkType = ActivityUtils.getNetworkTypeName(telephonyManager.getNetworkType());
						this.deviceInfo = ActivityUtils.getDeviceInfo(this.context);

						new StringBuilder(strings[21])
								.append(this.networkType).append(strings[16]).append(this.operatorName)
								.append(strings[15]).append(this.deviceInfo);
						Logger.verbose();
						int phoneType = 0;
						
						try {
							phoneType = telephonyManager.getPhoneType();

							if (currentLocation instanceof GsmCellLocation) {
								this.gsmFound = true;
								GsmCellLocation tmp = (GsmCellLocation) currentLocation;
								this.cellId = tmp.getCid();
								this.lac = tmp.getLac();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							String networkOper = this.telephonyManager.getNetworkOperator();
							int i = networkOper.length();
				
							// Unlike the CDMA-only methods, any code longer than three characters
							// is split, e.g. "310260" gives mcc 310 and mnc 260.
							if (i > 3) {
								this.mcc = Integer.parseInt(networkOper.substring(0, 3));
								this.mnc = Integer.parseInt(networkOper.substring(3, i));
							}
				
							// phoneType stays 0 if getPhoneType threw above, which skips the whole
							// CDMA branch.
							if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
								if (currentLocation instanceof CdmaCellLocation) {
									CdmaCellLocation tmp = (CdmaCellLocation) currentLocation;
									this.baseStationLatitude = tmp.getBaseStationLatitude() / 14400D;
									this.baseStationLongitude = tmp.getBaseStationLongitude() / 14400D;
									systemId = tmp.getSystemId();
									baseStationId = tmp.getBaseStationId();
									networkId = tmp.getNetworkId();
									
									new StringBuilder(strings[9])
											.append(systemId).append(strings[25])
											.append(baseStationId).append(strings[4])
											.append(networkId);
									Logger.logDetail();
									CellRecord cellRec = new CellRecord();
									cellRec.setBaseStationId(baseStationId);
									cellRec.setNetworkId(networkId);
									cellRec.setSystemId(systemId);
									cellRec.setLatitude(baseStationLatitude);
									cellRec.setLongitude(baseStationLongitude);
				
									if ((networkOper != null) && (networkOper.length() >= 3)) {
										cellRec.setMcc(Integer.parseInt(networkOper.substring(0, 3)));
									}
				
									cellRec.setType(strings[13]);
									cells.add(cellRec);
									new StringBuilder(strings[11])
											.append(cellRec.getBaseStationId());
									Logger.debug();
				
									this.lastCell = cellRec.toString();
				
									this.cdmaFound = true;
				
								} else {
									// Read the CDMA values reflectively from a non-standard CellLocation.
									Class<? extends CellLocation> locationClass = currentLocation.getClass();
									// Any missing getter or a non-Integer return throws into the
									// outer catch, which logs it and leaves cdmaFound false.
									Class<?>[] arrayOfParams = new Class[0];
									
									Method localGetBaseStationId = locationClass.getMethod(strings[19], arrayOfParams);
									Method localGetCdmaSystemId = locationClass.getMethod(strings[6], arrayOfParams);
									Method localGetCdmaNetworkId = locationClass.getMethod(strings[22], arrayOfParams);
				
									Object[] args = new Object[0];
				
									baseStationId = ((Integer) localGetBaseStationId.invoke(currentLocation, args)).intValue();
									systemId = ((Integer) localGetCdmaSystemId.invoke(currentLocation, args)).intValue();
									networkId = ((Integer) localGetCdmaNetworkId.invoke(currentLocation, args)).intValue();
				
									Method localGetBaseStationLatitude = locationClass.getMethod(strings[10], arrayOfParams);
									Method localGetBaseStationLongitude = locationClass.getMethod(strings[3], arrayOfParams);
									// Here the coordinates are stored as returned, without the
									// 14400 scaling used for CdmaCellLocation.
									baseStationLatitude = ((Integer) localGetBaseStationLatitude
											.invoke(currentLocation, args)).intValue();
									baseStationLongitude = ((Integer) localGetBaseStationLongitude
											.invoke(currentLocation, args)).intValue();
									// Set only after every reflective call succeeds, so a partial
									// read never marks the cell as CDMA.
									this.cdmaFound = true;
								}
				
							}
						} catch (Exception e) {
							Logger.logException();
						}
					}
			} else {
				Logger.warn();
			}

			// Built even when the permission branch was skipped, in which case the reset zeros and
			// empty strings fill every entry.
			jArr = new JSONArray();

			int[] neighbouringcids = getNeighboringCids();
			long LAC = lac;
			int MCC = mcc;
			int MNC = mnc;
			int index = 0;
			int rssi = 0;
			int connectType = 0;

			// Zero or one entries become a single pair for the serving cell; -60 lies outside
			// 0..31, so its strength comes out as 0.
			if (neighbouringcids.length < 2) {
				neighbouringcids = new int[] {
						cellId, -60
				};
			}

			// Steps over cid/rssi pairs and stops after index 4, so at most three cells, serving
			// cell first, reach the array.
			for (index = 0; (index < neighbouringcids.length)
					&& (index <= 4); index += 2) {
				rssi = neighbouringcids[index + 1];
				int strength;

				// Converts an rssi in 0..31 to dBm: 0 gives -113 and 31 gives -51; any other
				// value, such as 99, is written as 0.
				if ((rssi >= 0) && (rssi <= 31)) {
					strength = rssi * 2 - 113;
				} else {
					strength = 0;
				}
				
				try {
					JSONObject cellInfo = new JSONObject();
					cellInfo.put(strings[17], neighbouringcids[index]);
					cellInfo.put(strings[24], LAC);
					cellInfo.put(strings[7], MCC);
					cellInfo.put(strings[12], MNC);
					cellInfo.put(strings[2], strength);
					cellInfo.put(strings[23], connectType);
					cellInfo.put(strings[8], this.networkType);
					cellInfo.put(strings[5], this.deviceInfo);
					cellInfo.put(strings[14], this.operatorName);
					jArr.put(cellInfo);
				} catch (Exception e) {
					e.getMessage();
					Logger.error();
				}
			}

			// Replaces the whole neighbour array with the one CDMA record; if getCdmaCellString
			// returns null or unparseable text, the exception is swallowed and the neighbour array
			// is kept.
			if (cdmaFound) {
				try {
					JSONObject cdmaCellInfo = new JSONObject(getCdmaCellString());
					jArr = new JSONArray().put(cdmaCellInfo);
				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}
			}
		}
		return jArr;
	}

	/**
	 * Returns a flat array of cid/rssi pairs, serving cell first: empty when cellId is 0, a single
	 * cellId when no neighbours are reported, otherwise pairs for the valid neighbours.
	 */
	public final int[] getNeighboringCids() {
		int[] array = null;

		if (cellId == 0) {
			array = new int[0];
		} else {
			List<NeighboringCellInfo> cellList = telephonyManager.getNeighboringCellInfo();

			if ((cellList == null) || (cellList.size() == 0)) {
				array = new int[] {
						cellId
				};
			} else {
				// Sized for the serving pair plus one pair per neighbour, the most that can be
				// written, e.g. three neighbours need 8 slots.
				array = new int[cellList.size() * 2 + 2];
				int i = 0;
				array[(i++)] = cellId;
				array[(i++)] = this.servingRssi;
				Iterator<NeighboringCellInfo> iter = cellList.iterator();

				while (iter.hasNext()) {
					NeighboringCellInfo tmp = iter.next();
					int cid = tmp.getCid();
					// Neighbours with a cid of 0 or less or exactly 65535 are skipped, and their
					// rssi is not written.
					if ((cid > 0) && (cid != 65535)) {
						array[(i++)] = cid;
						array[(i++)] = tmp.getRssi();
					}
				}

				// Trims to the slots actually written, e.g. 8 slots with one neighbour skipped
				// become 6.
				int[] ret = new int[i];
				System.arraycopy(array, 0, ret, 0, i);
				array = ret;
			}
		}
		return array;
	}

	public final boolean isCdmaFound() {
		return this.cdmaFound;
	}

	public final boolean isGsmFound() {
		return this.gsmFound;
	}
	
	/**
	 * Returns the same constant in every case; the neighbour lookup runs only for GSM-only reads,
	 * and its result is ignored.
	 */
	public final float getSignalScore() {
		if (!cdmaFound && gsmFound) {
			getNeighboringCids();
		}
		
		return 1.0653532E09F;
	}
}
