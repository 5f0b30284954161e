/*
 * Builds TsResponse view models for domain directives, either as a list or as a single domain.
 * Every model instance comes from ViewModelObjectFactory.OBJECT_FACTORY. Both public methods use
 * the same private converter, so a domain renders identically in both responses.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.viewmodels.DomainDirectiveListType;
import com.elverel.api.rest.viewmodels.DomainDirectiveType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IDomain;

import java.util.List;

/**
 * A factory class for creating view models related to the admins.
 */
public final class ViewModelAdminsObjectFactory {

    private ViewModelAdminsObjectFactory() {
    }

    public static TsResponse createDomainListResponse(List<IDomain> domains) {
        DomainDirectiveListType domainListModel = ViewModelObjectFactory.OBJECT_FACTORY.createDomainDirectiveListType();
        // Domains are added in list order, and an empty list still yields an empty domain list in
        // the response.
        domains.forEach(d -> domainListModel.getDomain().add(getDomainDirectiveType(d)));

        TsResponse responseModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
        responseModel.setDomainList(domainListModel);

        return responseModel;
    }

    public static TsResponse createDomainResponse(IDomain domain) {
        DomainDirectiveType domainModel = getDomainDirectiveType(domain);

        TsResponse responseModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();
        responseModel.setDomain(domainModel);

        return responseModel;
    }

    private static DomainDirectiveType getDomainDirectiveType(IDomain domain) {
        DomainDirectiveType domainModel = ViewModelObjectFactory.OBJECT_FACTORY.createDomainDirectiveType();
        domainModel.setName(domain.getName());
        // The numeric id is sent as text, for example 7 becomes "7".
        domainModel.setId(Integer.toString(domain.getId()));
        domainModel.setShortName(domain.getShortName());

        return domainModel;
    }

}
