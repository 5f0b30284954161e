/*
 * Static helpers for the REST layer that parse and check request input, convert sizes and times of
 * day, and turn domain errors into REST exceptions. Paging, filter timestamps, publishing inputs,
 * attachment sizes, query strings and form bodies are checked or decoded here, and bad input
 * raises a BadRequestRestException or a BenignBadRequestRestException carrying an error code and a
 * message key. The converter methods map extract-encryption and materialized-view error codes to
 * REST exceptions, mostly returning them for the caller to throw. The only shared state is a few
 * static lookup tables, filled once in the static initializer and only read afterwards.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IPermission.ExplicitPermissionMode;
import com.elverel.domain.authorization.IPermission.GranteeType;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.UriUtils;

public class RestApiUtils {

  /**
   * The whole path must match, with a major.minor version right after /api/, so "/api/3.4/sites"
   * matches while "/api/3/sites" and "/x/api/3.4/sites" do not.
   */
  private static final String REST_API_REQUEST_REGEX = "/api/([0-9]+\\.[0-9]+)/.*";

  /**
   * Keyed by lower-case permission word, then by grantee type; populated only in the static block
   * below.
   */
  private static final Map<String, Map<GranteeType, ExplicitPermissionMode>> PERM_MAPPING = Maps.newHashMap();

  public static final String MONTH_DAY_LAST = "LastDay";

  public static final String CUSTOMIZED_MONTHLY = "Customized Monthly";

  /**
   * The five ASCII bytes of an XML declaration opening, compared byte for byte against a file's
   * first five bytes in isXMLFile.
   */
  private static final byte[] XML_FILE_SIGNATURE = "<?xml".getBytes(StandardCharsets.UTF_8);

  /**
   * Field name of the clause that addSiteToFilterParams appends to restrict a filter to one site.
   */
  private static final String SITE_ID_FILTER_PARAM = "siteId";

  /**
   * URL parameters starting with this prefix, matched case-sensitively, are treated as visual
   * filters; the prefix is stripped from the map key.
   */
  private static final String VISUAL_FILTER_PREFIX = "vf_";

  private static final long ONE_MB = 1000 * 1000;  // 1MB = 1 million bytes

  private static Logger s_logger = LoggerFactory.getLogger(RestApiUtils.class);

  /**
   * Entries are stored lower-cased so that validateDateTimeParams can match clause field names
   * case-insensitively, e.g. "UpdatedAt" or "LASTLOGIN".
   */
  private static final ArrayList<String> DATE_PARAM_FIELDS = new ArrayList<String>();

  /**
   * Compiled once and reused by getFirstUrlParamVal to rewrite every '+' before URI decoding.
   */
  private static Pattern s_plusPattern = Pattern.compile("\\+");

  static {
    // Every grantee type gets one mode under "allow" and one under "deny", so a lookup with either
    // word and a Group or User grantee always finds a value.
    Map<GranteeType, ExplicitPermissionMode> allowPerms = Maps.newHashMap();
    allowPerms.put(GranteeType.Group, ExplicitPermissionMode.GROUP_ALLOW);
    allowPerms.put(GranteeType.User, ExplicitPermissionMode.USER_ALLOW);

    Map<GranteeType, ExplicitPermissionMode> denyPerms = Maps.newHashMap();
    denyPerms.put(GranteeType.Group, ExplicitPermissionMode.GROUP_DISALLOW);
    denyPerms.put(GranteeType.User, ExplicitPermissionMode.USER_DISALLOW);

    PERM_MAPPING.put("allow", allowPerms);
    PERM_MAPPING.put("deny", denyPerms);

    DATE_PARAM_FIELDS.add("updatedAt".toLowerCase());
    DATE_PARAM_FIELDS.add("createdAt".toLowerCase());
    DATE_PARAM_FIELDS.add("lastLogin".toLowerCase());
  }

  public static ExplicitPermissionMode getPermissionFromStringAndGranteeType(String permission,
      GranteeType granteeType) {
    // The permission word is lower-cased, so "Allow" and "DENY" both resolve; any other word
    // yields null, and a null permission throws NullPointerException.
    Map<GranteeType, ExplicitPermissionMode> granteeTypeToPerm = PERM_MAPPING.get(permission.toLowerCase());
    if (granteeTypeToPerm != null) {
      return granteeTypeToPerm.get(granteeType);
    }
    return null;
  }

  public static Long convertMBToBytes(Long totalMB) {
    // Decimal megabytes, e.g. 5 becomes 5,000,000; this is plain long multiplication, so inputs
    // above Long.MAX_VALUE / 1,000,000 wrap around without an error.
    return totalMB == null ? null : totalMB * ONE_MB;
  }

  public static Long convertBytesToMB(Long bytes) {
    // rounds to the nearest megabyte, but never returns 0 for a non-zero size
    if (bytes == null) {
      return null;
    }
    // The division runs in float, e.g. 1,499,999 bytes gives 1.499999 and rounds to 1, 1,500,000
    // gives 1.5 and rounds to 2, and 400,000 gives 0.4, which rounds to 0 and is then lifted to 1
    // below.
    long roundMB = Math.round(bytes / (ONE_MB * 1.0f));
    return bytes == 0 ? 0 : Math.max(roundMB, 1);
  }

  public static boolean isRestApiRequest(String requestPath) {
    // A null path throws NullPointerException.
    return requestPath.matches(REST_API_REQUEST_REGEX);
  }

  public static int getPageNumber(int pageSize, int startIndex) {
    // One-based page for a zero-based start index, e.g. pageSize 100 and startIndex 200 give page
    // 3; a pageSize of 0 throws ArithmeticException.
    return (startIndex / pageSize) + 1;
  }

  public static void verifyPagingParamsIsInBound(PagingParams pagingParams, int totalCount) {
    // An empty collection (totalCount 0) is exempt, so any start index passes; otherwise with 200
    // items and 100 per page a start index of 200 fails and the message reports page 3.
    if (pagingParams.startIndex >= totalCount && totalCount != 0) {
      /* this happens when user either 
       (1) navigates to last page of a collection and the total count of collection is the exact multiple of pageSize
       OR
       (2) navigates to the page number which is greater than the last page number
      */
      throw new BenignBadRequestRestException(String.format("The start index '%d' is greater than or equal to the total count.",
          pagingParams.startIndex), RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
          "errors.bad_request.detail.pagination.bad_page_number",
          String.valueOf(getPageNumber(pagingParams.maxItems, pagingParams.startIndex)));

    }
  }

  public static void validateDateTimeParams(final FilterParams filterParams) {
    if (filterParams == null || filterParams.clauses == null) {
      return;
    }

    filterParams.clauses.forEach(clause -> {

      // Clauses on fields outside DATE_PARAM_FIELDS, or with no field name, are not checked at
      // all.
      if (clause.fieldShortName != null &&
          DATE_PARAM_FIELDS.contains(clause.fieldShortName.toLowerCase())) {

        try {
          String input = clause.value;
          // Only the ISO instant form is accepted; the parsed result is discarded because this
          // call serves purely as a format check.
          DateTimeFormatter.ISO_INSTANT.parse(input);
        } catch (DateTimeParseException parseException) {
          throw new BadRequestRestException(String.format("Bad timestamp '%s' used in filter field '%s'",
              clause.value, clause.fieldShortName),
              RestApiErrorResponseCode.GENERIC_FILTER_QUERY_ERROR,
              "errors.bad_request.detail.bad_parameter_format", clause.value);
        }
      }
    });
  }

  public static void validatePublishingParameter(File file, String uploadSessionId, String fileType) {
    // The XOR holds only when exactly one source is given, a file or an upload session id; both or
    // neither fails.
    boolean publishingFromOneSource = (file == null) ^ StringUtils.isBlank(uploadSessionId);
    // An upload session without a file type is rejected even when the one-source rule holds, while
    // a file-only request needs no file type.
    boolean invalidFileUploadParams = !StringUtils.isBlank(uploadSessionId) && (fileType == null);
    if (publishingFromOneSource && !invalidFileUploadParams) {
      return;
    }

    String errorMessage = String.format("Invalid publishing request. Publishing from one source? '%b'. Invalid FileUpload? '%b'",
        publishingFromOneSource, invalidFileUploadParams);
    throw new BadRequestRestException(errorMessage);
  }

  public static void checkAttachmentSize(MultipartFile attachment, long maxSize) {
    // A null attachment passes, and a size exactly equal to maxSize is still allowed.
    if (attachment != null && (attachment.getSize() > maxSize)) {
      throw new BadRequestRestException(String.format("The '%s' attachment is larger ('%d' bytes) than the limit of '%d' bytes.",
          attachment.getName(), attachment.getSize(), maxSize),
          RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT,
          "errors.bad_request.detail.attachment_too_large", attachment.getOriginalFilename(),
          attachment.getSize(), maxSize);
    }
  }

  public static IJobProgressHandler getNullJobHandler() {
    return IJobProgressHandler.NULL_PROGRESS_HANDLER;
  }

  public static int convertTimeToMinutesFromMidnight(String time) {
    // A string that does not parse throws DateTimeParseException rather than a REST exception.
    LocalTime dateTime = LocalTime.parse(time, DateTimeFormatter.ISO_TIME);

    // Seconds are dropped, so "09:30:45" gives 570 and passes, while "09:10:00" gives 550, leaves
    // remainder 10 and is rejected; only quarter-hour boundaries are accepted.
    int totalTime = dateTime.getHour() * 60 + dateTime.getMinute();
    if (totalTime % 15 != 0) {
      throw new BadRequestRestException("The start time cannot be null and must be in the HH:mm:ss format",
          RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.schedule.invalid_start_time");
    }

    return totalTime;
  }

  public static String convertMinutesFromMidnightToTimeString(int totalMinutes) {
    // For example 570 gives hour 9 and minute 30; values of 1440 or more, or negatives, make
    // LocalTime.of throw DateTimeException.
    int hour = totalMinutes / 60;
    int minutes = totalMinutes % 60;
    LocalTime time = LocalTime.of(hour, minutes);
    // ISO_TIME prints seconds for a LocalTime, so 570 formats as "09:30:00", which
    // convertTimeToMinutesFromMidnight reads back as 570.
    return time.format(DateTimeFormatter.ISO_TIME);
  }

  public static boolean isXMLFile(File file) throws IOException {
    FileInputStream inputStream = FileUtils.openInputStream(file);

    // A file shorter than five bytes leaves trailing zero bytes in the buffer and so never
    // matches, and a byte-order mark or leading whitespace also makes the result false.
    byte[] header = new byte[5];
    try {
      inputStream.read(header);
    } finally {
      // Closed in finally so the handle is released even when the read throws.
      inputStream.close();
    }

    boolean cmpVal = Arrays.equals(header, XML_FILE_SIGNATURE);
    s_logger.error("Comparing file contents\"" +  Arrays.toString(header) + "\" and XML signature \"" + Arrays.toString(XML_FILE_SIGNATURE) + "\" Result: " + cmpVal);
    return cmpVal;
  }

  public static Boolean parseBooleanParameter(String value) {

      // supported boolean values: "true", "TRUE", "True", "false", "FALSE", "False"

      if (value == null) {
        // Returns three states: a null input counts as false, a recognised word gives TRUE or
        // FALSE, and null marks an unrecognised value for the caller to reject.
        return false;
      }

      if (value.equalsIgnoreCase("true")) {
        return Boolean.TRUE;
      } else if (value.equalsIgnoreCase("false")) {
        return Boolean.FALSE;
      }

      //anything else considered bad:
      return null;
  }

  /**
   * Whether a requested value would change the current one; a null request changes nothing.
   */
  public static boolean isValueChanged(Boolean currentValue, Boolean requestedValue) {
      // With current null and requested FALSE this returns true, because a non-null request
      // differing from the current value counts as a change.
      return requestedValue != null && !requestedValue.equals(currentValue);
  }

  public static void addSiteToFilterParams(FilterParams filterParams, Integer siteId) {
    // Uses the EQUALS operator on the siteId field; siteId and filterParams.clauses must be
    // non-null, and each call appends another clause even if one is already present.
    FilterClause siteFilter =  new FilterClause(SITE_ID_FILTER_PARAM,
        FilterClause.Operator.EQUALS, siteId.toString());

    filterParams.clauses.add(siteFilter);
  }

  public static StringReader getDecodedRequestBody(HttpInputMessage inputMessage) throws IOException {
      MediaType contentType = inputMessage.getHeaders().getContentType();
      // The body stream is read to the end as UTF-8, so it cannot be read again by the caller
      // afterwards.
      String requestBody = IOUtils.toString(inputMessage.getBody(), "UTF-8");

      // includes also matches a form content type that carries parameters such as a charset; in
      // that case the whole body is decoded as one string, so '+' becomes a space and encoded
      // separators such as %26 become literal characters.
      if (contentType != null && contentType.includes(MediaType.APPLICATION_FORM_URLENCODED)) {
        return new StringReader(URLDecoder.decode(requestBody, "UTF-8"));
      } else {
        return new StringReader(requestBody);
      }
    }

  public static Map<String, String> getVisualFiltersParamMap(NativeWebRequest webRequest) {
    Map<String, String> vizFilters = new HashMap<>();
    Iterator<String> urlParamNames = webRequest.getParameterNames();
    // A null iterator of names yields an empty map rather than null.
    if (urlParamNames == null) {
      return vizFilters;
    }

    while (urlParamNames.hasNext())
    {
      String param = urlParamNames.next();
      if (param.startsWith(VISUAL_FILTER_PREFIX)) {
          // collect the vf_ URL parameters, keyed by filter name without the prefix
          String filterName = param.substring(VISUAL_FILTER_PREFIX.length());
          // getParameter returns just one value, so for a repeated parameter only that value is
          // kept.
          String filterValue = webRequest.getParameter(param);
          vizFilters.put(filterName, filterValue);
      }
    }
    return vizFilters;
  }

  public static String getFirstUrlParamVal(String queryString, String paramName) throws UnsupportedEncodingException {
    // Defaults the decoding charset to UTF-8.
    return getFirstUrlParamVal(queryString, paramName, "UTF-8");
  }

  public static String getFirstUrlParamVal(String queryString, String paramName,
      String encoding) throws UnsupportedEncodingException {
    String paramVal = null;
    // A blank query string or name returns null without scanning.
    if (StringUtils.isBlank(queryString) || StringUtils.isBlank(paramName)) {
      return paramVal;
    }

    String[] urlParamArr = queryString.split("&");
    if (urlParamArr != null) {
      for (String urlParam : urlParamArr) {
        if (StringUtils.isBlank(urlParam)) {
          continue;
        }
        // Splitting on every '=' means "a=b=c" keeps only "b" as the value; names are compared
        // exactly and without decoding, and pairs with a blank value are skipped.
        String[] paramNameValueArr = urlParam.split("=");
        if (paramNameValueArr != null && paramNameValueArr.length >= 2 &&
            paramName.equals(paramNameValueArr[0]) &&
            !StringUtils.isBlank(paramNameValueArr[1])) {

          // '+' stands for a space in query strings, which UriUtils.decode does not handle
          paramVal = s_plusPattern.matcher(paramNameValueArr[1]).replaceAll("%20");

          String decodedParamVal =
              UriUtils.decode(paramVal, encoding);
          // The first match that decodes to a non-blank value ends the loop, e.g. "q=a+b&x=1" with
          // name "q" gives "a b"; if a match decodes to blank, the loop goes on and the undecoded
          // text stays in paramVal, returned when no later match succeeds.
          if (!StringUtils.isBlank(decodedParamVal)) {
            paramVal = decodedParamVal;
            break;
          }
        }
      }
    }
    return paramVal;
  }


  public static String doURLify(Map<String, String> map) throws Exception {
    // A null or empty map gives null, not an empty string.
    if (map == null || map.size() == 0) return null;

    StringJoiner sj = new StringJoiner("&");
    // Pairs follow the map's own iteration order, and a null value throws NullPointerException in
    // URLEncoder.encode.
    for (String key : map.keySet()) {
      StringBuilder sb = new StringBuilder();
      sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8.toString() ));
      sb.append("=");
      // URLEncoder turns spaces into '+' and escapes reserved characters, e.g. key "a b" with
      // value "c&d" becomes "a+b=c%26d".
      sb.append(URLEncoder.encode(map.get(key), StandardCharsets.UTF_8.toString() ));
          sj.add(sb);
    }
    return sj.toString();
  }

  public static IRestApiResponse wrapResponseWithVersion(RestApiVersion apiVersion, TsResponse responseObj) {
    // Pairs the response with the API version through ResponseWrapperWithVersion.
    return new ResponseWrapperWithVersion(apiVersion, responseObj);
  }

  public static RestException newExtractEncryptionFeatureDisabledException() {
    // Returned rather than thrown, leaving the throw to the caller.
    return new BadRequestRestException("extract encryption is disabled on the server",
        RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
        "errors.bad_request.detail.extract_encryption_not_enabled");
  }

  public static RestException convertExtractEncryptionApiPublishingException(ExtractEncryptionApiException ex,
      boolean isWorkbook, String resourceName) {
    // Codes are compared by reference, so only the exact constants listed below take a specific
    // branch.
    IErrorCode errorCode = ex.getErrorCode();

    if (errorCode == ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER) {
      return new BadRequestRestException(RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
          "errors.bad_request.detail.extract_encryption_not_enabled", ex);
    } else if (errorCode == ExtractApiErrorCode.TRIED_TO_PUBLISH_ENCRYPTED_ON_SITE_WITH_DISABLED_ENCRYPTION) {
      // The workbook flag only picks between workbook and data source message keys; the error code
      // is the same for both.
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_PUBLISH_ENCRYPTED_ON_SITE_WITH_DISABLED_ENCRYPTION,
          isWorkbook ?
              "errors.publishing.workbook.cant_publish_encrypted_on_site_with_disabled_encryption" :
              "errors.publishing.datasource.cant_publish_encrypted_on_site_with_disabled_encryption",
          ex);
    } else if (errorCode == ExtractApiErrorCode.TRIED_TO_PUBLISH_UNENCRYPTED_ON_SITE_WITH_ENFORCED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_PUBLISH_UNENCRYPTED_ON_SITE_WITH_ENFORCED_ENCRYPTION,
          isWorkbook ?
              "errors.publishing.workbook.cant_publish_unencrypted_on_site_with_enforced_encryption" :
              "errors.publishing.datasource.cant_publish_unencrypted_on_site_with_enforced_encryption",
          ex);
    } else {
      // Any unlisted code is thrown here directly, with the resource name as message argument,
      // instead of being returned like the other branches.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR,
          "errors.publishing.generic_error",
          ex, resourceName);
    }
  }


  public static RestException convertExtractEncryptionApiSiteOperationException(ExtractEncryptionApiException ex,
      IAuthenticatedUser user, String siteLuid, ExtractEncryptionActionType action) {
    IErrorCode errorCode = ex.getErrorCode();

    if (errorCode == ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER) {
      return new BadRequestRestException(RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
          "errors.bad_request.detail.extract_encryption_not_enabled", ex);
    } else if (errorCode == ExtractApiErrorCode.PERMISSION_DENIED) {
      // A null action throws NullPointerException at the switch; an action outside the three
      // handled kinds throws IllegalArgumentException.
      switch (action) {
      case Rekey:
        // Permission failures become Forbidden responses that name both the user and the site.
        return new ForbiddenRestException(RestApiErrorResponseCode.REKEY_SITE_EXTRACTS_FORBIDDEN,
            "errors.forbidden.detail.site.rekey_extracts", ex, user.getName(), siteLuid);
      case Encrypt:
        return new ForbiddenRestException(RestApiErrorResponseCode.ENCRYPT_EXTRACTS_FORBIDDEN,
            "errors.forbidden.detail.site.encrypt_extracts", ex, user.getName(), siteLuid);
      case Decrypt:
        return new ForbiddenRestException(RestApiErrorResponseCode.DECRYPT_EXTRACTS_FORBIDDEN,
            "errors.forbidden.detail.site.decrypt_extracts", ex, user.getName(), siteLuid);
      default:
        throw new IllegalArgumentException();
      }
    } else if (errorCode == ExtractApiErrorCode.TRIED_TO_REKEY_SITE_WITH_DISABLED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_REKEY_EXTRACTS_ON_SITE_WITH_DISABLED_ENCRYPTION,
          "errors.bad_request.detail.site.cannot_rekey_encryption_disabled", ex, siteLuid);
    } else if (errorCode == ExtractApiErrorCode.TRIED_TO_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION,
          "errors.bad_request.detail.site.cannot_encrypt_encryption_disabled", ex, siteLuid);
    } else if (errorCode == ExtractApiErrorCode.TRIED_TO_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION,
          "errors.bad_request.detail.site.cannot_decrypt_encryption_enforced", ex, siteLuid);
    } else {
      // Unlisted codes are returned as a generic error chosen by action, unlike the converters
      // that throw their fallback.
      switch (action) {
      case Rekey:
        return new BadRequestRestException(RestApiErrorResponseCode.GENERIC_REKEY_SITE_EXTRACTS_ERROR,
            "errors.bad_request.detail.site.rekey_extracts_generic_error", ex, siteLuid);
      case Encrypt:
        return new BadRequestRestException(RestApiErrorResponseCode.GENERIC_ENCRYPT_SITE_EXTRACTS_ERROR,
            "errors.bad_request.detail.site.encrypt_extracts_generic_error", ex, siteLuid);
      case Decrypt:
        return new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DECRYPT_SITE_EXTRACTS_ERROR,
            "errors.bad_request.detail.site.decrypt_extracts_generic_error", ex, siteLuid);
      default:
        throw new IllegalArgumentException();
      }
    }
  }

  public static RestException convertMaterializedViewException(MaterializedViewException ex, String workbookName,
      String workbookLuid, IAppConfig app) {
    IErrorCode errorCode = ex.getErrorCode();
    // Each known code is returned as a ForbiddenRestException, and the workbook name is the
    // message argument in all but the server-disabled case.
    if (errorCode == MaterializedViewErrorCode.MATERIALIZED_VIEWS_FEATURE_DISABLED){
      return new ForbiddenRestException(RestApiErrorResponseCode.MATERIALIZED_VIEWS_FEATURE_DISABLED,
          "errors.forbidden.workbook.server_disabled_for_materialized_views", ex);

    } else if (errorCode == MaterializedViewErrorCode.SITE_IS_NOT_ENABLED_FOR_MATERIALIZED_VIEWS) {
      return new ForbiddenRestException(RestApiErrorResponseCode.SITE_IS_NOT_ENABLED_FOR_MATERIALIZED_VIEWS,
          "errors.forbidden.workbook.site_is_not_enabled_for_materialized_views", ex, workbookName);

    } else if (errorCode == MaterializedViewErrorCode.ENCRYPTED_EXTRACTS_NOT_SUPPORTED) {
      return new ForbiddenRestException(RestApiErrorResponseCode.MATERIALIZED_VIEWS_DOES_NOT_SUPPORT_ENCRYPTED_EXTRACTS,
          "errors.bad_request.detail.workbook.materialized_views_does_not_support_encrypted_extracts", ex, workbookName);

    } else if (errorCode == MaterializedViewErrorCode.MISSING_CREDENTIAL) {
      return new ForbiddenRestException(RestApiErrorResponseCode.MATERIALIZED_VIEWS_DOES_NOT_SUPPORT_NON_EMBEDDED_CREDENTIALS,
          "errors.bad_request.detail.workbook.materialized_views_does_not_support_non_embedded_credentials", ex, workbookName);

    } else {
      // Unknown codes are thrown directly, reporting the workbook LUID rather than its name.
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_WORKBOOK_ERROR,
          "errors.bad_request.detail.generic_update_workbook_error",
          ex, workbookLuid);
    }
  }


  public static RestException convertExtractEncryptionRequestException(ExtractEncryptionApiException ex,
      String userName, String resourceLuid, boolean isWorkbook) {
    IErrorCode errorCode = ex.getErrorCode();

    // Message keys are chosen by the isWorkbook flag, so one converter serves both workbooks and
    // data sources.
    if (errorCode == ExtractApiErrorCode.NO_ENCRYPTABLE_EXTRACTS) {
      return new BadRequestRestException(RestApiErrorResponseCode.NO_ENCRYPTABLE_EXTRACTS,
          isWorkbook ?
              "errors.bad_request.detail.workbook.no_encryptable_extracts" :
              "errors.bad_request.detail.datasource.no_encryptable_extracts",
          ex, resourceLuid);
    }
    else if (errorCode == ExtractApiErrorCode.PERMISSION_DENIED) {
      return new ForbiddenRestException(RestApiErrorResponseCode.ENCRYPT_EXTRACTS_FORBIDDEN,
          isWorkbook ?
              "errors.forbidden.detail.workbook.encrypt_decrypt_forbidden" :
              "errors.forbidden.detail.datasource.encrypt_decrypt_forbidden",
          ex, userName, resourceLuid);
    }
    else if (errorCode == ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER) {
      // The server-disabled case is returned as Forbidden here, while the publishing and
      // site-operation converters return BadRequest for the same code.
      return new ForbiddenRestException(RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
          "errors.bad_request.detail.extract_encryption_not_enabled", ex);
    }
    else if (errorCode == ExtractApiErrorCode.TRIED_TO_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION,
          isWorkbook ?
              "errors.bad_request.detail.workbook.cant_encrypt_on_site_with_disabled_encryption" :
              "errors.bad_request.detail.datasource.cant_encrypt_on_site_with_disabled_encryption",
          ex, resourceLuid);
    }
    else if (errorCode == ExtractApiErrorCode.TRIED_TO_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION) {
      return new BadRequestRestException(RestApiErrorResponseCode.CANNOT_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION,
          isWorkbook ?
              "errors.bad_request.detail.workbook.cant_decrypt_on_site_with_enforced_encryption" :
              "errors.bad_request.detail.datasource.cant_decrypt_on_site_with_enforced_encryption",
          ex, resourceLuid);
    }
    else {
      // Both the error code and the message key depend on isWorkbook, and this fallback is thrown
      // rather than returned.
      throw new BadRequestRestException(isWorkbook ?
          RestApiErrorResponseCode.GENERIC_UPDATE_WORKBOOK_ERROR :
          RestApiErrorResponseCode.GENERIC_UPDATE_DATASOURCE_ERROR,
          isWorkbook ?
              "errors.bad_request.detail.generic_update_workbook_error" :
              "errors.bad_request.detail.generic_update_datasource_error",
          ex, resourceLuid);
    }
  }

  public static Integer parseIntegerParameter(String integerParam) {
    Integer parsedValue = null;
    try {
      // A null parameter yields null rather than an error, treating it as absent.
      if (integerParam != null) {
        parsedValue = Integer.valueOf(integerParam);
      }
      return parsedValue;
    } catch (NumberFormatException e) {
      // Non-numeric text, surrounding spaces or values outside the int range, such as
      // "3000000000", all fail to parse and become a benign bad-request error carrying the raw
      // input.
      throw new BenignBadRequestRestException("Failed to parse integer parameter",
          RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
          "errors.bad_request.detail.invalid_parameter",
          integerParam);
    }
  }
}
