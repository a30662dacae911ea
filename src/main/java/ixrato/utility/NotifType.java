/*
 * Declares an enum type with no constants.
 */
package ixrato.utility;

public enum NotifType {
	;
}
