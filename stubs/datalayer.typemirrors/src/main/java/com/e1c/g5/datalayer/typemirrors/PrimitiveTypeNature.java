// Stand-in for the outside module datalayer.typemirrors: only the nature the library uses.
package com.e1c.g5.datalayer.typemirrors;

/**
 * Kinds of primitive datalayer values.
 */
public enum PrimitiveTypeNature {
	Instant,
}
