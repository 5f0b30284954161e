/*
 * Lens content item that is also serializable and exposes its datasource id and repository URL.
 */
package com.elverel.domain.content.lenses;

import com.elverel.domain.content.IContentItem;

import java.io.Serializable;

public interface ILens extends IContentItem, Serializable {

    public int getDatasourceId();
    public String getRepositoryUrl();
}
