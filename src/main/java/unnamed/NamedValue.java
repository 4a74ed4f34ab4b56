/*
 * Holds one label string, set once when the object is built.
 */
package unnamed;

public class NamedValue {

	private String label;
	
	public NamedValue(String label) {
		this.label = label;
	}

}
