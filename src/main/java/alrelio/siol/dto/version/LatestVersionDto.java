/*
 * A serializable holder for an AndroidVersionDto and a text string. The field named android is
 * exposed through getAndroidVersionDto and setAndroidVersionDto.
 */
package alrelio.siol.dto.version;

import java.io.Serializable;

public class LatestVersionDto implements Serializable {

    /**
     * Serial version uid
     */
    private static final long serialVersionUID = 1244492047787234352L;

    private AndroidVersionDto android;

    private String text;


    public AndroidVersionDto getAndroidVersionDto() {
        return android;
    }

    public void setAndroidVersionDto(final AndroidVersionDto android) {
        this.android = android;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }


}
