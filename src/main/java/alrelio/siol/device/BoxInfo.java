/*
 * Plain holder for one discovered box: MAC, IP, friendly name and model type, plus a priority that
 * starts at 1.
 */
package alrelio.siol.device;

import android.text.TextUtils;

public class BoxInfo {
    public int priority = 1;

	public String mac;
	public String ip;
	public String friendlyName;
	String type;


	public BoxInfo(String mac, String ip, String type, String friendlyName) {
		this.mac = mac;
		this.ip = ip;
		this.type = type;
        this.friendlyName = friendlyName;
	}

	/**
	 * @param mac - mac address as String
	 * @param ip - ip address as String
	 * @param friendlyName - alias for the box
	 */
	public BoxInfo(String mac, String ip, String friendlyName) {
		// Leaves type null until setType is called, so getDisplayName falls back to the MAC.
		this(mac, ip, null, friendlyName);
	}

	public String getType() {
		return type;
	}

	public String getDisplayName(){
		// A null or empty type gives the MAC; e.g. type "" and mac "0011" returns "0011".
		return !TextUtils.isEmpty(type) ? type : mac;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMacUpper() {
		// Throws if mac is null, and converts case using the default locale.
		return mac.toUpperCase();
	}

	public String getIp() { return ip; }

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public String toString() {
		return "Box{" + "mac='" + mac + '\'' + ", IP='" + ip + '\'' + ", name='" + type + '\'' + '}';
	}
}
