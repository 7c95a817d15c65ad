/*
 * Actions a content view can carry as its tag.
 */
package alrelio.siol.util;

public enum ContentAction{
    ACTION_CAST_TO,
    ACTION_BOOKMARK,
    ACTION_BOOKMARK_SELECTED,
}
