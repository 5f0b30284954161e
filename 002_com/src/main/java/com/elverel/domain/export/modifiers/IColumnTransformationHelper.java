/*
 * Contract for work done on a column transformation when exporting from, or importing into, a
 * named schema.
 */
package com.elverel.domain.export.modifiers;

import com.elverel.domain.export.entity.ExportableColumnTransformation;

public interface IColumnTransformationHelper {
    void onExport(String exportFromSchema, ExportableColumnTransformation tx);
    void onImport(String importToSchema, ExportableColumnTransformation tx);
}
