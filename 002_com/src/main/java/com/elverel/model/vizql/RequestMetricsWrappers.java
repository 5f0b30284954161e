/*
 * Groups static pass-through calls under the @RequestMetrics aspect so each repository file fetch
 * or view-option lookup is measured as its own unit. Each method only forwards its arguments to
 * the given service.
 */
package com.elverel.model.vizql;

import com.elverel.aspects.RequestMetrics;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;

/**
 * Static wrappers whose executions are measured by the request metrics aspect.
 */
@RequestMetrics
public class RequestMetricsWrappers
{
    public static void getFile(IRepositoryService repositoryService, String path, long dataId)
        throws RepositoryException
    {
        // Any value the repository call returns is not passed back; the caller sees only its
        // effects and any RepositoryException.
        repositoryService.getFile(path, dataId);
    }

    public static ViewOptions getViewOptionsForWorkbook(IViewOptionService viewOptionsService, Workbook workbook)
    {
        return viewOptionsService.getViewOptionsForWorkbook(workbook.getId());
    }
}
