// Stand-in for CyberLink for Java's Device (org.cybergarage.upnp), which no registry serves: a UPnP
// device as read from its device description.
package org.cybergarage.upnp;

public class Device {

    private final String location;
    private final String friendlyName;
    private final String manufacture;
    private final String modelName;
    private final String udn;

    Device(String location, String friendlyName, String manufacture, String modelName, String udn) {
        this.location = location;
        this.friendlyName = friendlyName;
        this.manufacture = manufacture;
        this.modelName = modelName;
        this.udn = udn;
    }

    /** The URL of the device description. */
    public String getLocation() {
        return location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getModelName() {
        return modelName;
    }

    public String getUDN() {
        return udn;
    }
}
