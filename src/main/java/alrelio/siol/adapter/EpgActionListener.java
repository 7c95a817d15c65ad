/*
 * Card actions from EPG lists: a title click passes the title, the others pass the item position.
 */
package alrelio.siol.adapter;

public interface EpgActionListener {

    void onTitleClick(String title);
    void onRecordClick(int pos);
    void onRemindClick(int pos);
    void onDetailsClick(int pos);
}
