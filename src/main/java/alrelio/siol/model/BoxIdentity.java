/*
 * Identifies a box by name, MAC, IP and serial. Equality and hashing depend only on the MAC and
 * ignore case, so identities with different names but MACs "aa11" and "AA11" are equal and hash
 * alike.
 */
package alrelio.siol.model;

import android.text.TextUtils;

import java.util.Locale;

public class BoxIdentity {
	private String name;
	private String mac;

	private String ip;
    private String serial;

	public BoxIdentity(String name, String mac, String serial) {
		// Leaves ip null.
		this(name, mac, null, serial);
	}

	public BoxIdentity(String name, String mac, String ip, String serial) {
		this.setName(name);
		this.setMac(mac);
		this.setIp(ip);
		this.setSerial(serial);
	}

	public String getName() {
		return name;
	}

	public String getLabel(){
		// Falls back to the MAC when the name is null or empty.
		return !TextUtils.isEmpty(name) ? name : mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() { return ip; }

    public void setSerial(String serial) {
        this.serial = serial;
    }


    public void setIp(String ip) { this.ip = ip; }


    public String getSerial() { return serial; }

    @Override
    public String toString() {
        return "box [name: " + getName() + ",mac: "+getMac()+",ip: "+ getIp() +"]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BoxIdentity box = (BoxIdentity) o;
        // MAC comparison ignores case, and hashCode hashes the upper-cased MAC to match.
        return !(mac != null ? !mac.equalsIgnoreCase(box.mac) : box.mac != null);

    }

    @Override
    public int hashCode() {
        // Locale.US keeps upper-casing independent of the device locale. A null MAC hashes to 0,
        // which matches equals, where two null MACs count as equal.
        return mac != null ? mac.toUpperCase(Locale.US).hashCode() : 0;
    }
}
