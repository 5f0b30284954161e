/*
 * Pairs a datasource with an int offset in public mutable fields that the constructor sets.
 */
package com.elverel.api.clientxml.impl;

import com.elverel.domain.content.datasources.IDatasource;

public class DatasourceResult
{
    public int offset;
    public IDatasource result;

    public DatasourceResult(IDatasource aResult, int anOffset)
    {
        result = aResult;
        offset = anOffset;
    }
}
