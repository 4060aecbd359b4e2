// Stand-in for the outside module datalayer.external, which no registry serves.
module datalayer.external {
	requires transitive org.threeten.bp;

	exports com.e1c.g5.datalayer.external.nosql;
}
