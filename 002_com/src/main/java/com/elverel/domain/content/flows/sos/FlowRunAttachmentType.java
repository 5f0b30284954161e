package com.elverel.domain.content.flows.sos;

import com.elverel.domain.content.flows.dao.IFlowRunDao;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOS type for listing flow run attachment files.
 */
@Component
public class FlowRunAttachmentType extends Type implements ISupportsListAll {
    private final IFlowRunDao m_flowRunDao;

    /**
     * Constructs the object with the specified type name and flow run dao object.
     * @param flowRunDao required the {@link IFlowRunDao} object
     */
    @Autowired
    public FlowRunAttachmentType(IFlowRunDao flowRunDao) {
        super("flow_run_attachment");
        m_flowRunDao = flowRunDao;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> list() {
        // Returns attachment ids across every site, with no site information attached.
        return m_flowRunDao.getAllAttachmentSosIds();
    }

    /**
     * Each row's site id is cast to int and the id to String. A row shaped any other way fails
     * here with a ClassCastException, and a null site id fails with a NullPointerException.
     */
    @Override
    public Collection<SosItemIdentifier> listAll() {
        // each row holds the sos id at index 0 and the site id at index 1
        return m_flowRunDao.getAllAttachmentSosIdsWithSiteInfo().stream()
            .map(sosIdWithSite -> new SosItemIdentifier(new SosSiteContext((int) sosIdWithSite[1]),
                (String) sosIdWithSite[0]))
            .collect(Collectors.toList());
    }
}
