/*
 * Computes a tooltip for one worksheet region through the view held by the params, turns its
 * newlines into HTML breaks and gathers any action URLs queued on the view. When the layout
 * manager was valid before the call, both the empty and non-empty paths report whether the tooltip
 * work invalidated the layout, report the active sheet, and mark cached images of dirty regions
 * outdated before clearing them.
 */
package com.elverel.model.vizql.service.selection.tooltip;

import com.elverel.model.vizql.VizqlObjectFactory;
import com.elverel.model.vizql.service.worksheet.URLDataInfo;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.nativeapi.dll.URLData;
import com.elverel.nativeapi.dll.URLDataList;
import com.elverel.nativeapi.dll.WorksheetRegionRect;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FetchTooltipUtils {
  private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][-a-zA-Z0-9$_@.&+!*\"'(),%]*:.*");

  /**
   * Fetches the tooltip for the region described by the params.
   *
   * @param params the params
   * @return the fetch tooltip response
   * @throws Exception the exception
   */
  public static FetchTooltipResponse fetchTooltipWithView(FetchTooltipParams params)  throws Exception {
    FetchTooltipResponse res = new FetchTooltipResponse();
    // Returns early only when doWork is off and the view lacks a layout or a visual model; with
    // doWork on, computation goes ahead regardless.
    if ((!params.view.HasLayout() || !params.view.HasVisualModel())
        && !params.doWork) {
      res.hasNoContent = true;
      return res;
    }
    // Read before GetRegionTooltip so the later checks can tell whether computing the tooltip
    // invalidated a layout that was valid.
    boolean wasValid = params.view.GetLayoutManager().IsValid();
    WorksheetRegionRect rgn = VizqlObjectFactory.createWorksheetRegionRect(
        params.regionName, params.fieldName, params.x, params.y, params.w, params.h);
    // Hover actions fire only with the filter capability and when doWork is off.
    boolean allowHoverActions =
      Capabilities.hasCapability(params.session, params.getSessionIdString(), Capabilities.FILTER) && !params.doWork;

    String ttText = params.view.GetRegionTooltip(
        rgn, allowHoverActions, true, params.doWork, params.useInlineImages);

    // Null or empty text both count as no content.
    if (null == ttText || ttText.isEmpty()) {
      if (wasValid) {
        res.islayoutinvalid = !params.view.GetLayoutManager().IsValid();
        res.active_tab = params.session.GetActiveSheetName();

        params.view.CollectDirtyRegions();
        params.view.SetImageCacheOutDatedForDirtyRegions();
        params.view.ClearDirtyRegions();
      }
      // Empty tooltip text means there is no content.
      res.hasNoContent = true;
      return res;
    }
    ttText = ttText.replace("\n", "<br/>");
    res.ubertip = ttText;
    URLDataList urlDataList = params.view.GetActionURLsToLaunch();
    // Cleared right after reading, so the same queued URLs are not returned again by a later call.
    params.view.ClearActionURLsToLaunch();
    // With no URLs, launch stays null and NON_NULL keeps it out of the JSON.
    if (urlDataList.size() > 0) {
      res.launch = gatherLaunchUrls(urlDataList);
    }

    if (wasValid) {
      res.islayoutinvalid = !params.view.GetLayoutManager().IsValid();

      res.active_tab = params.session.GetActiveSheetName();

      params.view.CollectDirtyRegions();
      params.view.SetImageCacheOutDatedForDirtyRegions();
      params.view.ClearDirtyRegions();
    }
    return res;
  }

  private static String ensureScheme(String url) {
    String absUrl = url;
    if (!(absUrl.startsWith("http:")
        || absUrl.startsWith("https:")
        || absUrl.startsWith("/"))) {
      Matcher m = URL_PATTERN.matcher(absUrl);
      if (!m.matches()) {
        absUrl = "http://" + absUrl;
      }
    }
    return absUrl;
  }

  /**
   * Gather launch urls.
   *
   * @param list the list
   * @return the list
   */
  public static List<URLDataInfo> gatherLaunchUrls(URLDataList list) {


    List<URLDataInfo> urlList = new ArrayList<URLDataInfo>();
    // The list yields plain Objects, so each element is cast to URLData.
    for (Object obj : list) {
      URLData url = (URLData) obj;
      String absUrl = url.getUrl();
      absUrl = ensureScheme(absUrl);
      URLDataInfo urlInfo = new URLDataInfo(absUrl, url.getTarget());
      urlList.add(urlInfo);

    }
    return urlList;
  }
}
