/*
 * Turns a stored broadcast entity into its client model by copying the entity's values and
 * swapping in a public-facing URL built for embedding: always https, on the host the host provider
 * picks for that broadcast, with the entity's stored URL as the path and two fixed query flags.
 */
package com.elverel.domain.broadcast;

import com.elverel.domain.broadcast.entity.BroadcastEntity;
import com.elverel.domain.broadcast.entity.BroadcastEntityValue;

import java.util.function.Function;

import okhttp3.HttpUrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Convert a BroadcastEntity to an IBroadcast, the BroadcastClientModel
 */
@Component
public class EntityToClientModel implements Function<BroadcastEntity, IBroadcast> {

    private final BroadcastHostProvider m_hostProvider;

    @Autowired
    public EntityToClientModel(final BroadcastHostProvider hostProvider) {
        m_hostProvider = hostProvider;
    }

    @Override
    public IBroadcast apply(final BroadcastEntity input) {
        final BroadcastEntityValue.Builder builder = input.toValueBuilder();
        builder.setPublicFacingUrl(getEmbedUrl(input));
        return builder.build();
    }

    private String getEmbedUrl(final BroadcastEntity broadcast) {
        final String publicFacingUrl = broadcast.getPublicFacingUrl();
        final String host = m_hostProvider.getHost(broadcast);
        return new HttpUrl.Builder()
                        .scheme("https")
                        .host(host)
                        .addPathSegments(publicFacingUrl)
                        .addQueryParameter(":showVizHome", "no")
                        .addQueryParameter(":embed", "true")
                        .build()
                        .toString();
    }
}
