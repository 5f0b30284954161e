package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;

/**
 * Interface for view params compute service.
 *
 * This service extracts view information (parent project id, locations, checksum) from tableau workbooks and
 * groups that information in the corresponding pojos.
 */
public interface IViewParamsComputer {

    /**
     * Takes each value separately; the overload below takes them bundled in an
     * IPublishWorkbookContext. existingWorkbook is the workbook being updated.
     */
    List<PublishViewParams> computeViewParams(IAuthenticatedUser authenticatedUser, File twb, IWorkbook existingWorkbook, String twbVersion, String workbookDefaultView, boolean calculateChecksum);

    List<PublishViewParams> computeViewParams(IWorkbook existingWorkbook, IPublishWorkbookContext ctx);
}
