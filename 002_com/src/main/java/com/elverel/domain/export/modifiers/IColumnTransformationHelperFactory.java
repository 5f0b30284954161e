/*
 * Contract for finding the helper that handles a given column transformation.
 */
package com.elverel.domain.export.modifiers;

import com.elverel.domain.export.entity.ExportableColumnTransformation;

public interface IColumnTransformationHelperFactory {
    IColumnTransformationHelper getHelper(ExportableColumnTransformation tx);
}
