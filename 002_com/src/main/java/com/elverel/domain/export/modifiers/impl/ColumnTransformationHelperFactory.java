/*
 * Spring component that finds the helper for a column transformation by looking up its operation
 * type in a map. The map is built once in postInitialization after injection, so getHelper relies
 * on that having run. Only the ReEncrypt type is registered, backed by the bean qualified
 * "ReEncryption", and only when that bean was injected.
 */
package com.elverel.domain.export.modifiers.impl;

import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.entity.ExportableColumnTransformation.TransformationType;
import com.elverel.domain.export.modifiers.IColumnTransformationHelper;
import com.elverel.domain.export.modifiers.IColumnTransformationHelperFactory;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ColumnTransformationHelperFactory implements IColumnTransformationHelperFactory {

    /**
     * The "ReEncryption" qualifier matches the qualifier on
     * ReencryptionColumnTransformationHelper.
     */
    @Autowired
    @Qualifier("ReEncryption")
    private IColumnTransformationHelper m_reencryptHelper;


    private Map<TransformationType, IColumnTransformationHelper> m_helpers;

    /**
     * Runs after field injection, so the injected helper is already set when the map is built.
     */
    @PostConstruct
    protected void postInitialization() {
        m_helpers = new HashMap<>();

        // When no helper was injected, ReEncrypt stays unregistered and every lookup fails in
        // getHelper.
        if (m_reencryptHelper != null)
            m_helpers.put(TransformationType.ReEncrypt, m_reencryptHelper);
    }

    @Override
    public IColumnTransformationHelper getHelper(ExportableColumnTransformation tx) {
        // An unregistered operation throws IllegalArgumentException naming the operation instead
        // of returning null.
        if (!m_helpers.containsKey(tx.getOperation())) {
            throw new IllegalArgumentException(
                    String.format("Unable to find helper for operation [%s].", tx.getOperation().toString()));
        }
        else {
            return m_helpers.get(tx.getOperation());
        }
    }
}
