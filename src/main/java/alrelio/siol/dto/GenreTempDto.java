package alrelio.siol.dto;

/**
 * Element of FilterGenreTempArray; no field of it is read.
 */
public class GenreTempDto {
}
