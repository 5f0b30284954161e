/*
 * Serves site metadata from a shared cache and falls back to a wrapped service on a miss, storing
 * that service's answer as JSON bytes. getMetadata builds a key from the class name, method name
 * and site LUID, asks the cache service for bytes, and deserializes them into OnlineSiteMetadata.
 * Any failure while loading or decoding is logged and treated as a miss. Any failure while
 * encoding or storing is logged and ignored. Exceptions thrown by the wrapped service itself are
 * not caught, and nothing is stored for them.
 */
package com.elverel.domain.online.sitemetadata;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of IOnlineSiteMetadataService which adds caching on top of any other instance.
 */
public class CachingOnlineSiteMetadataService implements IOnlineSiteMetadataService {
  private final static Logger S_LOGGER = LoggerFactory.getLogger(CachingOnlineSiteMetadataService.class);

  private final IOnlineSiteMetadataService m_wrapped;

  private final ICacheInitializer m_cacheInitializer;

  /**
   * Passed unchanged to store on every miss, and not null-checked here, unlike the other two
   * arguments.
   */
  private final Integer m_cacheTtl;

  private final ObjectMapper m_jsonMapper;

  public CachingOnlineSiteMetadataService(IOnlineSiteMetadataService wrapped,
                                          ICacheInitializer cacheInitializer,
                                          Integer cacheTtl) {
    Preconditions.checkNotNull(wrapped);
    Preconditions.checkNotNull(cacheInitializer);

    m_wrapped = wrapped;
    m_cacheInitializer = cacheInitializer;
    m_cacheTtl = cacheTtl;

    // Used by both serialize and deserialize, so a cached entry must round-trip through this
    // mapper as an OnlineSiteMetadata.
    m_jsonMapper = new ObjectMapper();
  }

  @Override
  public IOnlineSiteMetadata getMetadata(String siteLuid, String urlNamespace) {
    // The key ignores urlNamespace, so calls for the same LUID share one entry whatever namespace
    // they pass.
    final String key = getKey("getMetadata", siteLuid);

    Optional<OnlineSiteMetadata> cached;
    try {
      cached = m_cacheInitializer
          .getCacheService()
          .load(key)
          .transform(data -> deserialize(data, OnlineSiteMetadata.class));
    } catch (Exception e) {
      // if we can't handle the cached data for some reason, treat it as absent
      S_LOGGER.warn(String.format("Unable to load or deserialize bytes for key '%s' due to %s", key, e));
      cached = Optional.absent();
    }

    if (cached.isPresent()) {
      S_LOGGER.debug("getMetadata: cache hit");
      return cached.get();
    } else {
      S_LOGGER.debug("getMetadata: cache miss {}", siteLuid);

      // The wrapped result is returned even when storing it below fails.
      final IOnlineSiteMetadata metadata = m_wrapped.getMetadata(siteLuid, urlNamespace);

      try {
        m_cacheInitializer
            .getCacheService()
            .store(key, serialize(metadata), m_cacheTtl);
      } catch (Exception e) {
        S_LOGGER.warn(String.format("Unable to serialize or store bytes for key '%s' due to %s", key, e));
      }

      return metadata;
    }
  }

  private String getKey(String... parts) {
    // For example, getKey("getMetadata", "abc") gives the runtime class name followed by
    // ".getMetadata.abc".
    StringBuilder builder = new StringBuilder(getClass().getName());

    for (String part : parts) {
      builder.append(".").append(part);
    }

    return builder.toString();
  }

  /**
   * Jackson read failures are rethrown as a runtime exception, which the catch in getMetadata
   * turns into a cache miss.
   */
  private <T> T deserialize(byte[] data, Class<T> clazz) {
    try {
      return m_jsonMapper.readValue(data, clazz);
    } catch (IOException e) {
      throw new TableauRuntimeException(
          new ServerStatusInfo(
              new TableauErrorCode(0x5459c175),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN
          ),
          e
      );
    }
  }

  private byte[] serialize(Object obj) {
    try {
      return m_jsonMapper.writeValueAsBytes(obj);
    } catch (JsonProcessingException e) {
      throw new TableauRuntimeException(
          new ServerStatusInfo(
              new TableauErrorCode(0xbad7d286),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN
          ),
          e
      );
    }
  }
}
