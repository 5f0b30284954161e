/*
 * Registers an SOS type, named by SOS_TYPE_NAME, whose item listing is delegated to the TDS
 * service client. The bean depends on the features.TDSEnableModelPersistence app configuration
 * key.
 */
package com.elverel.domain.content.datasources.tdsservice.sos;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOS type for TDS service XML files.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.TDSEnableModelPersistence")
public class TdsXmlType extends Type implements ISupportsListAll {
    private final TdsServiceClientService m_tdsClientService;

    /**
     * Passed to the Type base constructor, so this name identifies the type to the base class.
     */
    public static final String SOS_TYPE_NAME = "tds_xml";

    /**
     * Constructs the type.
     * 
     * @param i_tdsClientService The {@link TdsServiceClientService}.
     */
    @Autowired
    public TdsXmlType(final TdsServiceClientService i_tdsClientService){
        super(SOS_TYPE_NAME);
        m_tdsClientService = i_tdsClientService;
    }

    @Override
    public List<String> list() {
        // Ids only, fetched from the client service on each call with no caching here.
        return m_tdsClientService.getTdsXmlSosIds();
    }

    @Override
    public Collection<SosItemIdentifier> listAll() {
        // Unlike list(), each returned identifier also carries site information.
        return m_tdsClientService.getTdsXmlSosIdsWithSiteInfo();
    }
}
