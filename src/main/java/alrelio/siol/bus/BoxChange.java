/*
 * Message object that carries one BoxInfo value, which can be replaced after construction through
 * the setter.
 */
package alrelio.siol.bus;

import alrelio.siol.device.BoxInfo;

public class BoxChange {
    private BoxInfo box;

    public BoxChange(BoxInfo box) {
        super();
        this.box = box;
    }

    public void setBox(BoxInfo box) {
        this.box = box;
    }

    public BoxInfo getBox() {
        return box;
    }
}
