package com.e1c.g5rt.eventlog.common;

import com._1c.dmf.nosql.INoSqlDocumentIterator;
import com._1c.dmf.nosql.INoSqlStore;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.eventlog.clientapi.EventLogException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Поддержание актуальной информации о свойствах событий
 */
public final class SchemaInfo implements ISchemaInfo {
    /**
     * Poll interval for waitSchemaToBeReady.
     */
    private static final int MILLIS_TO_SLEEP_WAITING_FOR_SCHEMA = 100;
    private final AtomicBoolean isSchemaReady = new AtomicBoolean(false);
    /**
     * Property name mapped to a usage count. Names whose count is 0 are neither reported nor
     * saved.
     */
    private final Map<String, AtomicInteger> schema = Maps.newConcurrentMap();
    private final Supplier<INoSqlStore> noSqlStoreSupplier;
    private Thread computeSchemaThread;

    /**
     * Создание
     *
     * @param schemaValuesStore поставщик хранилища схемы, может быть null
     */
    private SchemaInfo(@Nullable Supplier<INoSqlStore> schemaValuesStore) {
        this.noSqlStoreSupplier = schemaValuesStore;
    }

    /**
     * Создание
     *
     * @param schemaValuesStore поставщик хранилища схемы, может быть null
     */
    public static SchemaInfo create(@Nullable Supplier<INoSqlStore> schemaValuesStore) {
        return new SchemaInfo(schemaValuesStore);
    }

    /**
     * Загрузка схемы eventlog из nosql
     *
     * @return статус, удачна ли загрузка
     */
    @Override
    public boolean tryLoadSchema() {
        if (noSqlStoreSupplier == null) {
            return false;
        }
        // The store is read and then cleared, so the saved schema is consumed once and must be
        // written again by saveToStore.
        try (INoSqlStore noSqlStore = noSqlStoreSupplier.get()) {
            List<Map<String, Object>> stored = noSqlStore.getAllData();
            noSqlStore.clear();
            // Exactly one stored document is accepted. Any other count returns false and leaves
            // the store already cleared. Keys starting with '_' are skipped, and the other values
            // must be Integer.
            if (stored.size() == 1) {
                schema.putAll(
                        Maps.transformValues(
                                Maps.filterEntries(stored.get(0),
                                        entry -> entry.getKey().charAt(0) != '_'
                                ),
                                count -> new AtomicInteger((Integer) count)
                        )
                );
            } else {
                return false;
            }
        }

        // Set only after a successful load, so a failed load leaves waiters blocked until a
        // computation or markAsReady.
        this.isSchemaReady.set(true);

        return true;
    }

    /**
     * Вычисление списка свойств из базы в отдельном потоке
     *
     */
    @Override
    public void computeSchema(INoSqlStore valuesStore) {
        // The flag is set even when the scan was interrupted, so waiters never hang. The schema
        // may then be incomplete.
        computeSchemaThread = new Thread(() -> {
            saveStoreEventProperties(valuesStore);
            // Set under the monitor so that threads waiting on this object are woken only after
            // the flag is visible.
            synchronized (SchemaInfo.this) {
                isSchemaReady.set(true);
                SchemaInfo.this.notifyAll();
            }
        });
        computeSchemaThread.start();
    }

    /**
     * Собирает имена свойств всех документов хранилища, пока поток не прерван
     *
     */
    public void saveStoreEventProperties(INoSqlStore valuesStore) {
        try (INoSqlDocumentIterator iterator = valuesStore.executeQuery(null, null)) {
            // Thread.interrupted clears the flag and stops the scan before the next document. The
            // iterator is still closed.
            while (iterator.hasNext() && !Thread.interrupted()) {
                saveProperties(iterator.next().getAllPropertyNames());
            }
        }
    }

    /** Останавливает вычисление схемы и помечает схему готовой */
    public void markAsReady() {
        // Does nothing when already ready, so no thread is stopped or joined.
        if (isSchemaReady.get()) {
            return;
        }
        stopComputeSchemaOperations();
        synchronized (this) {
            isSchemaReady.set(true);
            notifyAll();
        }
    }

    /**
     * При сохранении события актуализируем список имен свойств для {@link #schema}
     *
     * @param properties свойства события
     */
    @Override
    public void beforeEventSave(Map<String, Object> properties) {
        saveProperties(properties.keySet());
    }

    /**
     * Актуализируем список имен свойств для {@link #schema}
     *
     * @param propertyNames имена свойств события
     */
    private void saveProperties(Collection<String> propertyNames) {
        StreamSupport.stream(propertyNames)
                .filter(propertyName -> propertyName.charAt(0) != '_') // пропускаем служебные поля
                .forEach(propertyName -> {
                    // The concurrent map's computeIfAbsent and the atomic increment keep counts
                    // from being lost when events are saved concurrently with the scan.
                    java8.util.Maps.computeIfAbsent(schema, propertyName, key -> new AtomicInteger(0)).incrementAndGet();
                });
    }

    /**
     * При очистке таблицы eventlog-а очищаем список имен свойств для {@link #schema}
     */
    @Override
    public void onClear() {
        // Interrupting first keeps the clear from waiting for a full scan. Waiting for readiness
        // ensures the computing thread adds nothing after the clear.
        if (computeSchemaThread != null) {
            computeSchemaThread.interrupt();
        }
        waitSchemaToBeReady();
        schema.clear();
    }

    /** Готова ли схема (загружена или вычислена) */
    @Override
    public boolean isSchemaReady() {
        return isSchemaReady.get();
    }

    /**
     * Ожидание окончания загрузки или вычисления схемы
     *
     */
    @Override
    public void waitSchemaToBeReady() {
        // Interruption does not end the wait: the flag is restored and polling continues until the
        // schema is ready.
        while (!isSchemaReady.get()) {
            try {
                Thread.sleep(MILLIS_TO_SLEEP_WAITING_FOR_SCHEMA);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Получение списка свойств событий
     *
     * @return уникальный список свойств событий
     */
    @Override
    public List<String> getProperties() {
        // Fails fast instead of returning a partial list.
        if (!isSchemaReady.get()) {
            throw new EventLogException("EventLog schema is not ready yet, nevertheless, getProperties was called");
        }
        return StreamSupport.stream(schema.entrySet())
                .filter(entry -> entry.getValue().get() > 0)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Interrupts the schema computation if it is not finished yet and waits for its thread to end
     */
    @Override
    public void stopComputeSchemaOperations() {
        if (computeSchemaThread == null) {
            return;
        }
        // A finished computation is only joined, not interrupted.
        if (!isSchemaReady.get()) {
            computeSchemaThread.interrupt();
        }
        try {
            computeSchemaThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Later calls return at once until a new computation is started.
        computeSchemaThread = null;
    }

    /**
     * Сохранение набора свойств в базу
     */
    @Override
    public void saveToStore() {
        // Nothing is saved without a store supplier or before the schema is ready, so an
        // incomplete schema is never persisted.
        if (noSqlStoreSupplier == null || !isSchemaReady.get()) {
            return;
        }
        try (INoSqlStore noSqlStore = noSqlStoreSupplier.get()) {
            // Zero counts are dropped, and the live map is copied so the store receives a fixed
            // snapshot.
            noSqlStore.save(ImmutableMap.<String, Object>copyOf(Maps.filterEntries(
                Maps.transformValues(schema, AtomicInteger::get),
                entry -> entry.getValue() > 0
            )));
        }
    }

    @Override
    public void close() {
        // Closing stops and joins any running computation.
        stopComputeSchemaOperations();
    }
}
