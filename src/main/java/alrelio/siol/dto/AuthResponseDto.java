/*
 * Serializable holder for mappings, a security token and a status. The accessors only read and
 * write the fields, so each is null until set.
 */
package alrelio.siol.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AuthResponseDto implements Serializable {

    /**
     * A fixed serialVersionUID stops the runtime from computing one, so recompiling alone does not
     * make stored instances unreadable.
     */
    private static final long serialVersionUID = -4773746934253784253L;
    private MappingsArrayDto mappings;
    private String           securityToken;
    private StatusDto        status;

    public MappingsArrayDto getMappings() {
        return mappings;
    }

    public void setMappings(MappingsArrayDto mappings) {
        this.mappings = mappings;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public StatusDto getStatus() {
        return status;
    }

    public void setStatus(StatusDto status) {
        this.status = status;
    }
}
