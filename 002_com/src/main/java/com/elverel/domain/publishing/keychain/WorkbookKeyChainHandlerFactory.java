/*
 * Builds one shared BaseWorkbookKeyChainHandler and two wrappers around it, one for the REST API
 * and one for tabcmd, then maps each publishing client type to one of the three. The REST and
 * tabcmd handlers both hand their final processing to that same base instance, so all three share
 * one keychain service, exception factory and helper service. Callers pick a handler through
 * select, which falls back to the base handler when no client type is given.
 */
package com.elverel.domain.publishing.keychain;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.shared.PublishingHelperService;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookKeyChainHandlerFactory
{
    private final RestApiWorkbookKeyChainHandler m_restApiKeyChainHandler;
    private final TabCmdWorkbookKeyChainHandler m_tabCmdKeyChainHandler;
    private final BaseWorkbookKeyChainHandler m_baseKeyChainHandler;
    private final Map<PublishingClientType, IWorkbookKeyChainHandler> m_mapOfClientTypeToKeyChainHandler;

    @Autowired
    public WorkbookKeyChainHandlerFactory(ConnectionHandler connectionHandler,
                                          PublishingHelperService publishingHelperService,
                                          final IKeychainService keychainService,
                                          final PublishingExceptionFactory publishingExceptionFactory)
    {
        // The null checks run before any handler is built, so a missing dependency fails
        // construction here rather than partway through a publish.
        Objects.requireNonNull(keychainService);
        Objects.requireNonNull(publishingExceptionFactory);
        Objects.requireNonNull(publishingHelperService);
        Objects.requireNonNull(connectionHandler);
        // The base handler must be created first because both wrappers below receive this exact
        // instance.
        m_baseKeyChainHandler = new BaseWorkbookKeyChainHandler(keychainService, publishingExceptionFactory, publishingHelperService);
        m_restApiKeyChainHandler = new RestApiWorkbookKeyChainHandler(connectionHandler, m_baseKeyChainHandler);
        m_tabCmdKeyChainHandler = new TabCmdWorkbookKeyChainHandler(connectionHandler, m_baseKeyChainHandler);
        // ImmutableMap rejects duplicate keys at build time and cannot be changed afterwards. A
        // PublishingClientType not listed here has no entry, so select returns null for it rather
        // than a default. For example, STARTERS and SAMPLES go through the tabcmd handler, while
        // REVERT and BUNDLES go through the REST one.
        m_mapOfClientTypeToKeyChainHandler = ImmutableMap.<PublishingClientType, IWorkbookKeyChainHandler>builder()
                .put(PublishingClientType.REST, m_restApiKeyChainHandler)
                .put(PublishingClientType.TAB_CMD, m_tabCmdKeyChainHandler)
                .put(PublishingClientType.STARTERS, m_tabCmdKeyChainHandler)
                .put(PublishingClientType.SAMPLES, m_tabCmdKeyChainHandler)
                .put(PublishingClientType.WEB_AUTHORING, m_baseKeyChainHandler)
                .put(PublishingClientType.DESKTOP, m_baseKeyChainHandler)
                .put(PublishingClientType.REVERT, m_restApiKeyChainHandler)
                .put(PublishingClientType.BACKGROUNDER, m_baseKeyChainHandler)
                .put(PublishingClientType.BUNDLES, m_restApiKeyChainHandler).build();
    }

    /**
     * A null type returns the base handler, but a non-null type missing from the map returns null,
     * so callers must handle both outcomes.
     */
    public IWorkbookKeyChainHandler select(PublishingClientType publishingClientType)
    {
        if (publishingClientType == null)
        {
            return m_baseKeyChainHandler;
        }
        else
        {
            return m_mapOfClientTypeToKeyChainHandler.get(publishingClientType);
        }
    }
}
