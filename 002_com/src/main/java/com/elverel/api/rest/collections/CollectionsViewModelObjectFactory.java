package com.elverel.api.rest.collections;

import com.elverel.api.rest.impl.RestApiUserAdapter;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.CollectionType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.user.IUser;

/**
 * Objects factory for producing view-model objects
 * for the Collections API.
 */
public final class CollectionsViewModelObjectFactory
{
    /**
     * One shared factory serves every call.
     */
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    /**
     * Static helpers only; never instantiated.
     */
    private CollectionsViewModelObjectFactory()
    {
        // nothing to do here
    }

    /**
     * Creates the default collection model instance w.r.t. Collections API specification
     *
     * @param restApiVersion RestApi Version
     * @param collection Collection instance
     * @param owner owner of the collection; when null no owner is set
     * @param fieldsList fields to populate; default fields are used when null or without collection fields
     *
     * @return populated collectionModel instance
     */
    public static CollectionType createCollectionType(
            final RestApiVersion restApiVersion,
            final ICollection collection,
            final IUser owner,
            final RestApiFieldsList fieldsList)
    {
        // When fieldsList is null or selects no Collection fields, the version's default
        // Collection fields replace it entirely. Any User fields it held are then dropped for the
        // owner as well.
        final RestApiFieldsList actualFieldsList = (fieldsList == null || !fieldsList.containsResource(RestApiResourceType.Collection)) ?
                new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(restApiVersion, RestApiResourceType.Collection)) :
                fieldsList;

        final CollectionType collectionModel = OBJECT_FACTORY.createCollectionType();
        PropertiesMapper.populatePublicObjectFromDomainObject(collectionModel,
                RestApiCollectionAdapter.adaptCollection(collection),
                actualFieldsList,
                RestApiResourceType.Collection);
        if (owner != null)
        {
            final UserType userModel = OBJECT_FACTORY.createUserType();
            // The owner is filtered by the same list, but under the User resource type. So the
            // User fields the caller chose apply here.
            PropertiesMapper.populatePublicObjectFromDomainObject(userModel, RestApiUserAdapter.adaptUser(restApiVersion, owner), actualFieldsList, RestApiResourceType.User);
            collectionModel.setOwner(userModel);
        }
        return collectionModel;
    }

}
