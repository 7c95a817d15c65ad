// Stand-in for CyberLink for Java's ControlPoint (org.cybergarage.upnp), which no registry serves.
// No multicast search here: start() reads the UPnP device descriptions at the URLs listed, comma
// separated, in the system property siol.upnp.descriptions (absent: nothing is found). A URL that
// does not answer or does not hold a description is skipped.
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class ControlPoint {

    private static final String DESCRIPTIONS_PROPERTY = "siol.upnp.descriptions";
    private static final int TIMEOUT_MILLIS = 2000;

    private final DeviceList devices = new DeviceList();

    /**
     * Reads every URL before returning, each allowed 2 s to connect and 2 s to read; CyberLink's
     * start returns while SSDP finds devices.
     */
    public void start() {
        String urls = System.getProperty(DESCRIPTIONS_PROPERTY);
        if (urls == null) {
            return;
        }
        for (String url : urls.split(",")) {
            if (!url.trim().isEmpty()) {
                Device device = readDescription(url.trim());
                if (device != null) {
                    devices.add(device);
                }
            }
        }
    }

    public void stop() {
        devices.clear();
    }

    public DeviceList getDeviceList() {
        DeviceList list = new DeviceList();
        list.addAll(devices);
        return list;
    }

    private static Device readDescription(String location) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                Element device = (Element) root.getElementsByTagName("device").item(0);
                if (device == null) {
                    return null;
                }
                return new Device(location, child(device, "friendlyName"), child(device, "manufacturer"),
                        child(device, "modelName"), child(device, "UDN"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // no answer, or not a device description
            return null;
        }
    }

    /** The text of the device's own child element, "" when it has none (not of embedded devices). */
    private static String child(Element device, String name) {
        for (Node node = device.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }
}
