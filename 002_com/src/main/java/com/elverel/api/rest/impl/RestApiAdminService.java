package com.elverel.api.rest.impl;

import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.DomainDirectiveType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.impl.SharedDomainService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that passes REST domain-admin requests to SharedDomainService and wraps the
 * results in TsResponse view models.
 */
@Component
public class RestApiAdminService
{
    private SharedDomainService m_commonAdminService;

    @Autowired
    public RestApiAdminService(SharedDomainService sharedDomainService)
    {
        m_commonAdminService = sharedDomainService;
    }

    /**
     * Lists all domains.
     * @param user The authenticated user
     * @return TsResponse
     */
    public TsResponse listDomains(IAuthenticatedUser user)
    {
        List<IDomain> result = m_commonAdminService.listDomains(user);
        return ViewModelAdminsObjectFactory.createDomainListResponse(result);

    }

    /**
     * Edits a domain. At least one of name or short name must be non-null.
     *
     * @param user   The authenticated user
     * @param domain The domain to edit, with its ID and the new name and/or short name
     * @return TsResponse
     */
    public TsResponse editDomain(IAuthenticatedUser user, DomainDirectiveType domain)
    {
        // The id is parsed before the name check, so a null or non-numeric id is reported
        // as domain not found first.
        int domainId;
        try
        {
            domainId = Integer.parseInt(domain.getId());
        }
        catch (NumberFormatException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_DOMAIN_NOT_FOUND,
                    "errors.resource_not_found.detail.ad_domain_invalid", null, domain.getId());
        }
        String domainName = domain.getName();
        String domainShortName = domain.getShortName();
            // Only the case where both are null is rejected here. Either one alone may be null,
            // and empty strings pass this check.
            if (domainName == null && domainShortName == null)
            {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                        "One of domain_name or domain_shortname must be specified.");
            }

            IDomain result = m_commonAdminService.editDomain(user, domainId, domainName, domainShortName);
            if (result == null)
            {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.AD_DOMAIN_NOT_FOUND,
                        "errors.resource_not_found.detail.ad_domain_invalid", null, domain.getId());
            }
            return ViewModelAdminsObjectFactory.createDomainResponse(result);

    }

}
