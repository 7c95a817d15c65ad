/*
 * Serializable list of UserAccountDto entries with no behavior of its own.
 */
package alrelio.siol.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class MappingsArrayDto extends ArrayList<UserAccountDto> implements Serializable {
    private static final long serialVersionUID = -7830038202004400956L;
}
