// Stand-in for the annotations module com.e1c.jcip.annotations, which no registry serves.
module com.e1c.jcip.annotations {
	exports com.e1c.annotations;
}
