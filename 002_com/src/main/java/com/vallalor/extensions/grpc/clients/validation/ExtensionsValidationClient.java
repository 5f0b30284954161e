/*
 * Sends one validation request per call to the extensions service. The request carries the site
 * luid as a string, the site id, the URL and the two flags. The wire ValidationStatus in the
 * answer is mapped to the interface's ExtensionsValidationStatus constant of the same name.
 */
package com.vallalor.extensions.grpc.clients.validation;

import com.vallalor.extensions.grpc.clients.ExtensionsServiceChannel;
import com.vallalor.extensions.grpc.interfaces.validation.IExtensionsValidationService;
import com.vallalor.extensions.settings.v1.ValidateExtensionRequest;
import com.vallalor.extensions.settings.v1.ValidationStatus;
import com.vallalor.grpc.channels.ChannelCache;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Asks the extensions service whether an extension may load.
 */
@Component
public class ExtensionsValidationClient implements IExtensionsValidationService {

    private final ChannelCache m_channelCache;

    @Autowired
    public ExtensionsValidationClient(ChannelCache channelCache) {
        m_channelCache = channelCache;
    }

    /** An answer of no known status fails with IllegalStateException. */
    @Override
    public ExtensionsValidationStatus validateExtension(UUID siteLuid, Integer siteId, String url,
                                                        boolean requireFullData, boolean isSandboxed) {
        // siteLuid must not be null, since toString is called on it. A null siteId goes out as 0,
        // the protobuf int default.
        final ValidationStatus status = ExtensionsServiceChannel.stub(m_channelCache).validateExtension(
                ValidateExtensionRequest.newBuilder()
                        .setSiteLuid(siteLuid.toString())
                        .setSiteId(siteId == null ? 0 : siteId)
                        .setUrl(url)
                        .setRequireFullData(requireFullData)
                        .setIsSandboxed(isSandboxed)
                        .build()).getStatus();
        // Each wire constant is mapped by hand rather than by name, so a constant added to the
        // wire enum falls to the default branch until a case is added here.
        switch (status) {
            case DISABLED_ON_SERVER:
                return ExtensionsValidationStatus.DISABLED_ON_SERVER;
            case BLOCKED_BY_SERVER:
                return ExtensionsValidationStatus.BLOCKED_BY_SERVER;
            case DISABLED_ON_SITE:
                return ExtensionsValidationStatus.DISABLED_ON_SITE;
            case NOT_IN_SITE_SAFE_LIST:
                return ExtensionsValidationStatus.NOT_IN_SITE_SAFE_LIST;
            case VIOLATES_SAFE_LIST_PERMISSION:
                return ExtensionsValidationStatus.VIOLATES_SAFE_LIST_PERMISSION;
            case PROMPT_USER:
                return ExtensionsValidationStatus.PROMPT_USER;
            case LOAD:
                return ExtensionsValidationStatus.LOAD;
            // Reached for UNRECOGNIZED, which is a number the generated enum does not know, and
            // for any wire constant not listed above.
            default:
                throw new IllegalStateException("The extensions service answered with no known status: " + status);
        }
    }
}
