// Stand-in for the outside module com.e1c.g5rt.types: the library requires it and uses nothing from it.
module com.e1c.g5rt.types {
}
