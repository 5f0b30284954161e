package com.elverel.recommendations.graph.service;

import com.elverel.recommendations.graph.GraphParameters;

import java.util.regex.Pattern;

import javax.inject.Inject;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * This class provides the following rules for canonicalizing hostname strings.
 *  (1) Coerce the string to lowercase to ignore string casing.
 *  (2) Cut the string at the configured domain (fqdn, else default domain), if any,
 *      keeping only the part before it.
 *
 *  This implementation does not preserve the original string casing, but may more
 *  aggressively canonicalize hostnames, resulting in more datasource matches.
 */
@Component
public class SimpleHostnameCanonicalizer implements IHostnameCanonicalizer {

    private final GraphParameters m_parameterService;
    private String m_domain;

    @Inject
    public SimpleHostnameCanonicalizer(GraphParameters parameterService) {
        m_domain = null;
        m_parameterService = parameterService;
        initDomain();
    }

    /**
     * Computed once in the constructor, so later parameter changes are not seen. Example: fqdn
     * "Example.com" becomes ".example.com", which is then quoted as a regex.
     */
    private void initDomain() {
        String fqdn = m_parameterService.getFqdn();
        String domainDefault = m_parameterService.getDomainDefault();

        String domain = "";
        if (!StringUtils.isEmpty(fqdn)) {
            domain = fqdn;
        } else if (!StringUtils.isEmpty(domainDefault)) {
            domain = domainDefault;
        }

        // The leading dot makes the cut happen only at a label boundary. A bare "example.com" does
        // not contain ".example.com" and stays whole apart from lowercasing.
        if (!StringUtils.isEmpty(domain) && !domain.startsWith(".")) {
            domain = "." + domain;
        }

        domain = domain.toLowerCase();
        if (!StringUtils.isEmpty(domain)) {
            // Quoting makes the dots match literally instead of matching any character.
            domain = Pattern.quote(domain);
        }
        m_domain = domain;
    }

    @Override
    public String canonicalize(String hostname) {

        if (StringUtils.isEmpty(hostname)) {
            return hostname;
        }

        if (StringUtils.isEmpty(m_domain)) {
            // no domain configured: only normalize casing
            return hostname.toLowerCase();
        }

        // Cuts at the first occurrence of the domain, so "DB1.Example.com" gives "db1", and
        // "db1.example.com.backup" also gives "db1".
        return hostname.toLowerCase().split(m_domain)[0];
    }
}
