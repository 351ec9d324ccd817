package phos.android.client;

/**
 * One name/value pair of a scalar list, a structure or a table row.
 */
public class Column {
	private String name = null;
	private String value = null;

	public Column(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
