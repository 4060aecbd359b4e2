/*
 * Gives access to an event log and closes without checked exceptions. The parallel exporter and
 * importer throw UnsupportedOperationException unless an implementation overrides them, and flush
 * does nothing by default.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.g5rt.eventlog.clientapi.IEventLog;
import com.e1c.g5rt.eventlog.clientapi.IParallelEventExporter;
import com.e1c.g5rt.eventlog.clientapi.IParallelEventImporter;

import java.io.Closeable;

public interface IEventLogService extends Closeable {
    IEventLog eventLog();

    // Closeable без исключений
    void close();

    default IParallelEventExporter getParallelExporter() {
        throw new UnsupportedOperationException();
    }

    default IParallelEventImporter getParallelImporter() {
        throw new UnsupportedOperationException();
    }

    /**
     * Сбрасывает накопившиеся данные
     */
    default void flush() {}
}
