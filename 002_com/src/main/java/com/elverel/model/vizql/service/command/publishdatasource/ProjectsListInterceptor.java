/*
 * Supplies a publish command with the projects the current user can choose as a destination.
 * preProcess reads an optional parent-project filter, a name sort direction and a row range from
 * the command's doc params. It passes them to the injected project service, turns the returned
 * page into a JSON array with the static mapper, and stores that string in the command params. The
 * mapper gets its custom project serializer in the static block before any call can use it.
 * postProcess and postFinally leave the command unchanged.
 */
package com.elverel.model.vizql.service.command.publishdatasource;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IDestinationProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProjectsListInterceptor implements ICommandInterceptor {

    /**
     * Shared by every instance and call. Jackson mappers can be used from many threads once their
     * configuration is finished, and the static block below finishes it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Assigned in the static block instead of inline, so it is set in the same initializer that
     * configures the mapper.
     */
    private static final Logger LOGGER;

    static {
        // Required to serialize against the IDestinationProject
        SimpleModule module = new SimpleModule("ProjectSerializer", new Version(1, 0, 0, null, null, null));
        // Projects inside the serialized list are written by ProjectSerializer instead of being
        // introspected as beans, so the JSON holds only the fields that serializer writes.
        module.addSerializer(IDestinationProject.class, new ProjectSerializer());
        OBJECT_MAPPER.registerModule(module);
        LOGGER =  LoggerFactory.getLogger(ProjectsListInterceptor.class);
    }

    /**
     * Filled in by Spring field injection. preProcess depends on it being set before the first
     * command arrives.
     */
    @Autowired
    IProjectService m_projectService;

    /**
     * The filter, sort and paging inputs are built before the try, so a failure while reading
     * those params bypasses the error log below.
     */
    @Override
    public CommandParams preProcess(CommandParams p) {

        IAuthenticatedUser user = getAuthenticatedUser();
        // Maps numeric param ids to the names used in this session's param map. It gives the key
        // under which the JSON is stored.
        ParamName.ParamNameMap docParams = ParamName.getDocParams(p.getVizqlSession().getNativeSession());

        FilterParams filterParams = getFilterParams(p);
        List<SortOrderClause> sortOrderClauses = getSortOrderClause(p);

        PagingParams pagingParams = getPagingParams(p);

        try {
            // Paging comes from getPagingParams, so itemsInPage holds at most the requested slice,
            // while totalCount is tested separately below.
            PageOfItems<IDestinationProject> projects = m_projectService.getDestinationProjects(user,
                    ContentType.PROJECT, null, filterParams, sortOrderClauses, pagingParams);

            // Only need to do this if there are projects work with
            if(projects.totalCount > 0) {
                InterceptorHelperUtil.getDocParam(p, 7453);

                // Set the data parameter after serializing to JSON
                String projectsJson=listToJson(projects.itemsInPage);
                // The JSON replaces any earlier value under that name. When totalCount is 0,
                // nothing is written and the param keeps whatever value it had.
                p.params.put(docParams.get(7453),projectsJson);
            }
        }
        catch(Exception ex) {
            // Only a fixed message is logged. The same exception is then rethrown, so the caller
            // still sees the original failure and its stack.
            LOGGER.error("Couldn't get the projects list");
            throw ex;
        }

        return p;
    }

    /**
     * Nothing to adjust after the command runs, so the worker's result is returned as is.
     */
    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r) {
        return r;
    }

    @Override
    public void postFinally(CommandParams p) {

    }

    /**
     * Writes one flat JSON object per project with a fixed field set: ids, name, permission flags,
     * child count, status, default flag, description and owner.
     */
    private static class ProjectSerializer extends StdSerializer<IDestinationProject> {

        /**
         * No-argument form used by the static block. It passes a null handled type to the
         * one-argument constructor.
         */
        public ProjectSerializer(){
            this(null);
        }

        public ProjectSerializer(Class<IDestinationProject> t){
            super(t);
        }

        @Override
        public void serialize(
                IDestinationProject project, JsonGenerator jsonGenerator, SerializerProvider serializer) throws IOException {

            jsonGenerator.writeStartObject();
            jsonGenerator.writeNumberField("id",project.getId());
            // parentProjectId is boxed and may be null. The null branch writes an explicit JSON
            // null, so the key is always present for readers.
            if(project.getParentProjectId()==null)
                jsonGenerator.writeNullField("parentProjectId");
            else
                jsonGenerator.writeNumberField("parentProjectId",project.getParentProjectId());
            jsonGenerator.writeStringField("name",project.getName());
            jsonGenerator.writeBooleanField("controlledPermissionsEnabled", project.getControlledPermissionsEnabled());
            jsonGenerator.writeBooleanField("nestedProjectsPermissionsIncluded", project.getNestedProjectsPermissionsIncluded());
            jsonGenerator.writeBooleanField("topLevelProject", project.getTopLevelProject());
            jsonGenerator.writeNumberField("childProjectCount",project.getChildProjectCount());

            // Status is sent upper-cased whatever its toString form; for example "Active" becomes
            // "ACTIVE".
            String status  = project.getStatus().toString().toUpperCase();
            jsonGenerator.writeStringField("status",status);

            jsonGenerator.writeBooleanField("isDefaultProject", project.getIsDefaultProject());

            jsonGenerator.writeStringField("description",project.getDescription());

            jsonGenerator.writeNumberField("ownerId",project.getOwnerId());

            // End of top level field
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Produces a JSON array text, for example "[{...},{...}]" for two projects. If serialization
     * fails, the error is logged and the empty string is returned instead.
     */
    public String listToJson(List<IDestinationProject> projects){

        String result="";
        try {
            // Serializer
            result = OBJECT_MAPPER.writeValueAsString(projects);

        } catch (IOException e) {
            LOGGER.error("Failed to serialized project nodes");
        }
        return result;
    }


    private IAuthenticatedUser getAuthenticatedUser() {
        return State.getAuthUser();
    }

    /**
     * Returns at most one clause. A parent id of 0, which is also the default when the param is
     * absent, means no filter. For example, 42 becomes parentProjectId EQUALS "42".
     */
    private FilterParams getFilterParams(CommandParams p) {
        FilterParams filterParams = new FilterParams(new ArrayList<>());

        Integer parentProjectId = InterceptorHelperUtil.getOptionalIntegerDocParam(p, 3057, 0);
        if (parentProjectId != 0) {
            filterParams.clauses.add(new FilterClause("parentProjectId", FilterClause.Operator.EQUALS, Integer.toString(parentProjectId)));
        }

        return filterParams;

    }

    /**
     * Sorting is always by name only, ascending unless the optional param is false. Arrays.asList
     * gives a fixed-size list.
     */
    private List<SortOrderClause> getSortOrderClause(CommandParams p) {

        boolean ascendingOrder = InterceptorHelperUtil.getOptionalBooleanDocParam(p, 1060, true);
        return Arrays.asList(new SortOrderClause[]{
           new SortOrderClause("name", ascendingOrder)
        });

    }

    /**
     * When the params are absent the range defaults to 0 and 1000.
     */
    private PagingParams getPagingParams(CommandParams p) {
        Integer startRow = InterceptorHelperUtil.getOptionalIntegerDocParam(p, 3058, 0);
        Integer endRow = InterceptorHelperUtil.getOptionalIntegerDocParam(p, 3059, 1000);

        return new PagingParams (startRow, endRow);
    }
}
