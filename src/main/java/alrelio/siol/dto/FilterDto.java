/*
 * Holds the list of filter categories, each carrying its own genre list.
 */
package alrelio.siol.dto;

public class FilterDto {
    private FilterCategoriesArrayDto filters;

    public FilterCategoriesArrayDto getFilters() {
        return filters;
    }

    public void setFilters(FilterCategoriesArrayDto filters) {
        this.filters = filters;
    }
}
