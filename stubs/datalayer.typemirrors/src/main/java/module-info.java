// Stand-in for the outside module datalayer.typemirrors, which no registry serves.
module datalayer.typemirrors {
	exports com.e1c.g5.datalayer.typemirrors;
}
