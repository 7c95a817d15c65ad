package alrelio.siol.dto;

/**
 * Body of the logout call; its content is not used.
 */
public class LogoutResponseDto {
}
