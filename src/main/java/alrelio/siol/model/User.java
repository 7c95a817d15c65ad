/*
 * Holds a user's credentials, account choice, session state and known boxes, and converts them to
 * and from JSON. toJson serializes the object with Gson, and the String constructor reads that
 * back. Getters for accounts, boxes and both box selections return empty arrays or DEFAULT_BOX
 * instead of null. toLoginJson builds the login request body.
 */
package alrelio.siol.model;

import com.google.gson.Gson;

import alrelio.siol.device.BoxInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	/**
	 * A single instance is shared by every User as the fallback box, so calling its setters would
	 * change it everywhere.
	 */
	public static final BoxIdentity DEFAULT_BOX = new BoxIdentity("DEFAULT_DEVICE", "000000000000", "BOX");

	private String username;
	private String password;
	private String account;
	private String[] accounts;
	private boolean logged; // session ok
	private String session;
	private boolean remembered;
	private BoxIdentity selectedBox;
	private BoxIdentity deviceBox; // its MAC is sent as deviceid on login

	private BoxIdentity[] boxes;
    private BoxInfo[] devices;
	/** last login timestamp */
	private long loginTime;

	private int flags;


	public User() {
		setUsername(null);
		setSelectedBox(DEFAULT_BOX);
		setDeviceBox(DEFAULT_BOX);
		this.flags = 0;
	}


	/**
	 * With clearLogin false, the credentials, remember flag and chosen boxes survive, while
	 * account data, box list, session and login time are always cleared.
	 */
	public void reset(boolean clearLogin) {
		if (clearLogin) {
			this.username = null;
			this.password = null;
			this.remembered = false;
			this.selectedBox = DEFAULT_BOX;
			this.deviceBox = DEFAULT_BOX;
		}
		this.account = null;
		this.accounts = null;
		this.boxes = null;
		this.logged = false;
		this.session = null;
		this.loginTime = 0l;
	}


	public User(String json) {
		Gson gson = new Gson();
		// Parses into a temporary User and copies fields across; logged, session and devices are
		// not copied, so they stay false or null.
		User user = gson.fromJson(json, User.class);
		
		this.setUsername(user.getUsername());
		this.setPassword(user.getPassword());
		this.setAccount(user.getAccount());
		this.setAccounts(user.getAccounts());
		this.setSelectedBox(user.getSelectedBox());
		this.setDeviceBox(user.getDeviceBox());
		this.setBoxes(user.getBoxes());
		this.setRemembered(user.isRemembered());
		
		this.setFlags(user.getFlags());
		
		// Login time is restored even though logged is not, so isLoginTimeUnset can be false on a
		// user who is not logged in.
		this.loginTime = user.loginTime;
	}


    public boolean isLoginTimeUnset() {
        return loginTime == 0l;
    }


	public boolean isLogged() {
		return logged;
	}


	/**
	 * Logging in stamps the current time, and logging out resets it to 0, which isLoginTimeUnset
	 * reads as unset.
	 */
	public void setLogged(boolean logged) {
		this.logged = logged;
		if (!logged) {
			loginTime = 0l;
		} else {
			loginTime = System.currentTimeMillis();
		}
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public String getAccount() {
		return account;
	}


	public void setAccount(String account) {
		this.account = account;
	}


	public void selectFirstAccount() {
		// Reads through getAccounts, so an account list never set counts as empty.
		if (getAccounts().length > 0) {
			setAccount(accounts[0]);
		}
	}


	public String[] getAccounts() {
		return accounts == null ? new String[0] : accounts;
	}


	public void setAccounts(String[] accounts) {
		this.accounts = accounts;
	}


	public String getSession() {
		return session;
	}


	public void setSession(String session) {
		this.session = session;
	}


	public boolean isRemembered() {
		return remembered;
	}


	public void setRemembered(boolean remembered) {
		this.remembered = remembered;
	}


	public int getFlags() {
		return flags;
	}


	public void setFlags(int flags) {
		this.flags = flags;
	}

	public BoxIdentity getDefaultBox(){
		return DEFAULT_BOX;
	}

	public boolean isDefaultDevice() {
		// Compares names rather than objects, so a box restored from JSON with the name
		// DEFAULT_DEVICE still counts as the default.
		return getSelectedBox().getName() != null && getSelectedBox().getName().equals(DEFAULT_BOX.getName());
	}

	public BoxIdentity getSelectedBox() {
		return selectedBox == null ? getDefaultBox() : selectedBox;
	}

	public BoxIdentity getDeviceBox() {
		return deviceBox == null ? getDefaultBox() : deviceBox;
	}

	public void setSelectedBox(BoxIdentity device) {
		this.selectedBox = device;
	}

	public void setDeviceBox(BoxIdentity device) {
		this.deviceBox = device;
	}

	public BoxIdentity[] getBoxes() {
		return boxes != null ? boxes : new BoxIdentity[] {};
	}

	public void setBoxes(BoxIdentity[] boxes) {
		this.boxes = boxes;
	}

    public BoxInfo[] getDevices(){
        return devices != null ? devices : new BoxInfo[] {};
    }

    public void setDevices(BoxInfo[] devices){
        this.devices = devices;
    }

	/**
	 * Gson writes every non-static, non-transient field, including password and session.
	 */
	public final String toJson() {
		final Gson gson = new Gson();
		return gson.toJson(this);
	}


	/**
	 * cid is only added when includeCid is true.
	 */
	public final String toLoginJson(boolean includeCid) {
		// E.g. user "a", password "b" and account "c" with includeCid give
		// {"username":"a","password":"b","cid":"c","remember":true,"deviceid":"000000000000"} when
		// no device box is set.
		final JSONObject j = new JSONObject();
		try {
			j.put("username", getUsername());
			j.put("password", getPassword());
			if (includeCid) {
				j.put("cid", getAccount());
			}
			j.put("remember", true);
			if(getDeviceBox() != null) {
				j.put("deviceid", getDeviceBox().getMac());
			} else {
				j.put("deviceid", getDefaultBox().getMac());
			}
		} catch (JSONException e) {
		}
		return j.toString();
	}
	
	@Override
	public String toString() {
		return "User [username:" + getUsername() + ", device:" + (getSelectedBox() != null ? getSelectedBox() : getDefaultBox())
				+ ", remembered:" + isRemembered() + ", logged:" + isLogged() + " (" + loginTime + ")" + ", account:" + getAccount() + ", session:" + getSession() + "]";
	}
}
