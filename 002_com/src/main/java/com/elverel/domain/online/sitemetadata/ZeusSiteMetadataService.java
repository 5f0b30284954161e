/*
 * Answers site metadata lookups by calling the Zeus client's getSite with the site LUID and this
 * server's instance id, then copying the returned site into a new OnlineSiteMetadata. A lookup
 * with an empty or missing URL namespace is refused before any call. A response that carries
 * errors or has no record becomes a ZeusException. The client is built without its own caching,
 * which leaves caching to any wrapper around this service.
 */
package com.elverel.domain.online.sitemetadata;

import com.google.common.base.Preconditions;
import com.vallalor.zeus.Zeus;
import com.vallalor.zeus.domain.ZeusError;
import com.vallalor.zeus.domain.site.Site;
import com.vallalor.zeus.impl.ZeusBuilder;
import com.vallalor.zeus.message.Response;
import com.vallalor.zeus.message.site.GetSiteRequest;
import com.vallalor.zeus.message.site.GetSiteResponse;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class ZeusSiteMetadataService implements IOnlineSiteMetadataService {
  private final Zeus m_zeus;

  private final String m_zeusServerInstanceId;

  public ZeusSiteMetadataService(
      String zeusEndpoint,
      String zeusUser,
      String zeusPass,
      String zeusServerInstanceId) {

    Preconditions.checkNotNull(zeusEndpoint);
    Preconditions.checkNotNull(zeusUser);
    Preconditions.checkNotNull(zeusPass);
    Preconditions.checkNotNull(zeusServerInstanceId);

    m_zeus = new ZeusBuilder(zeusEndpoint, zeusUser, zeusPass)
        .noCaching()
        .build();
    m_zeusServerInstanceId = zeusServerInstanceId;
  }

  @Override
  public IOnlineSiteMetadata getMetadata(String siteLuid, String urlNamespace) {
    // A null or empty namespace throws before any request, so the caller gets a ZeusException
    // rather than a null result.
    if (
        (urlNamespace == null)
      || (urlNamespace.isEmpty())
    ) {
      throw new ZeusException(
          "Refusing to query Zeus for Default site, LUID :" + siteLuid);
    }

    final GetSiteRequest request = new GetSiteRequest.Builder(siteLuid, m_zeusServerInstanceId).build();
    final GetSiteResponse response = m_zeus.getSite(request);
    final Site site = getRecordOrThrow(response);

    final IOnlineSiteMetadata res = new OnlineSiteMetadata();
    // isTrial may be null on the site; coalesce maps that to false, so the flag is always set.
    res.setTrial(coalesce(site.isTrial(), false));

    // Each step is independent. With no site type, the type stays "" and the other fields are
    // still set. With no stop time, only that stays unset.
    try {
      // A null from either getSiteType() or getName() lands in the catch, which leaves the type
      // name as "".
      res.setSiteTypeName(site.getSiteType().getName().toString());
    } catch (NullPointerException npe) {
      // Some sites don't have a siteType, ignore
    }
    res.setUuid(site.getUUID());
    final OffsetDateTime serviceStop = site.getServiceStopDateTime();
    if (serviceStop != null) {
      // Kept as ISO offset date-time text so it passes through the JSON cache as a plain string.
      res.setServiceDatetimeStop(serviceStop.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    return res;
  }
  
  private static <T> T coalesce(T maybeNull, T ifNull) {
    if (maybeNull == null) {
      return ifNull;
    }
    return maybeNull;
  }
  
  private static <T> T getRecordOrThrow(Response<T> response) {
    final T record = response.getRecord();
    final List<ZeusError> errors = response.getErrors();
    // Errors are checked before the record, so a response with both errors and a record still
    // throws. A null error list counts as no errors.
    if (errors != null && !errors.isEmpty()) {
      throw new ZeusException("Response contained errors", errors);
    }
    if (record == null) {
      throw new ZeusException("Response doesn't contain a record");
    }
    return record;
  }
}
