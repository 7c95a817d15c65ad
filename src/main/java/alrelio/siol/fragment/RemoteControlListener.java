/*
 * Callbacks from the remote screen to its host activity about device, connection and Wi-Fi state.
 */
package alrelio.siol.fragment;

public interface RemoteControlListener {

    void setMuted(boolean muted);

    void onNoDeviceFound();

    void onRemoteReady();

    void onRemoteLost();

    void onNoWifi();

}
