/*
 * Serves predictive-model endpoints to the web client. Each endpoint is gated by the
 * PredictiveModelContentManagementEnabled feature flag and instrumented under its own metric name.
 * The read endpoints return view models built by private helpers: the list holds entries for ids
 * "1" and "2", the details echo the requested id into every string field, and the actions map sets
 * five keys to true. The helpers share no state, so each call builds new objects stamped with the
 * current time.
 */
package com.elverel.api.webclient.impl.predictivemodels;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.predictiveModels.PredictiveModelDetailsViewModel;
import com.elverel.api.webclient.viewmodels.predictiveModels.PredictiveModelListViewModel;
import com.elverel.api.webclient.viewmodels.predictiveModels.PredictiveModelViewModel;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "predictiveModels")
@WebClientApiMethodCollection
public class WebClientPredictiveModelAppService {
    @RemotedMethod(featureFlag = "PredictiveModelContentManagementEnabled")
    @Instrumented("api.webClient.getPredictiveModels")
    public PredictiveModelListViewModel getPredictiveModels(IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {

        // The result is the same two-entry list whatever paging, filter or order is sent; all
        // three payload parameters are optional, so any of them may arrive absent.
        return getMockPredictiveModelList();
    }

    @RemotedMethod(featureFlag = "PredictiveModelContentManagementEnabled")
    @Instrumented("api.webClient.getPredictiveModelActions")
    public Map<String, Boolean> getPredictiveModelActions(IAuthenticatedUser user, @PayloadParameter("id") String id) {

        // A new map is built on every call, and its contents do not vary with the requested id.
        return getMockActionMap();
    }

    @RemotedMethod(featureFlag = "PredictiveModelContentManagementEnabled")
    @Instrumented("api.webClient.getPredictiveModel")
    public PredictiveModelDetailsViewModel getPredictiveModel(IAuthenticatedUser user,
            @PayloadParameter("id") String id) {

        // The id goes straight to the helper, so an id of "7" yields id "test-id-7", name
        // "test-name-7", owner id "test-ownerId-7" and so on.
        return getMockPredictiveModelDetails(id);
    }

    @RemotedMethod(featureFlag = "PredictiveModelContentManagementEnabled")
    @Instrumented("api.webClient.deletePredictiveModels")
    public void deletePredictiveModels(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {

        return;
    }

    @RemotedMethod(featureFlag = "PredictiveModelContentManagementEnabled")
    @Instrumented("api.webClient.setPredictiveModelName")
    public void setPredictiveModelName(IAuthenticatedUser user, @PayloadParameter("id") String id,
                                    @PayloadParameter("name") String newName) {
        return;
    }

    @Autowired
    public WebClientPredictiveModelAppService() {}

    /**
     * Each string field is a fixed prefix followed by customId; a null customId is formatted as
     * the text "null", giving "test-id-null".
     */
    private PredictiveModelDetailsViewModel getMockPredictiveModelDetails(String customId) {
        String mockId = String.format("test-id-%s", customId);
        String mockLuid = String.format("test-luid-%s", customId);
        String mockName = String.format("test-name-%s", customId);
        String mockDescription = String.format("test-description-%s", customId);
        String mockOwnerId = String.format("test-ownerId-%s", customId);
        String mockProjectId = String.format("test-projectId-%s", customId);

        // One Date is formatted for both fields so the updated and created timestamps are
        // identical; two separate new Date() calls could fall on different instants.
        Date currentTime = new Date();
        String mockUpdatedAt = TimeFormats.ISO8601.formatDate(currentTime);
        String mockCreatedAt = TimeFormats.ISO8601.formatDate(currentTime);

        // Arguments must follow the constructor's order: updated time, created time, name,
        // description, id, luid, owner id, project id.
        return new PredictiveModelDetailsViewModel(mockUpdatedAt, mockCreatedAt, mockName, mockDescription,
                mockId, mockLuid, mockOwnerId, mockProjectId
        );
    }

    /**
     * Because this is a HashMap, the order of the five keys when iterated or serialized is not
     * guaranteed.
     */
    private Map<String, Boolean> getMockActionMap() {
        Map<String, Boolean> actions = new HashMap<>();
        actions.put("del", true);
        actions.put("setProject", true);
        actions.put("setName", true);
        actions.put("setOwner", true);
        actions.put("setPermissions", true);
        return actions;
    }

    /**
     * Builds the same fields from customId as the details helper above, but returns the list-entry
     * view model type.
     */
    private PredictiveModelViewModel getMockPredictiveModel(String customId) {
        String mockId = String.format("test-id-%s", customId);
        String mockLuid = String.format("test-luid-%s", customId);
        String mockName = String.format("test-name-%s", customId);
        String mockDescription = String.format("test-description-%s", customId);
        String mockOwnerId = String.format("test-ownerId-%s", customId);
        String mockProjectId = String.format("test-projectId-%s", customId);

        Date currentTime = new Date();
        String mockUpdatedAt = TimeFormats.ISO8601.formatDate(currentTime);
        String mockCreatedAt = TimeFormats.ISO8601.formatDate(currentTime);

        return new PredictiveModelViewModel(mockUpdatedAt, mockCreatedAt, mockName, mockDescription,
                mockId, mockLuid, mockOwnerId, mockProjectId
        );

    }

    /**
     * Builds two models, two users and two project names as the parts of one list result.
     */
    private PredictiveModelListViewModel getMockPredictiveModelList() {
        List<PredictiveModelViewModel> models = new ArrayList<>();

        models.add(getMockPredictiveModel("1"));
        models.add(getMockPredictiveModel("2"));

        List<UserViewModel> properties = new ArrayList<>();
        properties.add(new UserViewModel("user-1"));
        properties.add(new UserViewModel("user-2"));

        List<String> projects = new ArrayList<>();
        projects.add("project1");
        projects.add("project2");

        // The count argument comes from models.size(), so it stays in step with the entries added
        // above, here 2; the boolean argument is passed as false.
        return new PredictiveModelListViewModel(models.size(), false, models, properties, projects);
    }

}
