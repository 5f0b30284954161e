/*
 * Registers the "flow_model" item type for listing only. It implements ISupportsListAll but not
 * site import or export, so it offers list and listAll, and both read data ids from the flow model
 * DAO.
 */
package com.elverel.domain.content.flows.sos;

import com.elverel.domain.content.flows.dao.IFlowModelDao;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowModelType extends Type implements ISupportsListAll {

	private final IFlowModelDao m_flowModelDao;

	@Autowired
	public FlowModelType(IFlowModelDao flowModelDao) {
		super("flow_model");
		m_flowModelDao = flowModelDao;
	}

	public List<String> list() {
		return m_flowModelDao.getAllDataIds();
	}

	public Collection<SosItemIdentifier> listAll() {
		// Each row carries the data id string at index 0 and the Integer site id at index 1.
		return m_flowModelDao.getAllDataIdsWithSiteInfo()
				.stream()
				.map(result -> new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]))
				.collect(Collectors.toList());
	}
}
