/*
 * Builds a workbook's dependent content for the IContentDependency contract, under the "workbook"
 * qualifier. It asks the datasource service for the workbook's datasources, passing the calling
 * user along. Each embedded one becomes a DATASOURCE ContentParams carrying its id and luid.
 */
package com.elverel.domain.content.workbooks;

import com.google.common.collect.Lists;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IContentDependency;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * WorkbookDependency lists the embedded datasources of a workbook as its dependent content.
 */
@Component
@Qualifier("workbook")
public class WorkbookDependency implements IContentDependency {

    private final IDatasourceService m_datasourceService;

    @Autowired
    public WorkbookDependency(IDatasourceService datasourceService) {
        m_datasourceService = datasourceService;
    }

    @Override
    public List<ContentParams> getDependentContentParams(final IAuthenticatedUser authenticatedUser,
            final ContentParams workbook) {
        // A null workbook yields an empty mutable list instead of an exception, so callers can
        // iterate or append without a null check.
        if (workbook == null) {
            return Lists.newLinkedList();
        }
        final List<ContentParams> dependents = new LinkedList<>();
        final List<IDatasource> datasources = m_datasourceService.getDatasourcesForWorkbook(authenticatedUser,
                workbook.getContentId());
        for (IDatasource datasource : datasources) {
            // Only embedded datasources count as dependents; with one embedded and one
            // non-embedded datasource, the result holds a single entry.
            if (datasource.isEmbedded()) {
                dependents.add(new ContentParams(datasource.getId(), ContentType.DATASOURCE, datasource.getLuid()));
            }
        }
        return dependents;
    }
}
