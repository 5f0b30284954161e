/*
 * Plain mutable holder with public fields and no logic, grouping a data source, its file, extract
 * items, keychain, resolved user and a blob string.
 */
package com.elverel.controller.dataserver;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;

import java.io.File;

public class ReferenceWrapper
{
    public IDatasource m_ds;
    public File m_dsFile;
    public ExtractStorageItemSet m_extracts;
    public String m_keychain;
    public ResolvedUserInfo m_resolvedUser;
    public String m_blob;
}
