/*
 * Declares operations for tracking event property names: loading or computing them from a store,
 * updating them before saves, waiting until ready, listing, persisting and closing.
 */
package com.e1c.g5rt.eventlog.common;

import com._1c.dmf.nosql.INoSqlStore;

import java.util.List;
import java.util.Map;

public interface ISchemaInfo extends AutoCloseable {
    boolean tryLoadSchema();

    void computeSchema(INoSqlStore valuesStore);

    void beforeEventSave(Map<String, Object> properties);

    void onClear();

    boolean isSchemaReady();

    void waitSchemaToBeReady();

    List<String> getProperties();

    void stopComputeSchemaOperations();

    void saveToStore();

    void close();
}
