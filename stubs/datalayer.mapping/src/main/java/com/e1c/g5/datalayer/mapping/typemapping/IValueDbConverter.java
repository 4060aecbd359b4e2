// Stand-in for the outside module datalayer.mapping: converts values to and from their database form.
package com.e1c.g5.datalayer.mapping.typemapping;

public interface IValueDbConverter {
	Object convertToDb(Object value);

	Object convertFromDb(Object value);
}
