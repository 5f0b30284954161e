package com.elverel.samlauthentication.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.user.auth.RemoteIPChain;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The XML pod redirect keeps the RelayState's destination under the key that createFrom reads. */
class SAMLRelayStateParametersTest {

    @Test
    void theXmlPodRedirectKeepsTheDestination() {
        SAMLProcessingContext context = new SAMLProcessingContext("https://pod/api/saml", "",
            "dest=%2Fviews%2Fa", new RemoteIPChain("127.0.0.1", Collections.emptyList()));

        SAMLRelayStateParameters parameters = SAMLRelayStateParameters.createFrom(context);

        assertEquals("/views/a", parameters.getDestination());
        assertEquals("dest=%2Fviews%2Fa", parameters.getXmlPodRedirectDestination());
    }
}
