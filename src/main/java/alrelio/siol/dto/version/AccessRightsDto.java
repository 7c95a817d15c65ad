/*
 * A serializable wrapper around one LatestVersionDto, read and written through getLatestVersionDto
 * and setLatestVersionDto. The serial id is per class, so sharing its value with LatestVersionDto
 * has no effect.
 */
package alrelio.siol.dto.version;

import java.io.Serializable;

public class AccessRightsDto implements Serializable {

    /**
     * Serial version uid
     */
    private static final long serialVersionUID = 1244492047787234352L;

    private LatestVersionDto latestVersion;

    public LatestVersionDto getLatestVersionDto() {
        return latestVersion;
    }

    public void setLatestVersionDto(final LatestVersionDto latestVersion) {
        this.latestVersion = latestVersion;
    }


}
