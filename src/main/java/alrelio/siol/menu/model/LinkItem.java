package alrelio.siol.menu.model;

public class LinkItem {
	public String name;
	public String category;
	public String image;
	public String url;
	public String id;
	
	/**
	 * Plain holder for a menu link; every field is public and is set once here.
	 */
	public LinkItem(String name, String category, String image, String url) {
		this.name = name;
		this.category = category;
		this.image = image;
		this.url = url;
		// the id is the part of the url after "?id="
		this.id = url.split("\\?id=")[1];
	}
}
