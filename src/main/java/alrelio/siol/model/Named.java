package alrelio.siol.model;

import java.io.Serializable;

/**
 * Id and name are set once in the constructor; private setters keep them fixed afterwards. It is
 * Serializable so a subclass keeps its id and name when serialized.
 */
public class Named implements Serializable {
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
