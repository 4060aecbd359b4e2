package com.e1c.g5rt.eventlog.common;

import com._1c.dmf.nosql.INoSqlDocumentIterator;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This class is a returning type of EventLog methods for getting bulk data from the database using filters
 */
public final class EventsSearchResult implements IEventsSearchResult {
    /**
     * Null means there is nothing to iterate: either no iterator was given, or the result has been
     * closed.
     */
    private INoSqlDocumentIterator iterator;

    public EventsSearchResult(INoSqlDocumentIterator iterator) {
        this.iterator = iterator;
    }

    /**
     * Returns the true value if the iteration has more elements
     *
     * @return the boolean depending on items presence in the set
     */
    @Override
    public boolean hasNext() {
        if (iterator == null) {
            return false;
        }
        return iterator.hasNext();
    }

    /**
     * Returns the next {@link IEvent} element in the iteration
     *
     * @return the next {@link IEvent} element in the iteration
     */
    @Override
    public IEvent next() {
        if (iterator == null) {
            throw new NoSuchElementException();
        }
        // The raw store document is converted before it is wrapped as an event.
        final Map<String, Object> document = iterator.next().getAllProperties();
        return new Event(ValuesConverter.convertDocumentFromNoSql(document));
    }

    /**
     * Releases the acquired resources
     */
    @Override
    public void close() {
        if (iterator == null) {
            return;
        }
        try {
            iterator.close();
        } finally {
            // Cleared in finally, so even a failing close leaves the result exhausted and makes
            // later close calls no-ops.
            iterator = null;
        }
    }
}
