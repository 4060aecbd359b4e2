// Stand-in for the NoSQL store layer: what a store tells of its connection.
package com.e1c.g5rt.datalayer.eapi;

/**
 * Describes the store an event log is connected to.
 */
public interface INoSqlStoreInfo {
}
