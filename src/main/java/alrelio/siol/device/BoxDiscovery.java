package alrelio.siol.device;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.cybergarage.d.e_2;
import org.cybergarage.d.f;
import org.cybergarage.d.g;

/**
 * Turns discovered devices into BoxInfo entries, keeping only those matching both filters below.
 */
public class BoxDiscovery extends e_2 {


    public ArrayList<BoxInfo> findBoxes() {
        g devices = super.e();
        ArrayList<BoxInfo> boxes = new ArrayList<>(devices.size());
        for (int i = 0; i < devices.size(); i++) {
            f device = devices.a(i);
            // Both checks are case sensitive substring matches.
            if (!device.s().contains("BOX") || !device.r().contains("alrelio"))
                continue;
            // the MAC is the last dash-separated part of the device identifier
            String mac = device.u().split("-")[device.u().split("-").length - 1];
            try {
                // Only the host part of this URL is kept as the box IP; a device whose URL does
                // not parse is dropped.
                URL url = new URL(device.l());
                BoxInfo box = new BoxInfo(mac, url.getHost(), device.t());
                box.setType(device.s());
                boxes.add(box);
            } catch (MalformedURLException e) {
                //ignore
            }
        }
        return boxes;
    }


}
