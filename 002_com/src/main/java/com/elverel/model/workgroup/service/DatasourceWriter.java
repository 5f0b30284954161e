/*
 * Spring service that meets the datasource-writer contract by passing each call straight to the
 * injected TransientSessionUtil, with the user, source TDS file and target XML file unchanged.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.content.datasources.IDatasourceWriter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.util.TransientSessionUtil;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatasourceWriter implements IDatasourceWriter
{
    public void prepareAndWriteDomFromTds(IAuthenticatedUser user, File tdsFile, File xmlFile)
    {
        m_transientSessionUtil.prepareAndWriteDomFromTds(user, tdsFile, xmlFile);
    }
    
    @Autowired
    private TransientSessionUtil m_transientSessionUtil;
}
