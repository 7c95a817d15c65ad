/*
 * Base message keyed by a long id that holds a list of named values, which subclasses wrap in
 * typed setters and getters built on addProperty and getProperty. Lookup is a linear scan that
 * stops at the first match, so adding the same name twice leaves the earlier value visible.
 */
package alrelio.siol.bus;

import java.util.ArrayList;

public abstract class EventValueChangedMsg {
    long id;
    ArrayList<Property> props;
    public EventValueChangedMsg(long id) {
        this.id = id;
        props = new ArrayList<Property>();
    }
    public long getId() {
        return this.id;
    }
    public void addProperty(String valueName, Object value) {
        // Null names are dropped, which keeps getValueName non-null for the equals call in
        // getProperty.
        if (valueName != null) {
            props.add(new Property(valueName, value));
        }
    }

    public Object getProperty(String valueName) {
        // Stays null when no name matches.
        Object value = null;

        for(Property prop : props) {
            if (prop.getValueName().equals(valueName)) {
                value = prop.getValue();
                break;
            }
        }

        return value;
    }

    class Property {
        String valueName;
        Object value;

        Property(String valueName, Object value) {
            this.valueName = valueName;
            this.value = value;
        }

        String getValueName() {
            return this.valueName;
        }

        Object getValue() {
            return this.value;
        }
    }
}
