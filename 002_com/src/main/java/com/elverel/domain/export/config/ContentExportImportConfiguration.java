/*
 * Registers a Spring bean named "metrics" that exports and imports a site's metrics. The bean
 * builds a content provider, an exporter and an importer, and the exporter and importer share one
 * metrics gateway. The provider lists a site's metric luids on behalf of the service process user.
 */
package com.elverel.domain.export.config;

import com.vallalor.exportimport.IContentExporter;
import com.vallalor.exportimport.IContentImporter;
import com.vallalor.exportimport.IExportableContentProvider;
import com.vallalor.exportimport.ISiteExportOperator;
import com.vallalor.exportimport.SiteExportOperator;
import com.vallalor.exportimport.metrics.MetricsContentExporter;
import com.vallalor.exportimport.metrics.MetricsContentImporter;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ContentExportImportConfiguration {
    @Bean("metrics")
    public ISiteExportOperator getMetricsSiteExportOperator(
            IMetricsGateway metricsGateway,
            IMetricService metricService,
            IAuthorizationService authorizationService) {
        // The provider takes a site luid and looks up the service process user each time it is
        // called, not once when the bean is built, so every listing runs under a user obtained at
        // that moment.
        IExportableContentProvider exportableContentProvider = (siteLuid) -> {
            IAuthenticatedUser authenticatedUser = authorizationService.getAuthenticatedServiceProcessUser();
            return metricService.getMetricLuidsForSiteLuid(authenticatedUser, siteLuid);
        };
        IContentExporter contentExporter = new MetricsContentExporter(metricsGateway, exportableContentProvider);
        // Only the exporter gets the provider; the importer works from the gateway alone.
        IContentImporter contentImporter = new MetricsContentImporter(metricsGateway);
        // The label passed here is the same "metrics" string used as the bean name.
        return new SiteExportOperator(contentExporter,
                contentImporter,
                "metrics");
    }
}
