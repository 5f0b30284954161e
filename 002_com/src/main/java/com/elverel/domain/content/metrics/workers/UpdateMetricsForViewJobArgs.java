/*
 * Carries the arguments for a background job that updates the metrics of one view or customized
 * view on a site. A parent passed to the constructor is reduced to a site id plus one nullable id
 * of the matching kind. The fields are serialized in a fixed order by marshallArguments and read
 * back in that order by unmarshallArguments. The parseArgs methods check the shape and types of
 * raw argument lists before handing them to the inherited fromArguments. getMetricParent rebuilds
 * a parent from whichever id is set.
 */
package com.elverel.domain.content.metrics.workers;

import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsBaseClass;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsMarshaller;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsUnmarshaller;
import com.elverel.domain.content.metrics.MetricParent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UpdateMetricsForViewJobArgs extends WorkerJobArgumentsBaseClass {
    private int m_siteId;
    /**
     * Nullable; when both this and the customized view id are set, getMetricParent prefers this
     * one.
     */
    private Integer m_viewId;
    private Integer m_customizedViewId;

    private UpdateMetricsForViewJobArgs() {
    }

    /**
     * Builds the job args from the site and the parent whose metrics are to be updated.
     *
     * @param siteId -- Site Id of the data
     * @param parent -- the parent being evaluated
     */
    public UpdateMetricsForViewJobArgs(int siteId, MetricParent parent) {
        m_siteId = siteId;
        // Only VIEW and CUSTOMIZED_VIEW parents store an id; any other type leaves both ids null,
        // so getMetricParent later reports the parent as missing.
        if (parent.getType() == MetricParent.Type.VIEW) {
            m_viewId = parent.getId();
        } else if (parent.getType() == MetricParent.Type.CUSTOMIZED_VIEW) {
            m_customizedViewId = parent.getId();
        }
    }

    @NotNull
    public static UpdateMetricsForViewJobArgs parseArgs(@NotNull Object[] args) {
        ObjectPreconditions.requireNotNull(args, "args array");
        // Expects the arguments wrapped as one List element, for example [[7, 12, null]]; any
        // other array shape fails here before the list is checked.
        ObjectPreconditions.requireTrue(args.length == 1, "args array", "must have only one element");
        ObjectPreconditions.requireTrue(args[0] instanceof List, "args[0]", "must be of type: List<Object>");
        return parseArgs((List) args[0]);
    }
    /**
     * This method only verifies that the values are all present and valid types. It makes no attempt
     * to verify the site id or view ids are actually valid.
     *
     * @param args - the arguments for the job args class to initialize
     * @return - the UpdateMetricsForViewJobArgs instance.
     */
    public static UpdateMetricsForViewJobArgs parseArgs(List<Object> args) {
        ObjectPreconditions.requireNotNull(args, "args list");
        // A two-element list without the customized view slot also passes; only presence and types
        // are checked here, not whether the ids exist.
        ObjectPreconditions.requireTrue(args.size() == 2 || args.size() == 3, "args list", "must have two or 3 elements");
        ObjectPreconditions.requireTrue(args.get(0) instanceof Integer, "args[0] must be an Integer");
        ObjectPreconditions.requireTrue((args.get(1) == null) || (args.get(1) instanceof Integer), "args[1] must be an Integer or null");
        if (args.size() == 3) {
            ObjectPreconditions.requireTrue((args.get(2) == null) || (args.get(2) instanceof Integer), "args[2] must be an Integer or null");
        }
        UpdateMetricsForViewJobArgs parsedArguments = new UpdateMetricsForViewJobArgs();

        parsedArguments.fromArguments(args);
        return parsedArguments;
    }

    @Override
    protected void marshallArguments(WorkerJobArgumentsMarshaller marshaller) {
        // The write order siteId, viewId, customizedViewId must match the read order in
        // unmarshallArguments, and add is called for null ids too; for example view 12 on site 5
        // is written as 5, 12, null.
        marshaller.add(m_siteId);
        marshaller.add(m_viewId);
        marshaller.add(m_customizedViewId);
    }

    @Override
    protected void unmarshallArguments(WorkerJobArgumentsUnmarshaller unmarshaller) {
        // The site id is mandatory and read first; both ids are read as optional and may come back
        // null.
        m_siteId = unmarshaller.nextMandatoryArgument(Integer.class);
        m_viewId = unmarshaller.nextOptionalArgument(Integer.class);
        m_customizedViewId = unmarshaller.nextOptionalArgument(Integer.class);
    }

    public int getSiteId() {
        return m_siteId;
    }

    @NotNull
    public UpdateMetricsForViewJobArgs setSiteId(int siteId) {
        m_siteId = siteId;
        return this;
    }

    public Integer getViewId() {
        return m_viewId;
    }

    @NotNull
    public UpdateMetricsForViewJobArgs setViewId(Integer viewId) {
        m_viewId = viewId;
        return this;
    }

    public Integer getCustomizedViewId() {
        return m_customizedViewId;
    }

    public void setCustomizedViewId(Integer customizedViewId) {
        m_customizedViewId = customizedViewId;
    }

    public MetricParent getMetricParent() {
        // The view id is checked first, so it wins if both ids are set; with neither set the
        // result is a missing parent.
        if (m_viewId != null) {
            return MetricParent.view(m_viewId);
        } else if (m_customizedViewId != null) {
            return MetricParent.customizedView(m_customizedViewId);
        } else {
            return MetricParent.missing();
        }
    }
}
