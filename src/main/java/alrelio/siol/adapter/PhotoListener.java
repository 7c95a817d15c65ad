/*
 * Callbacks for photo lists: selection by position or url, and removal by position.
 */
package alrelio.siol.adapter;

public interface PhotoListener {

    void onPhotoSelected(int pos);
    void onPhotoUrlSelected(String url);
    void onPhotoRemoved(int pos);
}
