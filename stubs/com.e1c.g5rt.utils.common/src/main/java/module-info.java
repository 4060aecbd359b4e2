// Stand-in for the outside module com.e1c.g5rt.utils.common, which no registry serves.
module com.e1c.g5rt.utils.common {
	requires transitive org.threeten.bp;

	exports com.e1c.g5rt.utils.common;
	exports com.e1c.g5rt.utils.common.time;
}
