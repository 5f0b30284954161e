/*
 * Finds the content that a given piece of content depends on. It passes the request to one of two
 * injected dependency finders, chosen by content type: the bean qualified workbook or the one
 * qualified database. Other cases get an empty list.
 */
package com.elverel.domain.content;

import com.google.common.collect.Lists;
import com.elverel.domain.content.projects.IContentDependency;
import com.elverel.domain.content.projects.IContentDependencyIdentifier;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ContentDependencyIdentifierImpl implements IContentDependencyIdentifier {

    @Autowired
    @Qualifier("workbook")
    private IContentDependency m_workbookDependency;

    @Autowired
    @Qualifier("database")
    private IContentDependency m_databaseDependency;

    @Override
    public List<ContentParams> findDependencies(IAuthenticatedUser authUser, ContentParams contentParams) {
        // A null request gives an empty list instead of an exception.
        if (contentParams == null) return Lists.newArrayList();

        switch(contentParams.getContentType()) {
            case WORKBOOK:
                return m_workbookDependency.getDependentContentParams(authUser, contentParams);
            case DATABASE:
                return m_databaseDependency.getDependentContentParams(authUser, contentParams);
            // Content types other than workbook and database have no dependency lookup and get a
            // new empty list.
            default:
                return Lists.newArrayList();
        }
    }
}
