// Stand-in for the NoSQL store layer com._1c.dmf.nosql, whose server can't be had: an in-memory store.
module com._1c.dmf.nosql {
	exports com._1c.dmf.nosql;
	exports com._1c.dmf.nosql.expression;
	exports com.e1c.g5rt.datalayer.eapi;
}
