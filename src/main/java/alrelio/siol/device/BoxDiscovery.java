/*
 * Filters the UPnP devices this control point has already discovered down to set-top boxes and
 * turns each into a BoxInfo. A device is kept only if its model name contains "BOX" and its
 * manufacturer matches the expected vendor. Its MAC comes from the UDN and its IP from the host of
 * its location URL.
 */
package alrelio.siol.device;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

public class BoxDiscovery extends ControlPoint {


    public ArrayList<BoxInfo> findBoxes() {
        DeviceList devices = super.getDeviceList();
        ArrayList<BoxInfo> boxes = new ArrayList<>(devices.size());
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.getDevice(i);
            if (!device.getModelName().contains("BOX") || !device.getManufacture().contains("alrelio"))
                continue;
            // the MAC is the last dash-separated part of the device identifier
            String mac = device.getUDN().split("-")[device.getUDN().split("-").length - 1];
            // A location that is not a valid URL makes the device drop silently out of the result.
            try {
                URL url = new URL(device.getLocation());
                BoxInfo box = new BoxInfo(mac, url.getHost(), device.getFriendlyName());
                box.setType(device.getModelName());
                boxes.add(box);
            } catch (MalformedURLException e) {
                //ignore
            }
        }
        return boxes;
    }


}
