package com.elverel.nativeapi.session;

import com.vallalor.vizqlworkerservice.proto.v1.Common;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.nativeapi.dll.ResourceLimits;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is used to store the query limit, protocol group size limit, protocol cache lifetime
 * and native task timeout for a request. This is also used to pass the above values to the
 * native API.
 */
public class ResourceLimitsData {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ResourceLimitsData.class);

    /**
     * All four limits start at 0 and stay 0 unless the site, the user or the caller supplies a
     * value.
     */
    private long m_maxQueryTimeMS;

    private long m_maxProtocolGroupSize;

    private long m_protocolCacheLifetimeInMinutes;

    private long m_nativeTaskTimeoutMS;

    /**
     * ResourceLimitsData Constructor.
     *
     * @param user The user making the request
     * @param site The site for the request
     */
    public ResourceLimitsData(IUser user, ISite site ) {

      // Initial default values
      m_maxQueryTimeMS = 0;
      m_maxProtocolGroupSize = 0;
      m_protocolCacheLifetimeInMinutes = 0;
      m_nativeTaskTimeoutMS = 0;

      // Without a site, every limit stays 0, and the user's query limit is ignored as well.
      if (site == null) {
        S_LOGGER.warn("Invalid site id - expected to always have a positive, non-zero value");
        return;
      }
      // A null site value leaves the field at its current value.
      Integer protocolCacheLifeTimeInMinutesValue = site.getProtocolCacheLifetimeInMinutes();
      if (protocolCacheLifeTimeInMinutesValue != null) {
        m_protocolCacheLifetimeInMinutes = protocolCacheLifeTimeInMinutesValue.intValue();
      }

      Integer protocolGroupSizeLimitVaue = site.getProtocolGroupSizeLimit();
      if (protocolGroupSizeLimitVaue != null) {
        m_maxProtocolGroupSize = protocolGroupSizeLimitVaue.intValue();
      }

      // A user query limit of 0 or null counts as unset, so the site's limit applies. For example,
      // user 0 and site 30000 gives 30000 ms.
      Long userQueryLimit = (user == null ? Long.valueOf(0L) : user.getQueryLimit());
      Long siteQueryLimit = site.getQueryLimit();

      if (userQueryLimit != null && userQueryLimit != 0) {
        m_maxQueryTimeMS = userQueryLimit;
      } else if (siteQueryLimit != null) {
        m_maxQueryTimeMS = siteQueryLimit;
      } else {
        // Reached only when both limits are unset, so the field is still the 0 set above.
        assert m_maxQueryTimeMS == 0;
      }
  }


  /**
   * Constructor.
   */
  public ResourceLimitsData(
        IUser user,
        ISite site,
        long maxQueryTimeMS,
        long maxProtocolGroupSize,
        long protocolCacheLifetimeInMinutes,
        long nativeTaskTimeoutMS) {
      // Caller values hold as given only when site is null. With a site, a non-null site cache
      // lifetime or group size replaces them.
      m_maxQueryTimeMS = maxQueryTimeMS;
      m_maxProtocolGroupSize = maxProtocolGroupSize;
      m_protocolCacheLifetimeInMinutes = protocolCacheLifetimeInMinutes;
      m_nativeTaskTimeoutMS = nativeTaskTimeoutMS;
      if (site == null) {
        S_LOGGER.warn("Invalid site id - expected to always have a positive, non-zero value");
        return;
      }
      Integer protocolCacheLifeTimeInMinutesValue = site.getProtocolCacheLifetimeInMinutes();
      if (protocolCacheLifeTimeInMinutesValue != null) {
        m_protocolCacheLifetimeInMinutes = protocolCacheLifeTimeInMinutesValue.intValue();
      }

      Integer protocolGroupSizeLimitValue = site.getProtocolGroupSizeLimit();
      if (protocolGroupSizeLimitValue != null) {
        m_maxProtocolGroupSize = protocolGroupSizeLimitValue.intValue();
      }

      // A non-zero user limit wins, then the site's limit. With neither, the passed maxQueryTimeMS
      // is replaced by 0. So with a site, only the native task timeout always survives from the
      // arguments.
      Long userQueryLimit = (user == null ? Long.valueOf(0L) : user.getQueryLimit());
      Long siteQueryLimit = site.getQueryLimit();
      if (userQueryLimit != null && userQueryLimit != 0) {
        m_maxQueryTimeMS = userQueryLimit;
      } else if (siteQueryLimit != null) {
        m_maxQueryTimeMS = siteQueryLimit;
      } else {
        m_maxQueryTimeMS = 0;
      }
  }


  /**
   * converts to the native dll limit object.
   *
   * @return ResourceLimits object that the native dll can use.
   */
  public ResourceLimits toNativeResourceLimits() {

      // The native task timeout is 0 unless it came from the second constructor or from
      // setNativeTasksTimeoutMS.
      ResourceLimits limits = new ResourceLimits();
      limits.setMaxQueryTimeMS(m_maxQueryTimeMS);
      limits.setMaxProtocolGroupSize(m_maxProtocolGroupSize);
      limits.setProtocolCacheLifetimeInMinutes(m_protocolCacheLifetimeInMinutes);
      limits.setNativeTaskTimeoutMS(m_nativeTaskTimeoutMS);

      return limits;
  }

  /**
   * Carries the same four values as toNativeResourceLimits, so the native and proto forms stay in
   * step.
   */
  public Common.ResourceLimits toProto() {
    Common.ResourceLimits.Builder limits = Common.ResourceLimits.newBuilder();
    limits.setMaxQueryTimeMS(m_maxQueryTimeMS);
    limits.setMaxProtocolGroupSize(m_maxProtocolGroupSize);
    limits.setProtocolCacheLifetimeInMinutes(m_protocolCacheLifetimeInMinutes);
    limits.setNativeTaskTimeoutMS(m_nativeTaskTimeoutMS);
    return limits.build();
  }

  /**
   * Gets the m_maxQueryTimeMS.
   *
   * @return the m_maxQueryTimeMS
   */
  public long getMaxQueryTimeMS() {
    return m_maxQueryTimeMS;
  }


  /**
   * Gets the m_maxProtocolGroupSize.
   *
   * @return the m_maxProtocolGroupSize
   */
  public long getMaxProtocolGroupSize() {
    return m_maxProtocolGroupSize;
  }


  /**
   * Gets the m_protocolCacheLifetimeInMinutes.
   *
   * @return the m_protocolCacheLifetimeInMinutes
   */
  public long getProtocolCacheLifetimeInMinutes() {
    return m_protocolCacheLifetimeInMinutes;
  }

  /**
   * Gets the m_nativeTaskTimeoutMS.
   *
   * @return the m_nativeTaskTimeoutMS
   */
  public long getNativeTasksTimeoutMS() {
    return m_nativeTaskTimeoutMS;
  }

  /**
   * Sets the m_maxQueryTimeMS.
   *
   * @param maxQueryTimeMS sets a max query time for request
   */
  public void setMaxQueryTimeMS(long maxQueryTimeMS) {
    m_maxQueryTimeMS = maxQueryTimeMS;
  }

  /**
   * Sets the m_nativeTaskTimeoutMS.
   *
   * @param nativeTasksTimeoutMS sets a native task timeout for request
   */
  public void setNativeTasksTimeoutMS(long nativeTasksTimeoutMS) {
    m_nativeTaskTimeoutMS = nativeTasksTimeoutMS;
  }
}
