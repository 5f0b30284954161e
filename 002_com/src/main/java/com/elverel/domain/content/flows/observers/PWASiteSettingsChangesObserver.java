/*
 * Turns site create, update and delete notifications into product-usage telemetry about two site
 * settings: web editing, reported as pwa_enabled, and flow autosave. notify reads the relevant old
 * or new site state and sets a nullable flag for each setting. It hands each flag to a sender that
 * reports a ProductUsageEvent only when the flag is non-null. When Endeavour is enabled in the app
 * config, the same flags are also added as events on the current tracing span. All fields are
 * final, so nothing carries over from one notification to the next.
 */
package com.elverel.domain.content.flows.observers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PWASiteSettingsChangesObserver implements ISiteChangesObserver
{
    /**
     * Event categories for the two product-usage events; their names match the span event names
     * used by the Endeavour senders, so both channels report under the same name.
     */
    private static final TelemetryEventCategory TEC_TOGGLE_PWA_ENABLED =  new TelemetryEventCategory("toggle_pwa_enabled");
    private static final TelemetryEventCategory TEC_TOGGLE_AUTOSAVE_ENABLED =  new TelemetryEventCategory("toggle_autosave_enabled");

    /**
     * Property keys for the product-usage events; apart from the site key, they also name the span
     * attributes, which use the standard SITE_LUID name instead.
     */
    private static final String STR_SITE_LUID = "site_luid";
    private static final String STR_PWA_ENABLED = "pwa_enabled";
    private static final String STR_AUTOSAVE_ENABLED = "autosave_enabled";
    private static final String STR_EVENT_TYPE = "event_type";

    // Event type values for site settings changes.
    private static final String STR_SITE_CREATION = "SiteCreation";
    private static final String STR_SITE_UPDATE = "SiteUpdate";
    private static final String STR_SITE_DELETION = "SiteDeletion";

    private final Logger m_logger = LoggerFactory.getLogger(PWASiteSettingsChangesObserver.class);

    private final TelemetryHelper m_telemetryHelper;

    private final IAppConfig m_app;

    /**
     * Keeps the config for the per-call Endeavour check and obtains the telemetry helper from it
     * once, at construction.
     */
    @Autowired
    public PWASiteSettingsChangesObserver(final IAppConfig appConfig)
    {
        m_app = appConfig;
        m_telemetryHelper = TelemetryHelper.getInstance(appConfig);
    }

    /**
     * notify for telemetry
     */
    @Override
    public void notify(final ISiteChangeMetadata iSiteChangeMetadata)
    {
        // Each flag stays null unless the action sets it, and a null flag is how the senders below
        // know to skip their event. If the action type matches no case, all four values stay null
        // and nothing is reported.
        String eventType = null;
        String siteLuid = null;
        Boolean isPwaEnabled = null;
        Boolean isAutosaveEnabled = null;
        switch( iSiteChangeMetadata.getActionType())
        {
            // A new site has no old state to compare against, so both flags come from the new
            // settings and are reported whatever their values.
            case CREATE:
            case CREATE_DEFAULT_SITE:
                eventType = STR_SITE_CREATION;
                siteLuid = iSiteChangeMetadata.getNewSiteState().get().getLuid();
                ISiteSettings settings = iSiteChangeMetadata.getNewSiteState().get().getSiteSettings();
                isPwaEnabled = settings.isWebEditingEnabled();
                isAutosaveEnabled = settings.isFlowAutoSaveEnabled();
                break;
            // Only settings whose value changed get a flag. Example: web editing is true before
            // and false after, and autosave is true in both. isPwaEnabled becomes false and
            // isAutosaveEnabled stays null, so only toggle_pwa_enabled is sent, with pwa_enabled
            // false and event_type SiteUpdate.
            case UPDATE:
                eventType = STR_SITE_UPDATE;
                siteLuid = iSiteChangeMetadata.getNewSiteState().get().getLuid();
                ISiteSettings oldSiteSettings = iSiteChangeMetadata.getOldSiteState().get().getSiteSettings();
                ISiteSettings newSiteSettings = iSiteChangeMetadata.getNewSiteState().get().getSiteSettings();
                if (oldSiteSettings.isWebEditingEnabled() != newSiteSettings.isWebEditingEnabled()) {
                    isPwaEnabled = newSiteSettings.isWebEditingEnabled();
                }
                if (oldSiteSettings.isFlowAutoSaveEnabled() != newSiteSettings.isFlowAutoSaveEnabled()) {
                    isAutosaveEnabled = newSiteSettings.isFlowAutoSaveEnabled();
                }
                break;
            // A deleted site has only old state, so the luid and both flags are read from it.
            case DELETE:
                eventType = STR_SITE_DELETION;
                siteLuid = iSiteChangeMetadata.getOldSiteState().get().getLuid();
                ISiteSettings siteSettings = iSiteChangeMetadata.getOldSiteState().get().getSiteSettings();
                isPwaEnabled = siteSettings.isWebEditingEnabled();
                isAutosaveEnabled = siteSettings.isFlowAutoSaveEnabled();
                break;
        }

        // Product-usage events are sent on every notification, whether or not Endeavour is
        // enabled; each call does nothing when its flag is null.
        sendTogglePWAEnabledEvent(siteLuid, eventType, isPwaEnabled);
        sendToggleAutosaveEnabledEvent(siteLuid, eventType, isAutosaveEnabled);

        // Checked on each notification; span events are added only when it returns true, in
        // addition to the product-usage events above.
        if (EndeavourUtils.isEndeavourEnabled(m_app))
        {
            endeavourSendTogglePWAEnabledEvent(siteLuid, eventType, isPwaEnabled);
            endeavourSendToggleAutosaveEnabledEvent(siteLuid, eventType, isAutosaveEnabled);
        }
    }

    /**
     * Reports a toggle_pwa_enabled usage event through the helper's event reporter, carrying the
     * site luid, the unboxed flag and the event type.
     */
    private void sendTogglePWAEnabledEvent(String siteLuid, String eventType, Boolean isPwaEnabled)
    {
        if (null != isPwaEnabled)
        {
            final ProductUsageEvent productUsageEvent = new ProductUsageEvent(TEC_TOGGLE_PWA_ENABLED);
            productUsageEvent.setProperty(STR_SITE_LUID, siteLuid);
            productUsageEvent.setProperty(STR_PWA_ENABLED, isPwaEnabled.booleanValue());
            productUsageEvent.setProperty(STR_EVENT_TYPE, eventType);
            m_telemetryHelper.getEventReporter().report(productUsageEvent);
        }
    }

    private void endeavourSendTogglePWAEnabledEvent(String siteLuid, String eventType, Boolean isPwaEnabled)
    {
        if (null != isPwaEnabled)
        {
            // The event is attached to whatever span is current on the Endeavour tracer, so it is
            // recorded inside the caller's active span rather than a new one.
            final Span span = Endeavour.getTracer().getCurrentSpan();
            final Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(STR_PWA_ENABLED), AttributeValue.booleanAttributeValue(isPwaEnabled));
            attributeBuilder.setAttribute(AttributeName.create(STR_EVENT_TYPE), AttributeValue.stringAttributeValue(eventType));
            final Attributes attributes = attributeBuilder.build();
            span.addEvent("toggle_pwa_enabled", attributes);
        }
    }

    /**
     * Same shape as the PWA sender, using the autosave category and the autosave_enabled key.
     */
    private void sendToggleAutosaveEnabledEvent(String siteLuid, String eventType, Boolean isAutosaveEnabled)
    {
        if (null != isAutosaveEnabled)
        {
            final ProductUsageEvent productUsageEvent = new ProductUsageEvent(TEC_TOGGLE_AUTOSAVE_ENABLED);
            productUsageEvent.setProperty(STR_SITE_LUID, siteLuid);
            productUsageEvent.setProperty(STR_AUTOSAVE_ENABLED, isAutosaveEnabled.booleanValue());
            productUsageEvent.setProperty(STR_EVENT_TYPE, eventType);
            m_telemetryHelper.getEventReporter().report(productUsageEvent);
        }
    }

    /**
     * Mirror of the PWA span sender, for the autosave flag.
     */
    private void endeavourSendToggleAutosaveEnabledEvent(String siteLuid, String eventType, Boolean isAutosaveEnabled)
    {
        if (null != isAutosaveEnabled)
        {
            final Span span = Endeavour.getTracer().getCurrentSpan();
            final Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID, AttributeValue.stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(STR_AUTOSAVE_ENABLED), AttributeValue.booleanAttributeValue(isAutosaveEnabled));
            attributeBuilder.setAttribute(AttributeName.create(STR_EVENT_TYPE), AttributeValue.stringAttributeValue(eventType));
            final Attributes attributes = attributeBuilder.build();
            span.addEvent("toggle_autosave_enabled", attributes);
        }
    }
}
