package com.elverel.api.webclient.impl.cmp.usagestats;

import com.elverel.api.webclient.viewmodels.cmp.usagestats.ContentUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.DatasourceUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.MetricUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.WorkbookUsageInfoViewModel;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UsageStatsViewModelFactory
{
	private final IUsageStatsService m_usageStatsService;
	private final IFeatureActivationService m_featureActivationService;

	@Autowired
	public UsageStatsViewModelFactory(final IUsageStatsService usageStatsService,
									  final IFeatureActivationService featureActivationService)
	{
		m_usageStatsService = usageStatsService;
		m_featureActivationService = featureActivationService;
	}

	/**
	 * Only ids present in the service's result appear in the returned map, and ids it leaves out
	 * are dropped. The keys come from a map, so they are unique and toMap cannot hit a duplicate
	 * key.
	 */
	public Map<Integer, ContentUsageInfoViewModel> getUsageViewModels(final IAuthenticatedUser requestingUser, final
	ContentType contentType, final Collection<Integer> contentIds)
	{
		final Map<Integer, ContentUsageInfo> idToUsageInfo = m_usageStatsService.getContentUsageInfo(requestingUser,
				contentType, contentIds);

		return idToUsageInfo.entrySet()
				.stream()
				.collect(Collectors.toMap(Map.Entry::getKey, x -> new ContentUsageInfoViewModel(x.getValue())));
	}

	public Map<Integer, ViewUsageInfoViewModel> getViewsUsageViewModels(final IAuthenticatedUser requestingUser,
																		final Collection<IView> views)
	{
		return buildViewModelFromContentUsage(requestingUser,
				ContentType.VIEW,
				views.stream()
						.map(v -> new GenericContentUsage<>(v.getId(),
								v.getContentUsageInfo(),
								v)),
				(v, u) -> new ViewUsageInfoViewModel(u, v.getFavoritesTotal()));
	}

	public Map<Integer, WorkbookUsageInfoViewModel> getWorkbooksUsageViewModels(final IAuthenticatedUser requestingUser,
																				final List<IWorkbook> workbooks)
	{
		return buildViewModelFromContentUsage(requestingUser,
				ContentType.WORKBOOK,
				workbooks.stream()
						.map(wb -> new GenericContentUsage<>(wb.getId(),
								wb.getContentUsageInfo(),
								wb)),
				(wb, u) -> new WorkbookUsageInfoViewModel(u, wb.getFavoritesTotal(), wb.getSubscriptionsTotal()));
	}

	public Map<Integer, MetricUsageInfoViewModel> getMetricsUsageViewModels(final IAuthenticatedUser requestingUser,
																			final List<IMetric> metrics)
	{
		return buildViewModelFromContentUsage(requestingUser,
				ContentType.METRIC,
				metrics.stream()
					.map(m -> new GenericContentUsage<>(m.getId(),
							m.getContentUsageInfo(),
							m)),
				(m, u) -> new MetricUsageInfoViewModel(u, m.getFavoritesTotal()));
	}

	public Map<Integer, DatasourceUsageInfoViewModel> getDatasourceUsageViewModels(
			final IAuthenticatedUser requestingUser,
			final List<IUnifiedDataConnection> dataconnections)
	{
		// Data connections are keyed by their datasource id rather than their own id, and that id
		// is what is sent to the usage service.
		return buildViewModelFromContentUsage(requestingUser,
				ContentType.DATASOURCE,
				dataconnections.stream()
						.map(d -> new GenericContentUsage<>(d.getDatasourceId(),
								d.getContentUsageInfo(),
								d)),
				(d, u) -> new DatasourceUsageInfoViewModel(u, d.getFavoritesTotal()));
	}

	/**
	 * This class is basically just a container that allows us to pass around the different objects needed to
	 * add a UsageInfo to the ViewModels that are produed.
	 * @param <T>
	 */
	private static class GenericContentUsage<T>
	{
		int m_id;
		/**
		 * This is read only when CMPUsageRefactor is off; otherwise usage comes from the batched
		 * service call.
		 */
		ContentUsageInfo m_usageInfo;
		T m_content;

		GenericContentUsage(final int id, final ContentUsageInfo usageInfo, final T original)
		{
			m_id = id;
			m_usageInfo = usageInfo;
			m_content = original;
		}

		int getId()
		{
			return m_id;
		}

		ContentUsageInfo getUsageInfo()
		{
			return m_usageInfo;
		}

		T getContent()
		{
			return m_content;
		}
	}

	/**
	 * This is a generic helper function for build up either the usageStatsViewModel or Legacy usageStats (whose
	 * UsageInfo is now derived by the individiual content types.)
	 *
	 * It uses the CMPUsageRefactor flag to work out what the old way and the new way and handles each appropriately.
	 *
	 * It relies on the stream of GenericContentUsage (<E>) and the viewModelFactory to do teh work.
	 *
	 * @param requestingUser the user requesting usage
	 * @param contentType the contentType for this request
	 * @param usageIdStream the GenericContentUsage objections stream
	 * @param viewModelFactory the viewModelFactory - a lambda 2 inputs (content object, usageinfo) and producing the ViewModel
	 * @param <T> the view model type.
	 * @return A map of Content Id to ViewModel
	 */
	private <T, E> Map<Integer, T> buildViewModelFromContentUsage(final IAuthenticatedUser requestingUser,
																  final ContentType contentType,
																  final Stream<GenericContentUsage<E>> usageIdStream,
																  final BiFunction<E, ContentUsageInfo, T>
														  viewModelFactory)
	{
		// This is a HashMap, so the result keeps no input order, and a repeated id keeps the last
		// view model put.
		Map<Integer, T> usageMap = new HashMap<>();
		// The flag is checked for the requesting user's site, so different sites can take
		// different paths.
		if (m_featureActivationService.isFeatureActive("CMPUsageRefactor", requestingUser.getSiteId()))
		{
			List<Integer> contentIds = new ArrayList<>();
			List<GenericContentUsage<E>> genericContentUsages = new ArrayList<>();
			// A stream can be consumed only once, so the ids and wrappers are collected first. The
			// ids feed a single batched service call, and the wrappers are walked after it.
			usageIdStream.forEach(idAndUsage -> {
				contentIds.add(idAndUsage.getId());
				genericContentUsages.add(idAndUsage);
			});

			Map<Integer, ContentUsageInfo> contentUsage = m_usageStatsService.getContentUsageInfo(requestingUser, contentType, contentIds);
			for (GenericContentUsage<E> genericContentUsage : genericContentUsages)
			{
				// If the service returns no entry for an id, get yields null and the factory is
				// handed null usage info.
				usageMap.put(genericContentUsage.getId(), viewModelFactory.apply(genericContentUsage.getContent(), contentUsage.get(
						genericContentUsage.getId())));
			}
		}
		else
		{
			// With the flag off there is no service call, and each object's own usage info is
			// used.
			usageIdStream.forEach(x -> usageMap.put(x.getId(), viewModelFactory.apply(x.getContent(), x.getUsageInfo())));
		}
		return usageMap;
	}
}
