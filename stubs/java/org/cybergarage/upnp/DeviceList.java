// Stand-in for CyberLink for Java's DeviceList (org.cybergarage.upnp), which no registry serves: the
// devices a control point has found.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {

    public Device getDevice(int n) {
        return get(n);
    }
}
