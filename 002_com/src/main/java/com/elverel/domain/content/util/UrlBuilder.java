/*
 * Builds site-relative and absolute links to workbooks, flows, data sources, data roles, metrics
 * and view previews. Absolute links put the configured public base URL first, read once at
 * construction. For the hash-fragment links, the site segment "/site/<namespace>" is left out
 * either for a null or default site, or, in the data source links, for an empty namespace.
 */
package com.elverel.domain.content.util;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.site.ISite;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class UrlBuilder implements IUrlBuilder {
    /**
     * Read once from "gateway.public.base_url" and never reloaded. Only the preview template
     * treats a null value as empty.
     */
    final String m_baseUrl;

    @Autowired
    public UrlBuilder(IAppConfig app) {
        m_baseUrl = app.getString("gateway.public.base_url");
    }

    @Override
    public String createBaseDatasourceUrl(final ISite site) {
        return site.getPrefix() + "/datasources";
    }

    @Override
    public String createBaseWorkbookUrl(final ISite site) {
        return site.getPrefix() + "/workbooks";
    }

    @Override
    public String createViewPreviewUrlTemplate(ISite site, IWorkbook workbook) {
        // Each "%" in the inputs is doubled so the returned string is still a format template. Its
        // only live placeholder is the trailing %s for the view name: base "B", prefix "p" and
        // repository "r" give "B/p/views/r/%%s" before formatting and
        // "B/p/views/r/%s?:embed=y&:preview=y" after.
        String baseUrl = m_baseUrl == null ? "" : m_baseUrl.replace("%", "%%");
        String prefixStr =  (site.getPrefix() == null || site.getPrefix().isEmpty())
                ? "" : '/' + site.getPrefix().replace("%", "%%");
        String repositoryUrl = workbook.getRepositoryUrl() == null ? "" : workbook.getRepositoryUrl()
                .replace("%", "%%");

        return String.format("%s%s/views/%s/%%s?:embed=y&:preview=y", baseUrl, prefixStr, repositoryUrl);
    }

    @Override
    public String createAbsoluteWorkbookUrl(final ISite site, final IWorkbook workbook) {
        String sitePart = "";
        // A null site is treated like the default site, so the link has no site segment: base "B"
        // and workbook 5 give "B/#/workbooks/5", and namespace "ns" gives
        // "B/#/site/ns/workbooks/5".
        if(site != null && !site.isDefaultSite()) {
            sitePart = "/site/"+site.getUrlNamespace();
        }
        return String.format("%s/#%s/workbooks/%d", m_baseUrl, sitePart, workbook.getId());
    }

    @Override
    public String createAbsoluteFlowUrl(final ISite site, final IFlow flow) {
        String sitePart = "";
        if (site != null  && !site.isDefaultSite()) {
            sitePart = "/site/" + site.getUrlNamespace();
        }
        return String.format("%s/#%s/flows/%d", m_baseUrl, sitePart, flow.getId());
    }

    @Override
    public String createAbsoluteDatasourceUrl(final ISite site, final int unifiedDsId) {
        // This relies on the relative form starting with "/", so the base URL must not end with a
        // slash.
        return m_baseUrl + createRelativeDatasourceUrl(site, unifiedDsId);
    }

    @Override
    public String createRelativeDatasourceUrl(ISite site, int unifiedDsId) {
        // Unlike the other builders, this one needs a non-null site and checks for an empty
        // namespace rather than isDefaultSite.
        String siteNamespace = site.getUrlNamespace();
        String sitePrefix = Strings.isNullOrEmpty(siteNamespace) ?
            "" : "/site/" + siteNamespace;

        // The fragment template is expanded with the map values, so namespace "ns" and id 7 give
        // "/#/site/ns/datasources/7", and an empty namespace gives "/#/datasources/7".
        String url = UriComponentsBuilder.newInstance()
            .path("/")
            .fragment("{sitePrefix}/datasources/{unifiedDsId}")
            .buildAndExpand(ImmutableMap.of("sitePrefix", sitePrefix, "unifiedDsId", unifiedDsId))
            .toUriString();

        return url;
    }

    @Override
    public String createAbsoluteDataRoleUrl(final ISite site, final int dataRoleID) {
        String sitePart = "";
        if(site != null && !site.isDefaultSite()) {
            sitePart = "/site/"+site.getUrlNamespace();
        }
        return String.format("%s/#%s/dataRoles/%d", m_baseUrl, sitePart, dataRoleID);
    }

    @Override
    public String createAbsoluteMetricUrl(final ISite site, final IMetric metric) {
        String sitePart = "";
        if(site != null && !site.isDefaultSite()) {
            sitePart = "/site/"+site.getUrlNamespace();
        }
        return String.format("%s/#%s/metric/%d", m_baseUrl, sitePart, metric.getId());
    }

}
