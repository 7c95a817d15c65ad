package alrelio.siol.model;

/**
 * Id and name are set once in the constructor; private setters keep them fixed afterwards.
 */
public class Named {
	private int id;
	private String name;

	public Named(int id, String name) {
		this.setId(id);
		this.setName(name);
	}

	public int getId() {
		return id;
	}

	private void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}
}
