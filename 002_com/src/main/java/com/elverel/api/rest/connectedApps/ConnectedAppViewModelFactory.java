/*
 * Builds the response view models for connected applications from domain objects. Single-app and
 * list responses both pass each app through getConnectedApplicationType, which copies the app's
 * fields, formats its creation time as text and adds one secret entry per secret carrying only the
 * id and creation time. createSecretResponse builds a lone secret entry that also carries the
 * secret value. Every view-model instance comes from the one shared ObjectFactory.
 */
package com.elverel.api.rest.connectedApps;

import com.elverel.api.rest.viewmodels.ConnectedApplicationListType;
import com.elverel.api.rest.viewmodels.ConnectedApplicationSecretType;
import com.elverel.api.rest.viewmodels.ConnectedApplicationType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.connectedapps.IConnectedApp;
import com.elverel.domain.user.connectedapps.IConnectedAppSecret;

import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ConnectedAppViewModelFactory
{
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ConnectedAppViewModelFactory.class);

    private ConnectedAppViewModelFactory()
    {
    }

    /**
     * Wraps one converted app in a new TsResponse under its connectedApplication element.
     */
    public static TsResponse createConnectedAppResponse(final IConnectedApp connectedApp)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        final ConnectedApplicationType viewModel = getConnectedApplicationType(connectedApp);
        responseViewModel.setConnectedApplication(viewModel);
        return responseViewModel;
    }

    /**
     * The output keeps the input list's order, an empty list yields an empty connectedApplications
     * element, and a null list throws NullPointerException at the loop.
     */
    public static TsResponse createConnectedAppsResponse(final List<IConnectedApp> connectedAppList)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        final ConnectedApplicationListType viewModelList = OBJECT_FACTORY.createConnectedApplicationListType();

        for (IConnectedApp iConnectedApp: connectedAppList)
        {
            final ConnectedApplicationType viewModel = getConnectedApplicationType(iConnectedApp);
            viewModelList.getConnectedApplication().add(viewModel);
        }

        responseViewModel.setConnectedApplications(viewModelList);
        return responseViewModel;
    }

    private static ConnectedApplicationType getConnectedApplicationType(IConnectedApp iConnectedApp)
    {
        final ConnectedApplicationType viewModel = OBJECT_FACTORY.createConnectedApplicationType();
        viewModel.setClientId(iConnectedApp.getClientId());
        viewModel.setName(iConnectedApp.getName());
        viewModel.setProjectId(iConnectedApp.getProjectId());
        viewModel.setEnabled(iConnectedApp.getEnabled());
        // A new SimpleDateFormat is built on each call, and the date is formatted in the JVM's
        // default time zone; the X pattern prints the offset, e.g. "Z" for UTC or "-08" for a
        // whole-hour offset.
        viewModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(iConnectedApp.getCreatedAt()));
        viewModel.setUnrestrictedEmbedding(iConnectedApp.getUnrestrictedEmbedding());
        viewModel.setDomainSafelist(iConnectedApp.getDomainSafelist());

        if (!iConnectedApp.getSecrets().isEmpty())
        {
            for (IConnectedAppSecret iConnectedAppSecret: iConnectedApp.getSecrets())
            {
                // Secrets listed under an app get only id and creation time, so their values never
                // appear in app responses.
                ConnectedApplicationSecretType secretViewModel = OBJECT_FACTORY.createConnectedApplicationSecretType();
                secretViewModel.setId(iConnectedAppSecret.getId());
                secretViewModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(iConnectedAppSecret.getCreatedAt()));
                viewModel.getSecret().add(secretViewModel);
            }
        }

        return viewModel;
    }

    /**
     * Used for single-secret responses; this is the only path in this factory that copies the
     * secret's value into the view model.
     */
    public static TsResponse createSecretResponse(final IConnectedAppSecret secret)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        final ConnectedApplicationSecretType viewModel = OBJECT_FACTORY.createConnectedApplicationSecretType();
        viewModel.setValue(secret.getValue());
        viewModel.setId(secret.getId());
        // Uses the same timestamp pattern as the app and listed secrets, so all dates in these
        // responses share one format.
        viewModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(secret.getCreatedAt()));
        responseViewModel.setConnectedApplicationSecret(viewModel);
        return responseViewModel;
    }
}
