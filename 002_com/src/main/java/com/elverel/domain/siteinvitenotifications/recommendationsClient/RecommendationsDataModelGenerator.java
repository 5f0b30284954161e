/*
 * Builds the recommendations section of a site invite email. It impersonates the invited user
 * through the site's service process user and asks RecommendationsClient for views. For each view
 * it fetches a thumbnail file, a link and names into a RecommendationDataModelItem. Those items,
 * plus caller-supplied header, button and spacing text, form a template model that the Freemarker
 * processor renders. A usage event listing the recommended ids is reported, and the HTML is
 * returned together with the attachments.
 */
package com.elverel.domain.siteinvitenotifications.recommendationsClient;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.siteinvitenotifications.emailAttributes.SiteInviteUrl;
import com.elverel.domain.siteinvitenotifications.templateProcessor.FreemarkerProcessor;
import com.elverel.domain.siteinvitenotifications.templateProcessor.ITemplateProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.product.usage.analytics.IProductUsageAnalyticsService;
import com.elverel.product.usage.analytics.ProductUsageReportBasedEvent;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecommendationsDataModelGenerator {

    /**
     * Typed as the interface but always holds the Freemarker processor passed to the constructor.
     */
    private final ITemplateProcessor m_templateProcessor;
    private final RecommendationsClient m_recommendationsClient;
    private final SiteInviteUrl m_urlGenerator;
    private final IWorkbookService m_workbookService;
    private final IProductUsageAnalyticsService m_productUsage;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;

    @Autowired
    public RecommendationsDataModelGenerator(SiteInviteUrl urlGenerator,
                                             FreemarkerProcessor freemarkerProcessor,
                                             RecommendationsClient recommendationsClient,
                                             IWorkbookService workbookService,
                                             IProductUsageAnalyticsService productUsage,
                                             IAuthorizationService authorizationService,
                                             ISiteService siteService) {
        this.m_templateProcessor = freemarkerProcessor;
        this.m_urlGenerator = urlGenerator;
        this.m_recommendationsClient = recommendationsClient;
        this.m_workbookService = workbookService;
        this.m_productUsage = productUsage;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
    }

    /**
     * Returns recommendations to include in invite email attachments, constructed from view recommendations
     * and recommendations template
     *
     * @param invitedUser User who will be sent the onboarding email with recommendations
     * @return RecommendationDataForEmail object with html and attachments for email
     */
    public RecommendationDataForEmail getRecommendations(IUser invitedUser, String recommendationsHeader, String recommendationsButton, String recommendationsSpace) {
        // Fetched before the model is assembled. A failure while getting recommendations or
        // thumbnails propagates out, and then no HTML is rendered and no telemetry is sent.
        var recommendationsDataModel = getRecommendationDataModel(invitedUser);
        // The keys put here are the names the template processor receives for the header, button,
        // spacing text and item list.
        Map<String, Object> model = new TreeMap<>();

        model.put("header", recommendationsHeader);
        model.put("button", recommendationsButton);
        model.put("recommendationsSpace", recommendationsSpace);
        model.put("recommendations", recommendationsDataModel);
        // Sent before rendering, so the event is reported even if processRecommendations then
        // throws.
        sendTelemetry(invitedUser, recommendationsDataModel);
        // The attachment list is mapped from the same item list, so attachments line up one to one
        // with the items passed to the template.
        return new RecommendationDataForEmail(m_templateProcessor.processRecommendations(model),
                                              recommendationsDataModel.stream()
                                                                      .map(RecommendationDataModelItem::getEmailAttachment)
                                                                      .collect(Collectors.toList()));
    }

    // Reports the site, the invited user and each recommended viz id as a usage event
    private void sendTelemetry(IUser invitedUser, List<RecommendationDataModelItem> recommendationsDataModel) {
        Map<String,Object> eventData = new HashMap<>();
        eventData.put("siteId", invitedUser.getSiteId());
        eventData.put("invitedUserId", invitedUser.getId());
        // For example, items with ids 7, 9 and 15 add recommendedViz0=7, recommendedViz1=9 and
        // recommendedViz2=15. With no items, only the site and user ids are sent.
        for(int i = 0; i<recommendationsDataModel.size();i++) {
            eventData.put("recommendedViz" + i, recommendationsDataModel.get(i).getVizId());
        }
        // The event's fields are assigned directly, with a fixed event type and service name.
        ProductUsageReportBasedEvent event = new ProductUsageReportBasedEvent();
        event.m_eventType = "SiteInviteSentSso";
        event.m_serviceName = "Vizportal";
        event.m_properties = eventData;
        m_productUsage.reportEvent(event);
    }


    // For each viz returned from recommendations, create a data model item with its thumbnail attachment
    private List<RecommendationDataModelItem> getRecommendationDataModel(IUser invitedUser) {

        // Starts from the site's service process user and impersonates the invited user by id.
        // This gives an authenticated identity for that user, and every later lookup in this
        // method runs as it.
        IAuthenticatedUser invitedImpersonatedUser = m_authorizationService.impersonateUser(
            m_authorizationService.getAuthenticatedServiceProcessUser(invitedUser.getSiteId()), invitedUser.getId());

        // Looked up once and reused for every view link.
        var site = m_siteService.getSite(invitedImpersonatedUser);

        // The stream is sequential, so items keep the order the client returned the views, and
        // that order carries into telemetry and attachments.
        return m_recommendationsClient.getVizRecommendations(invitedImpersonatedUser).stream().map(viz -> {
            try {
                // The thumbnail is fetched as a file with null as the third argument. The
                // attachment is labelled with the view id as a string, so view 42 gives "42".
                var attachment = new ImageEmailAttachment(m_workbookService.getViewThumbnailAsFile(invitedImpersonatedUser, viz.getId(), null), "" + viz.getId());
                return new RecommendationDataModelItem(attachment.name(),
                            attachment,
                            m_urlGenerator.getVizUrl(site, viz.getId()),
                            viz.getName(),
                            viz.getContainerName(),
                            viz.getId());
            } catch (Exception e) {
                // A failure for any one view aborts the whole list, so no partial list is
                // returned. The lambda given to map cannot throw checked exceptions, so every
                // exception is rethrown as a runtime exception with a fixed error code and the
                // original as its cause.
                throw new TableauRuntimeException(
                    new ServerStatusInfo(
                                new TableauErrorCode(-541785393),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN),
                    e);
            }
            }).collect(Collectors.toList());
    }
}
