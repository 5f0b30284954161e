/*
 * Handles a select request on a worksheet view and returns the resulting view state and tooltip.
 * select packs itself, its params and a join point into a SelectServiceImpl$SelectClosure and
 * hands it to the session aspect, which runs selectAroundBody while holding the session.
 * selectAroundBody checks the SELECT capability, acquires the view and applies the selection
 * through selectWithNoTooltip. It then fills the tooltip either from a point fetch or from the
 * drag-select text. The join point static part and the modifier table are set up once, at class
 * load.
 */
package com.elverel.model.vizql.service.selection;

import com.elverel.model.vizql.VizqlObjectFactory;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.selection.tooltip.FetchTooltipResponse;
import com.elverel.model.vizql.service.selection.tooltip.FetchTooltipUtils;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithCapabilitiesAspect;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.model.vizql.util.WithView;
import com.elverel.model.vizql.util.WithViewAspect;
import com.elverel.nativeapi.dll.SharedUtil;
import com.elverel.nativeapi.dll.URLDataList;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.dll.WorksheetRegionRect;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SelectServiceImpl implements ISelectService {

    @Autowired(required = false)
    MessageHelper m_messageHelper;

    private static JoinPoint.StaticPart selectStaticPart;
    private static Annotation selectAnnotation;

    /**
     * Maps accepted modifier names to the integer code passed to the view. Lookup is
     * case-sensitive, so "toggle" gives 1 while "Toggle" is rejected.
     */
    static final Map<String, Integer> MOUSE_MODIFIERS;
    static {
      // Runs at class load, before any select call, so selectStaticPart is already set when select
      // builds its join point.
      initJoinPoints();
      MOUSE_MODIFIERS = new HashMap<String, Integer>();
      MOUSE_MODIFIERS.put("simple", 0);
      MOUSE_MODIFIERS.put("toggle", 1);
      MOUSE_MODIFIERS.put("range", 2);
      MOUSE_MODIFIERS.put("menu", 3);
    }

    @Override
    @WithCapabilities(Capabilities.SELECT)
    @WithView
    public SelectResponse select(SelectParams params) throws Exception {
        try {
            JoinPoint jp = Factory.makeJP(selectStaticPart, this, this, params);
            WithSessionAspect aspect = WithSessionAspect.aspectOf();
            // The slot order must match what SelectServiceImpl$SelectClosure.run reads: service at
            // 0, params at 1, join point at 2.
            Object[] state = new Object[3];
            state[0] = this;
            state[1] = params;
            state[2] = jp;
            // The selection body runs inside the session aspect's around advice
            return (SelectResponse) aspect.acquireAndReleaseSession(
                    new SelectServiceImpl$SelectClosure(state).linkClosureAndJoinPoint(69648), params);
        } catch (Throwable t) {
            // Any throwable, checked ones included, propagates unwrapped, so callers see exactly
            // the exception raised inside the body.
            throw rethrow(t);
        }
    }

    private static WorksheetRegionRect selectWithNoTooltip(SelectParams params, SelectResponse res, MessageHelper messageHelper) throws VizqlException, Exception {
        Integer modifier = null;
        // A null modifier, or a name missing from MOUSE_MODIFIERS, fails here before the view is
        // touched. The error message is built from the modifier text.
        if (params.modifier == null || null == (modifier = MOUSE_MODIFIERS.get(params.modifier))) {
            throw new VizqlException(messageHelper.getString(Code.WORKSHEET_S_INVALID_PARAM, params.modifier));
        }
        // Layout validity is captured before selecting, so islayoutinvalid later reports only a
        // change caused by this selection.
        boolean wasValid = params.view.GetLayoutManager().IsValid();

        // Select and collect dirty regions
        WorksheetRegionRect rgn = VizqlObjectFactory.createWorksheetRegionRect(params.regionName, params.fieldName, params.x, params.y, params.w, params.h);
        params.view.LegacyTestOnlySelectRegion(rgn, modifier);
        // Dirty regions are collected, used to mark cached images outdated, and only then cleared;
        // clearing them first would leave nothing to mark.
        params.view.CollectDirtyRegions();
        params.view.SetImageCacheOutDatedForDirtyRegions();
        params.view.ClearDirtyRegions();

        // Check for URLs to launch
        URLDataList urlDataList = params.view.GetActionURLsToLaunch();
        // Reading and then clearing hands the pending URL list out with this response and leaves
        // the view's list empty afterwards.
        params.view.ClearActionURLsToLaunch();
        // With no URLs, launch stays null and is omitted from the JSON reply.
        if (urlDataList.size() > 0) {
            res.launch = FetchTooltipUtils.gatherLaunchUrls(urlDataList);
        }

        VQLSessionPtr session = params.session;
        res.active_tab = session.GetActiveSheetName();
        res.menus = SharedUtil.GetMenuCommandsJson(params.view, session);
        res.isModified = session.AreServerMementosModified(params.sheetName);
        res.modifiedSheets = SharedUtil.GetModifiedSheetsJson(session);

        // If the layout was already invalid before selecting, islayoutinvalid stays null and is
        // left out of the reply.
        if (wasValid) {
            res.islayoutinvalid = !params.view.GetLayoutManager().IsValid();
        }

        // The caller uses this region's size to tell a point click from a drag.
        return rgn;
    }

    /**
     * Selection followed by the post-selection tooltip fetch, after the capability and view checks.
     */
    static final SelectResponse selectAroundBody(SelectServiceImpl service, SelectParams params, JoinPoint jp) {
        try {
            WithCapabilitiesAspect aspect = WithCapabilitiesAspect.aspectOf();
            Annotation annotation = selectAnnotation;
            // The annotation is looked up by reflection on first use and then cached. Concurrent
            // first calls may each do the lookup, but they store an equal annotation.
            if (annotation == null) {
                annotation = SelectServiceImpl.class.getDeclaredMethod("select", SelectParams.class)
                        .getAnnotation(WithCapabilities.class);
                selectAnnotation = annotation;
            }
            // Capabilities are checked before the view is acquired, so a rejected request does no
            // view work.
            aspect.checkCapabilities(jp, (WithCapabilities) annotation, params);
            WithViewAspect.aspectOf().acquireView(jp, params);

            SelectResponse res = new SelectResponse();
            WorksheetRegionRect rgn = selectWithNoTooltip(params, res, service.m_messageHelper);

            // A region no wider and no taller than 1 counts as a point click and gets a full
            // tooltip fetch with doWork set. For example, a 1x1 rect fetches a tooltip, while a
            // 20x5 rect takes the drag-select text.
            if (rgn.Rect().Width() <= 1 && rgn.Rect().Height() <= 1) {
                params.doWork = true;
                FetchTooltipResponse ttResp = FetchTooltipUtils.fetchTooltipWithView(params);
                res.ubertip = ttResp.ubertip;
            } else {
                String utip = params.view.LegacyTestOnlyGetDragSelectUbertip(rgn);
                res.ubertip = utip;
            }
            return res;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SelectServiceImpl.java", SelectServiceImpl.class);
        // Built once, and every select call reuses it as the static part of its join point.
        selectStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "select",
                "com.elverel.model.vizql.service.selection.SelectServiceImpl",
                "com.elverel.model.vizql.service.selection.SelectParams", "params", "java.lang.Exception",
                "com.elverel.model.vizql.service.selection.SelectResponse"), 49);
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown as-is. The RuntimeException
        // return type only lets callers write throw rethrow(t) to end a method.
        throw (T) thrown;
    }
}
