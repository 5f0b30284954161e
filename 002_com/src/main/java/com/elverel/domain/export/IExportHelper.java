package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.site.ISite;

import java.util.List;

/**
 * <p>
 * Defines methods which must be implemented by a class which helps export an highest-level exportable object
 * </p>
 */
@SuppressWarnings("javadoc")
interface IExportHelper {
    /**
     * @returns a unique name for the type of entity being exported, like "system-projects"
     */
    String getExportableName();

    /**
     * @returns the TableActions to persist to the DB for this exportable
     */
    List<TableAction> getTableActions();

    /**
     * @returns the columns from the given ExportableTypes which contain other repository ids to exported (like a
     *          workbook ID column for a views)
     */
    List<ExportableRepositoryIdColumn> getRepoIdColumns();

    /**
     * @returns the columns from the given ExportableType which require transformation (trimming of a path column)
     */
    List<ExportableColumnTransformation> getColumnTransformations();

    /**
     * @returns the exportableType which is being exported here
     */
    ExportableType.ExportableTypeName getExportType();

    /**
     *
     * @returns the site being exported, if any
     */
    ISite getSite();
}
