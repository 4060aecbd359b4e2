package com.e1c.g5rt.eventlog.common;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.datalayer.eapi.INoSqlStoreInfo;
import com.e1c.g5rt.eventlog.clientapi.FindOptions;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;
import com.e1c.g5rt.eventlog.clientapi.ShrinkSettings;
import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;

import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;

public interface IEventLogRepository {
    void register(IEvent event);

    void importData(List<Map<String, Object>> documents);

    /**
     * Получить данные для выгрузки
     *
     * @param filterExpression {@link IEventsFilterExpression}
     * @param options {@link FindOptions}
     * @return {@link IEventsSearchResult}
     */
    default IEventsSearchResult getExportData(IEventsFilterExpression filterExpression, FindOptions options) {
        // By default export uses the ordinary search with the same filter and options.
        return find(filterExpression, options);
    }

    /**
     * Массовая вставка пачки документов
     *
     * @param documents - набор документов для вставки
     * @return true в самом обычном случае
     */
    default boolean bulkInsert(@Nonnull List<Map<String, Object>> documents) {
        // Documents are imported before the schema is updated. If importData throws, no property
        // names are counted.
        importData(documents);
        ISchemaInfo schemaInfo = getSchemaInfo();
        // Without schema info, property-name tracking is skipped.
        if (schemaInfo!=null) {
            for (Map<String, Object> document : documents) {
                schemaInfo.beforeEventSave(document);
            }
        }
        // The default implementation always reports success.
        return true;
    }

    /**
     * Очищает eventLog
     */
    void shrink(ShrinkSettings settings);

    /**
     * Очищает eventLog до даты включительно
     * @param date локальная дата, до которой и включ. нужно удалить все события из журнала регистрации
     */
    default void trim(LocalDate date) {

    }

    IEventsSearchResult find(IEventsFilterExpression filterExpression, FindOptions options);

    void clear();

    ISchemaInfo getSchemaInfo();

    void computeSchema();

    INoSqlStoreInfo getNoSqlConnectionInfo();

    /**
     * By default the repository is always ready to write.
     */
    default boolean isReadyToWrite() {
        return true;
    }
}
