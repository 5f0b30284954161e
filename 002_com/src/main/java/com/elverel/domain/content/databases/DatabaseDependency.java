/*
 * Lists the tables of one database as ContentParams for the IContentDependency contract and
 * registers under the "database" qualifier.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IContentDependency;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Gathers the contentParams of all content directly dependent on a database,
 * which is its "Tables".
 */
@Component
@Qualifier("database")
public class DatabaseDependency implements IContentDependency {
    private final IDatabaseService m_databaseService;

    @Autowired
    public DatabaseDependency(IDatabaseService databaseService) {
        m_databaseService = databaseService;
    }

    /**
     * Wraps the single database id in a one-element list for the service lookup, then turns each
     * table into TABLE params with its id and luid. Example: database 7 with tables 11 and 12
     * gives two entries; a database with no tables gives an empty list.
     */
    public List<ContentParams> getDependentContentParams(IAuthenticatedUser authUser, ContentParams contentParams) {
        Collection<ITable> tables = m_databaseService.getTablesByDatabaseIds(authUser, Arrays.asList(contentParams.getContentId()));
        List<ContentParams> contentParamsList = new ArrayList<>();

        for (ITable table : tables) {
            contentParamsList.add(new ContentParams(table.getId(), ContentType.TABLE, table.getLuid()));
        }

        return contentParamsList;
    }
}
