// Stand-in for the outside module datalayer.mapping, which no registry serves.
module datalayer.mapping {
	requires transitive datalayer.typemirrors;
	requires org.threeten.bp;

	exports com.e1c.g5.datalayer.mapping.typemapping;
	exports com.e1c.g5.datalayer.mapping.g5specific;
}
