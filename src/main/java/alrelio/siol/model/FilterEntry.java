/*
 * Fixed label paired with an enabled flag; neither can change after construction.
 */
package alrelio.siol.model;

public class FilterEntry {

    private String label;
    private boolean enabled;

    public FilterEntry(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
