package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.AlertListViewModel;
import com.elverel.domain.alerts.AlertData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Classifies and converts <code>AlertData</code> into <code>AlertListViewModel</code>
 */
@Component
class AlertToViewModelAdapter {
    /**
     * Spring fills this with every IAlertViewModelAdapter bean. The list order decides which
     * adapter claims an alert and the order in which results reach the builder.
     */
    private final List<IAlertViewModelAdapter> m_adapters;

    @Autowired
    AlertToViewModelAdapter(List<IAlertViewModelAdapter> adapters) {
        m_adapters = adapters;
    }

    /**
     * Classifies the alerts in <code>alertData</code> and delegates creation of the
     * <code>AlertListViewModel</code> objects to the correct <code>IAlertViewModelAdapter</code>.
     * @param alertData Alerts
     * @return An <code>AlertListViewModelBuilder</code> holding the combined results.
     */
    AlertListViewModelBuilder adapt(AlertData alertData) {
        // Split the alerts into buckets, depending on the adapter they eventually belong to.
        Map<IAlertViewModelAdapter, List<AlertData.Alert>> sortedAlerts = new HashMap<>(m_adapters.size());
        // Every adapter gets a bucket, even an empty one, so the lookups below never return null.
        for (IAlertViewModelAdapter adapter : m_adapters) {
            sortedAlerts.put(adapter, new ArrayList<>());
        }

        // Classify the alerts and place them in their respective bucket.
        for (AlertData.Alert alert : alertData.alerts) {
            // First match wins. An alert goes to one adapter only, and an alert that no adapter
            // accepts is dropped.
            for (IAlertViewModelAdapter adapter : m_adapters) {
                if (adapter.shouldAdapt(alert)) {
                    sortedAlerts.get(adapter).add(alert);
                    break;
                }
            }
        }

        // For each bucket in the hashmap, ask the corresponding adapter to convert the alerts.
        AlertListViewModelBuilder builder = new AlertListViewModelBuilder();
        // Walks the list rather than the map, so output order follows adapter order. Each adapter
        // is called even when its bucket is empty.
        for (IAlertViewModelAdapter adapter : m_adapters) {
            addToBuilder(builder, adapter.adapt(sortedAlerts.get(adapter)));
        }
        return builder;
    }

    /**
     * Adds an <code>AlertListViewModel</code> to an <code>AlertListViewModelBuilder</code>
     * @param builder The builder object to add the data to
     * @param addition The <code>AlertListViewModel</code> object containing the data
     */
    private void addToBuilder(AlertListViewModelBuilder builder, AlertListViewModel addition) {
        builder.addCount(addition.totalCount)
            .addAlerts(addition.alerts)
            .addDatasources(addition.datasources)
            .addWorkbooks(addition.workbooks)
            .addFlowOutputSteps(addition.flowOutputSteps)
            .addFlowOutputStepRuns(addition.flowOutputStepRuns)
            .addFlowRuns(addition.flowRuns)
            .addFlows(addition.flows)
            .addTasks(addition.tasks);
    }
}
