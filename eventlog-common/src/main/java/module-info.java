/**
 * Declares the module that exports the event log common package and the modules it reads; modules
 * that require it can also read each module marked transitive, while the others stay internal to
 * it.
 */
module com.e1c.g5rt.eventlog.common {
	requires fast.uuid;
	requires streamsupport;

	requires transitive org.threeten.bp;
	requires transitive com.google.common;
	requires transitive com.e1c.jcip.annotations;
	requires transitive com._1c.dmf.nosql;
	requires transitive com.e1c.g5rt.eventlog.clientapi;
	requires transitive com.e1c.g5rt.bytes;
	requires transitive com.e1c.g5rt.types;
	requires transitive com.e1c.g5rt.utils.common;
	requires transitive com.e1c.g5rt.utils.crypto;

	requires datalayer.mapping;
	requires datalayer.external;
	requires datalayer.typemirrors;
	requires datalayer.types;

	// EventSerializedProperty binds its JSON fields through the JsonCreator and JsonProperty
	// annotations from this module.
	requires com.fasterxml.jackson.annotation;
	requires com.fasterxml.jackson.databind;

	exports com.e1c.g5rt.eventlog.common;
}
