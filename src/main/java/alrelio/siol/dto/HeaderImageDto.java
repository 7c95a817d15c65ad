package alrelio.siol.dto;

/**
 * Header image URLs of one section, for tablets and for phones.
 */
public class HeaderImageDto {
    /**
     * Either address may be null when absent.
     */
    private String tablet;
    private String phone;

    public String getTablet() {
        return tablet;
    }

    public String getPhone() {
        return phone;
    }
}
