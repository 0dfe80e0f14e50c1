/*
 * Wraps a single mutable int in a public field.
 */
package app.data.value;

public class ValueHolder {
	public int value;
}
