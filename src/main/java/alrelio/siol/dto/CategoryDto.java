package alrelio.siol.dto;

/**
 * Element of CategoriesResponseDto; no field of it is read.
 */
public class CategoryDto {
}
