package com.elverel.domain.publishing.workbook.support;

import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.utils.Pair;

/**
 * Reads a system user name as a publish request gives it, either "domain\name" or a bare name,
 * and finds the domain the user belongs to. A bare name belongs to the server's default domain:
 * the configured one under Active Directory, the local one otherwise.
 */
public class DomainSupportService {
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IDomainService m_domainService;

    public DomainSupportService(IAuthenticationConfigurationService authenticationConfigService,
                                IDomainService domainService) {
        m_authenticationConfigService = authenticationConfigService;
        m_domainService = domainService;
    }

    /**
     * Splits the name into the bare user name and the id of its domain; the id is null when no
     * such domain exists.
     */
    public Pair<String, Integer> splitSysUserNameAndDomainId(String sysUserName) {
        String userName = sysUserName;
        String domainName = null;
        int separator = sysUserName.indexOf('\\');
        if (separator >= 0) {
            domainName = sysUserName.substring(0, separator);
            userName = sysUserName.substring(separator + 1);
        }

        IDomain domain;
        if (domainName != null) {
            domain = m_domainService.getDomainWithNicknameResolution(domainName);
        } else if (m_authenticationConfigService.isActiveDirectoryAuth()) {
            domain = m_domainService.getDomainWithNicknameResolution(m_authenticationConfigService.getDefaultDomainName());
        } else {
            domain = m_domainService.getDefaultDomain();
        }
        return new Pair<>(userName, domain == null ? null : domain.getId());
    }
}
