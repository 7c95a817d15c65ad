/*
 * Groups five FormatTypeDto entries, each a channel and event id pair, in slots named sibling, hd,
 * tvin, sd and lte. The constructor sets all five, and each can be replaced through its setter. No
 * serialVersionUID is declared, so Java derives one from the class structure and any field change
 * alters it.
 */
package alrelio.siol.dto.format;

import java.io.Serializable;

public class FormatDto implements Serializable {

    private FormatTypeDto sibling;
    private FormatTypeDto hd;
    private FormatTypeDto tvin;
    private FormatTypeDto sd;
    private FormatTypeDto lte;

    /**
     * Stores the five references as given, with no null checks, so any slot may be null.
     */
    public FormatDto(FormatTypeDto sibling, FormatTypeDto hd, FormatTypeDto tvin, FormatTypeDto sd, FormatTypeDto lte) {
        this.sibling = sibling;
        this.hd = hd;
        this.tvin = tvin;
        this.sd = sd;
        this.lte = lte;
    }

    public FormatTypeDto getSibling() {
        return sibling;
    }

    public void setSibling(FormatTypeDto sibling) {
        this.sibling = sibling;
    }

    public FormatTypeDto getHd() {
        return hd;
    }

    public void setHd(FormatTypeDto hd) {
        this.hd = hd;
    }

    public FormatTypeDto getTvin() {
        return tvin;
    }

    public void setTvin(FormatTypeDto tvin) {
        this.tvin = tvin;
    }

    public FormatTypeDto getSd() {
        return sd;
    }

    public void setSd(FormatTypeDto sd) {
        this.sd = sd;
    }

    public FormatTypeDto getLte() {
        return lte;
    }

    public void setLte(FormatTypeDto lte) {
        this.lte = lte;
    }
}
