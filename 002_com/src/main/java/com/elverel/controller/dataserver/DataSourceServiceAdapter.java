/*
 * Looks up a single datasource by id on behalf of the service process user. It turns the
 * collection returned by the datasource service into exactly one result or an exception.
 */
package com.elverel.controller.dataserver;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is a simple adapter to whatever other service classes that handle datasource info.  It encapsulates
 * read-only, single datasource lookups performed as the service process user.
 */
@Component
public class DataSourceServiceAdapter
{
    private final IDatasourceService m_dataSourceService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public DataSourceServiceAdapter(IDatasourceService dataSourceService, IAuthorizationService authorizationService)
    {
        m_dataSourceService = dataSourceService;
        m_authorizationService = authorizationService;
    }

    /**
     * The id is wrapped in a singleton list for the batch lookup. Zero results and more than one
     * result both raise IllegalArgumentException with the id in the message, so a datasource is
     * returned only when the lookup matches exactly once.
     */
    public IDatasource getDatasourceWithId(int dataSourceId)
    {
        // Lookups run as the service process user, not as the requesting user.
        IAuthenticatedUser actor = m_authorizationService.getAuthenticatedServiceProcessUser();
        Collection<IDatasource> dataSources = m_dataSourceService.getDatasourcesForIds(actor, Collections.singletonList(dataSourceId));
        int size = dataSources.size();
        if (size > 1) {
            throw new IllegalArgumentException(String.format("More than one data source with id %d was found", dataSourceId));
        } else if (size < 1) {
            throw new IllegalArgumentException(String.format("Datasource with id %d could not be found", dataSourceId));
        } else {
            IDatasource dataSource = dataSources.iterator().next();
            return dataSource;
        }
    }
}
