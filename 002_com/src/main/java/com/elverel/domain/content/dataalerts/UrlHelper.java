/*
 * Builds links related to data alerts. The profile, add-user and remove-user links take a base URL
 * with root path "/" and put the route into the fragment, led by an optional site prefix. The view
 * links add colon-prefixed query parameters to a given view URL, either through
 * UriComponentsBuilder or by plain string concatenation.
 */
package com.elverel.domain.content.dataalerts;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;

import org.springframework.web.util.UriComponentsBuilder;

public class UrlHelper {
    public static String getUserProfileUrl(String baseUrl, IUser adUser, String siteUrlNamespace, String section) {
        // A null or empty namespace gives no prefix, so the fragment starts at /user; namespace
        // sales gives /site/sales as the prefix.
        String urlSite = Strings.isNullOrEmpty(siteUrlNamespace) ? "" : "/site/" + siteUrlNamespace;

        ISystemUser systemUser = adUser.getSystemUser();
        // With namespace sales, domain local and user jo, the fragment expands to
        // /site/sales/user/local/jo.
        String url = UriComponentsBuilder.fromUriString(baseUrl).path("/").fragment("{sitePrefix}/user/{domainName}/{userName}")
                .buildAndExpand(ImmutableMap.of(
                        "sitePrefix", urlSite,
                        "domainName", systemUser.getDomain().getName(),
                        "userName", systemUser.getName()))
                .toUriString();

        // The section is appended to the finished URL string, which ends in the fragment, so
        // section alerts gives #.../user/local/jo/alerts.
        if (!Strings.isNullOrEmpty(section)) {
            url += "/" + section;
        }

        return url;
    }

    public static String getRemoveUserFromDataAlertUrl(String baseUrl, String siteUrlNamespace, int dataAlertId) {
        String urlSite = Strings.isNullOrEmpty(siteUrlNamespace) ? "" : "/site/" + siteUrlNamespace;

        // The fragment ends with a slash; with no namespace and id 42 it expands to
        // /dataAlert/42/removeUser/.
        String fragment = "{sitePrefix}/dataAlert/{dataAlertId}/removeUser/";

        return UriComponentsBuilder.fromUriString(baseUrl).path("/").fragment(fragment)
                .buildAndExpand(ImmutableMap.<String, Object>of(
                        "sitePrefix", urlSite,
                        "dataAlertId", dataAlertId))
                .toUriString();
    }

    public static String getAddUserToDataAlertUrl(String baseUrl, String siteUrlNamespace, int dataAlertId) {
        String urlSite = Strings.isNullOrEmpty(siteUrlNamespace) ? "" : "/site/" + siteUrlNamespace;

        return UriComponentsBuilder.fromUriString(baseUrl).path("/").fragment("{sitePrefix}/dataAlert/{dataAlertId}/addUser/")
                .buildAndExpand(ImmutableMap.<String, Object>of(
                        "sitePrefix", urlSite,
                        "dataAlertId", dataAlertId))
                .toUriString();
    }

    /**
     * Returns the view URL that opens the specified data alert for editing.
     */
    public static String getEditDataAlertUrl(int dataAlertId, String viewUrl) {
        return addQueryParam(viewUrl, ":editDataAlert", Integer.toString(dataAlertId));
    }


    /**
     * Returns a URL for viewing the specified view in its original state.
     */
    public static String getOriginalViewUrl(String viewUrl) {
        return addQueryParam(viewUrl, ":original_view", "y");
    }

    public static String getFailureEmailUrl(String viewUrl) {
        // Plain concatenation is used here: a ? anywhere in the URL, even inside a fragment, makes
        // & the separator.
        return viewUrl.contains("?") ? viewUrl + "&:fromFailureEmail=y" : viewUrl + "?:fromFailureEmail=y";
    }

    public static String getSuccessEmailUrl(String viewUrl) {
        return viewUrl.contains("?") ? viewUrl + "&:fromSuccessEmail=y" : viewUrl + "?:fromSuccessEmail=y";
    }

    public static String addDeviceTypeToUrl(String url, IDataAlert dataAlert) {
        // The URL is returned unchanged when the alert has no device type, when the URL is null,
        // or when the type's name equals Default's name; the null check on the device type runs
        // first, so getName is never called on null.
        if (dataAlert.getDeviceType() == null || url == null ||
                dataAlert.getDeviceType().getName().equals(IDataAlert.DeviceType.Default.getName())) {
            return url;
        }

        String deviceType = dataAlert.getDeviceType().getName();
        return addQueryParam(url, ":device", deviceType);
    }

    /**
     * Each value becomes its own name=value pair, so two values a and b give name=a&name=b.
     */
    public static String addQueryParam(String url, String name, String... values) {
        return UriComponentsBuilder.fromUriString(url)
                .queryParam(name, (Object[])values)
                .toUriString();
    }
}
