/*
 * Holds a name and an id; toString returns the name for display.
 */
package de.dorravia.bordkasse;

public class SimpleObject {
	public String name;
	public int id;


	public String toString() { return name; }

}
