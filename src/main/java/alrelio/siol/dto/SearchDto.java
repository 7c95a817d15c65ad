/*
 * One named group of search results; no setter or constructor here assigns name or items.
 */
package alrelio.siol.dto;

import java.io.Serializable;

public class SearchDto implements Serializable {

	private static final long serialVersionUID = 8605665571924690841L;

	String name;
	EpgResponseArrayDto items;
	
	public EpgResponseArrayDto getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

}
