/*
 * Tells datasource change observers that a publish has finished, building Publish lifecycle
 * metadata from the publish context and the stored datasource. Any runtime exception raised while
 * building or notifying is caught, logged and marked on the metric, so a notification error does
 * not fail a publish that already succeeded. The context must already hold its site and, for
 * updates, the existing datasource.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.DatasourceChangeObservationSupport;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataSourceSuccessfullyPublishedEventEmitter {

    private final Logger m_logger = LoggerFactory.getLogger(DataSourceSuccessfullyPublishedEventEmitter.class);

    private final DatasourceChangeObservationSupport m_datasourceChangeObservers;

    @Autowired
    public DataSourceSuccessfullyPublishedEventEmitter(final DatasourceChangeObservationSupport datasourceChangeObservers) {
        // Fails at construction if no observer support is supplied.
        m_datasourceChangeObservers = Objects.requireNonNull(datasourceChangeObservers);
    }

    /**
     * Notifies observers that a data source was published.
     * @param context - {@link PublishDataSourceContext}
     * @param datasource - {@link IDatasource}
     */
    public void sendEvent(IMetric metric, PublishDataSourceContext context, final IDatasource datasource) {
        try {
            // Building sits inside the try as well, so a context without a site, which makes
            // Optional.get throw, is caught here too.
            IDatasourceChangeMetadata changeMetadata = buildChangeMetadata(context, datasource);
            m_datasourceChangeObservers.notifyObservers(changeMetadata);
        } catch (RuntimeException e) {
            //This publish has already been successful, but notifying the observers has failed.
            //Warn, record within a metric and carry on.
            m_logger.warn("Failed to notify observers of datasource publish event.", e);
            // The exception is tagged with this class's simple name.
            metric.markException(e, DataSourceSuccessfullyPublishedEventEmitter.class.getSimpleName());
        }
    }

    private IDatasourceChangeMetadata buildChangeMetadata(PublishDataSourceContext context, final IDatasource datasource) {
        // Owner change is reported only on updates: with no existing datasource the flag is false.
        // Otherwise the old owner id is compared with the new one, so old 12 and new 15 give true.
        boolean ownerChanged = context.getExistingDataSource().isPresent() && (context.getExistingDataSource().get().getOwnerId() != datasource.getOwnerId());
        return new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
             .setChangeEventType(DatasourceLifeCycleEventType.Publish)
             .setDatasource(datasource)
             .setAuthenticatedUser(context.getAuthenticatedUser())
             .setSiteLuid(context.getSite().get().getLuid())
             .setDatasourceOwnerChanged(ownerChanged)
         .build();
    }
}
