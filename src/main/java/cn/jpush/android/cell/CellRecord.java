package cn.jpush.android.cell;

import cn.jpush.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRecord {
	private String type;
	private int baseStationId;
	private int networkId;
	private int systemId;
	private int mcc;
	private double latitude;
	private double longitude;
	
	private static final String formatPattern;

	// Decode the obfuscated format string.
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 114;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		formatPattern = new String(chars).intern();
	}

	/**
	 * @return the baseStationId
	 */
	public final int getBaseStationId() {
		return baseStationId;
	}

	/**
	 * @param baseStationId the baseStationId to set
	 */
	public final void setBaseStationId(int baseStationId) {
		this.baseStationId = baseStationId;
	}

	/**
	 * @param type the type to set
	 */
	public final void setType(String type) {
		this.type = type;
	}

	public final JSONArray toJsonArray() {
		JSONArray jArr = new JSONArray();
		JSONObject singleObject;
		try {
			singleObject = new JSONObject(this.toString());
			jArr.put(singleObject);
		} catch (JSONException e) {
			singleObject = null;
			CellRecord.class.getSimpleName();
			e.getMessage();
			Logger.error();
		}
		return singleObject == null?null:jArr;
	}

	/**
	 * @param mcc the mcc to set
	 */
	public final void setMcc(int mcc) {
		this.mcc = mcc;
	}

	/**
	 * @param systemId the systemId to set
	 */
	public final void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	/**
	 * @param networkId the networkId to set
	 */
	public final void setNetworkId(int networkId) {
		this.networkId = networkId;
	}
	
	/**
	 * @param latitude the latitude to set
	 */
	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String ret = "";
		
		try {
			ret = String.format(formatPattern, baseStationId, mcc, networkId, systemId, type, latitude, longitude);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	
}
