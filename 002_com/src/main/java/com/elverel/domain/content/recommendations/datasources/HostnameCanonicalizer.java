/*
 * Reduces host names to a lower-case short form by cutting off a server domain read once, at
 * construction, from the Spring environment. The fqdn property wins over the default property. The
 * chosen value gets a leading dot, is lower-cased and is regex-quoted so that canonicalize can
 * split on it literally.
 */
package com.elverel.domain.content.recommendations.datasources;

import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Lower-cases host names and strips the configured server domain from them.
 */
@Component
public class HostnameCanonicalizer
{
    private static final String DOMAIN_FQDN = "wgserver.domain.fqdn";
    private static final String DOMAIN_DEFAULT = "wgserver.domain.default";

    private final Environment m_environment;
    /**
     * Stays an empty string when neither property is set, and canonicalize then only lower-cases.
     */
    private String m_domain = null;

    @Autowired
    public HostnameCanonicalizer(final Environment environment)
    {
        m_environment = environment;
        initDomain();
    }

    private void initDomain()
    {
        String domain = "";
        final String fqdn = m_environment.getProperty(DOMAIN_FQDN);
        final String domainDefault = m_environment.getProperty(DOMAIN_DEFAULT);

        if(!StringUtils.isEmpty(fqdn)) {
            domain = fqdn;
        } else if(!StringUtils.isEmpty(domainDefault)) {
            domain = domainDefault;
        }

        // The leading dot keeps matches on a label boundary. With domain example.com, host
        // myexample.com stays whole instead of being cut down to my.
        if(!StringUtils.isEmpty(domain) && !domain.startsWith(".")) {
            domain = "." + domain;
        }

        domain = domain.toLowerCase();
        if(!StringUtils.isEmpty(domain)) {
            // Quoting makes the dots literal, so .example.com no longer matches text such as
            // .exampleXcom.
            domain = Pattern.quote(domain);
        }
        m_domain = domain;
    }

    public String canonicalize(final String hostname)
    {
        // Null and empty names are returned unchanged.
        if(StringUtils.isEmpty(hostname)) {
            return hostname;
        } else if(StringUtils.isEmpty(m_domain)) {
            return hostname.toLowerCase();
        }
        // Keeps the text before the first occurrence of the domain. For example, HOST.Example.com
        // becomes host.example.com and then host, while a name without the domain comes back
        // whole, only lower-cased.
        return hostname.toLowerCase().split(m_domain)[0];
    }

}
