// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
module com.e1c.g5rt.eventlog.clientapi {
	requires transitive com.e1c.g5rt.bytes;
	requires transitive com._1c.dmf.nosql;
	requires transitive org.threeten.bp;

	exports com.e1c.g5rt.eventlog.clientapi;
	exports com.e1c.g5rt.eventlog.clientapi.filters;
}
