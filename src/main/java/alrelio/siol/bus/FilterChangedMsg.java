/*
 * Message describing a filter change: where it was triggered from, what kind of change it was, and
 * whether the any-time option applies. The two-argument constructor always sets isFilterAnyTime to
 * false, while the three-argument one takes it from the caller.
 */
package alrelio.siol.bus;

public class FilterChangedMsg {

    public enum CalledFrom { CHANNEL_EPG, MAIN_MENU, UNDEFINED }
    public CalledFrom calledFrom;
    public enum ChangeType { CHANGED_DATE, CHANGED_TIME_RANGE, CHANGED_CHANNEL, NONE }
    public ChangeType changeType;
    public boolean isFilterAnyTime = false;

    public FilterChangedMsg(CalledFrom calledFrom, ChangeType changeType) {
        this.calledFrom = calledFrom;
        this.changeType = changeType;
        this.isFilterAnyTime = false;
    }

    public FilterChangedMsg(CalledFrom calledFrom, ChangeType changeType, boolean isFilterAnyTime) {
        this.calledFrom = calledFrom;
        this.changeType = changeType;
        this.isFilterAnyTime = isFilterAnyTime;
    }
}
