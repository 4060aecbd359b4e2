// Stand-in for the outside module datalayer.types, which no registry serves.
module datalayer.types {
	requires transitive org.threeten.bp;

	exports com.e1c.g5.datalayer.types;
}
