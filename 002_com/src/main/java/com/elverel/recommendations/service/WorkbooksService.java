/*
 * Resolves view ids to workbook ids through a remote workbook service and thins ordered view lists
 * to one view per workbook. The injected constructor builds a proxy client for the remote
 * interface from the factory, while the package-private one accepts a ready-made implementation.
 * Workbook ids come from parsing the URIs the remote service returns, and any URI that fails to
 * parse leaves its view out of the map.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remoteservices.IRemoteWorkbooksService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WorkbooksService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbooksService.class);

    private final IRemoteWorkbooksService m_workbooksService;

    /**
     * The pattern must match the whole string, and group 2 is the workbook id. For example,
     * "sites/3/workbooks/42" gives 42.
     */
    private static final Pattern URI_PATTERN = Pattern.compile("^sites/(\\d+)/workbooks/(\\d+)$");

    @Inject
    public WorkbooksService(ProxyClientFactory clientFactory) {
        ProxyClient.Parameters<IRemoteWorkbooksService> params = new ProxyClient.Parameters<>(IRemoteWorkbooksService.class);
        m_workbooksService = clientFactory.createClient(params);
    }

    @VisibleForTesting
    WorkbooksService(IRemoteWorkbooksService workbooksService) {
        m_workbooksService = workbooksService;
    }

    /**
     * Keeps the first view seen for each workbook and keeps every view with no workbook mapping.
     * For example, [v1 (workbook 5), v2 (unmapped), v3 (workbook 5)] becomes [v1, v2]. The seen
     * set is local to each call, and this stateful filter depends on the stream running
     * sequentially in list order.
     */
    @Instrumented("microservice.recommendations.workbooks.filterOutSubsequentViewsInEachWorkbook")
    public List<Viz> filterOutSubsequentViewsInEachWorkbook(
            final List<Viz> vizzes,
            final Map<Integer, Integer> vizIdToWorkbookIdMap
    ) {
        Set<Integer> seenWorkbookIds = new HashSet<>();

        return vizzes
                .stream()
                .filter(viz -> {
                    Integer workbookId = vizIdToWorkbookIdMap.get(viz.getVizId());
                    // Set.add returns false for a workbook id already seen, which rejects later
                    // views of that workbook.
                    return workbookId == null || seenWorkbookIds.add(workbookId);
                })
                .collect(Collectors.toList());
    }

    /**
     * Views the remote call does not return, and views whose URI fails to parse, are absent from
     * the result. The returned HashMap is new on every call.
     */
    @Instrumented("microservice.recommendations.workbooks.getAuthorizedViewIdToWorkbookIdMap")
    public Map<Integer, Integer> getAuthorizedViewIdToWorkbookIdMap(final Collection<Integer> viewIds) {
        LOGGER.info("Get authorized view -> workbook map from {} incoming viewIds.", viewIds.size());
        LOGGER.debug("viewIds: {}", viewIds);

        Map<Integer, Integer> result = new HashMap<>();
        // An empty id collection returns at once and skips the remote call.
        if (viewIds.isEmpty()) {
            return result;
        }

        Map<Integer, String> viewIdToWorkbookUri = m_workbooksService.getWorkbookUriForViews(viewIds);
        LOGGER.info(
                "Got workbook URIs for the {} viewIds. Map has {} items.",
                viewIds.size(), viewIdToWorkbookUri.size()
        );
        LOGGER.debug("viewIdToWorkbookUri: {}", viewIdToWorkbookUri);

        viewIdToWorkbookUri.forEach((viewId, workbookUri) -> {
            Integer workbookId = getWorkbookId(workbookUri);
            if (workbookId != null) {
                result.put(viewId, workbookId);
                LOGGER.debug("Put viewId {}, workbookId {} into result.", viewId, workbookId);
            } else {
                LOGGER.debug("workbookId is null for viewId {}, not included in result.", viewId);
            }

        });

        LOGGER.info("Return authorized viewID -> workbookId map with {} items.", result.size());
        LOGGER.debug("result: {}", result);

        return result;
    }

    /**
     * Returns null when the URI does not match the pattern. Because the pattern is anchored at
     * both ends, find behaves like a full match here. A digit run longer than int range makes
     * parseInt throw NumberFormatException, and a null URI makes matcher throw
     * NullPointerException.
     */
    public Integer getWorkbookId(final String workbookUri) {
        Matcher matcher = URI_PATTERN.matcher(workbookUri);
        if (!matcher.find()) {
            LOGGER.warn("Invalid workbook URI: " + workbookUri);
            return null;
        } else {
            return Integer.parseInt(matcher.group(2));
        }
    }
}
