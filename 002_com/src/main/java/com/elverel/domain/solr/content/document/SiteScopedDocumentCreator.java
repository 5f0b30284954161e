/*
 * Turns a batch of site search items into Solr input documents, after first choosing a user scoped
 * to the batch's one site. createDocuments resolves that user through getSiteServiceProcessUser,
 * then passes it with the unchanged items to createSiteScopedDocuments, which subclasses
 * implement. The two services are held only to look up the site and its service process user.
 */
package com.elverel.domain.solr.content.document;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;

import org.apache.solr.common.SolrInputDocument;
import org.springframework.stereotype.Component;

@Component
public abstract class SiteScopedDocumentCreator<T extends ISiteSearchServiceItem> implements ISolrInputDocumentCreator<T> {

    protected final IAuthorizationService m_authorizationService;
    protected final ISiteService m_siteService;

    /**
     * The services are protected, so subclasses can use them as well as the user lookup below.
     */
    public SiteScopedDocumentCreator(final IAuthorizationService authorizationService, final ISiteService siteService) {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    @Override
    public Collection<SolrInputDocument> createDocuments(final IAuthenticatedUser authenticatedUser, final Collection<T> items) {
        // Subclasses get the resolved user rather than the caller's, and nothing is built if the
        // items are empty or span sites, because the lookup throws first.
        return createSiteScopedDocuments(getSiteServiceProcessUser(authenticatedUser, items), items);
    }

    /**
     * Callers through createDocuments guarantee a non-empty collection from a single site and a
     * user matching that site.
     */
    protected abstract Collection<SolrInputDocument> createSiteScopedDocuments(final IAuthenticatedUser authenticatedUser, final Collection<T> items);

    /**
     * Reduces the items' site IDs to one value, e.g. IDs 5, 5, 5 give 5, while 5, 5, 7 throw when
     * 5 meets 7; an empty collection yields an empty Optional and throws from orElseThrow.
     */
    public IAuthenticatedUser getSiteServiceProcessUser(final IAuthenticatedUser provided, final Collection<T> items) {
        // ensure we only have one site ID in the collection and use that for the site identity
        final int siteId = items.stream().map(ISiteSearchServiceItem::getSiteId).reduce((a,b) -> {
            // The IDs are boxed Integers here, so equals compares values where == could compare
            // references.
            if (!a.equals(b)) {
                throw new TableauRuntimeException("Detected multiple sites in the same payload " + a + " " + b,
                        new ServerStatusInfo(new TableauErrorCode(781052920), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
            }
            return a;
        }).orElseThrow(() -> {throw new TableauRuntimeException("No items were passed in",
                new ServerStatusInfo(new TableauErrorCode(781052921), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
        });

        // lookup the service provided user for the current site if the supplied user is not scoped to the same site
        if (!provided.isServiceProcessUser() || provided.getSiteId() != siteId || provided.getSiteLuid() == null) {
            // Reached when the provided user is not a service process user, belongs to another
            // site, or has no site LUID; a service process user for the batch's site replaces it.
            final ISite site = m_siteService.getSite(siteId);
            return m_authorizationService.getAuthenticatedServiceProcessUser(site.getId(), site.getLuid(), site.getName(), site.getUrlNamespace());
        }
        // Already a service process user of this site with a LUID, so it is reused without a site
        // lookup.
        return provided;
    }

}
