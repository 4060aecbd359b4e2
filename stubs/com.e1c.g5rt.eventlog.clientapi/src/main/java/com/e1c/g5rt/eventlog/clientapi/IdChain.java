// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * An immutable chain of identifiers from the outermost; serialized as their Base64 forms joined by
 * commas, the empty chain as an empty string.
 */
abstract class IdChain<T extends BytesId> {
	private static final String SEPARATOR = ","; //$NON-NLS-1$

	final List<T> ids;

	IdChain(List<T> ids) {
		this.ids = List.copyOf(ids);
	}

	List<T> appended(T id) {
		List<T> result = new ArrayList<>(ids);
		result.add(id);
		return result;
	}

	static <T> List<T> parse(String value, Function<String, T> parser) {
		return value.isEmpty() ? List.of() : Arrays.stream(value.split(SEPARATOR)).map(parser).collect(Collectors.toList());
	}

	public String serialize() {
		return ids.stream().map(BytesId::serializeToBase64String).collect(Collectors.joining(SEPARATOR));
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ids.equals(((IdChain<?>) obj).ids);
	}

	@Override
	public int hashCode() {
		return ids.hashCode();
	}

	@Override
	public String toString() {
		return ids.toString();
	}
}
