/*
 * Holds a shared logging flag; interface fields are implicitly static constants.
 */
package net.dorveria.netprotecter;

public interface GlobalConstant {
	boolean isLog = true;
}
