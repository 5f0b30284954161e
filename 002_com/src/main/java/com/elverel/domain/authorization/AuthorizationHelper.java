/*
 * Translates between the authorization layer's type vocabularies: its own AuthorizableType, the
 * content-level AuthorizableType, permission template types, container types, content types,
 * search index types and capability enums. Each translator is a stateless switch or table lookup,
 * and most unsupported inputs are metered through Instrumentation under a dotted
 * "service.authorization" name before an exception is thrown. Several methods chain: the
 * IAuthorizable helpers first convert the content-level type with getDomainAuthZType and then
 * classify the result, so a type missing from that first switch fails before the later one is
 * reached. The only shared state is an immutable container-to-template table built once at class
 * load.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-instantiated-style utility holder: every member is static, and callers in the same package
 * use the package-private conversions while the public ones serve other packages.
 */
public class AuthorizationHelper {

    /**
     * Used only by getSearchIndexEntityType, the one conversion that degrades to an empty result
     * instead of throwing.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationHelper.class);

    // Template types that can be applied within each kind of container
    private static final Multimap<ContainerType, IPermissionTemplate.TemplateType> CONTAINER_TO_TEMPLATE_TYPES_MAP;
    static {
        // HashMultimap keeps one copy of each key/value pair and does not preserve insertion
        // order, so the puts below define membership only; Project receives ten template types,
        // PersonalSpace eight (no FlowDraft, no Database), and Database just Table. Collection and
        // Table get no entries at all.
        Multimap<ContainerType, IPermissionTemplate.TemplateType> multiMap = HashMultimap.create();
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.DataRole);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Lens);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Datasource);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Flow);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.FlowDraft);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Metric);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Workbook);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.PConn);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.Database);
        multiMap.put(ContainerType.Project, IPermissionTemplate.TemplateType.PredictiveModel);
        multiMap.put(ContainerType.Database, IPermissionTemplate.TemplateType.Table);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.DataRole);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.Lens);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.Datasource);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.Flow);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.Metric);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.Workbook);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.PConn);
        multiMap.put(ContainerType.PersonalSpace, IPermissionTemplate.TemplateType.PredictiveModel);

        // Freezing the table into an ImmutableMultimap lets it be read from any thread without
        // locking and prevents callers from mutating the collections that
        // templateTypesFromContainer hands out.
        CONTAINER_TO_TEMPLATE_TYPES_MAP = ImmutableMultimap.copyOf(multiMap);
    }

    /**
     * Returns the live view from the immutable table rather than a copy; its iteration order is
     * whatever the hash-based builder produced, so callers should not rely on it matching the put
     * order above.
     */
    static Collection<IPermissionTemplate.TemplateType> templateTypesFromContainer(final ContainerType containerType) {
        final Collection<IPermissionTemplate.TemplateType> types = CONTAINER_TO_TEMPLATE_TYPES_MAP.get(containerType);
        // An absent key yields an empty collection rather than null, which is why emptiness is the
        // test for an unsupported container; for example ContainerType.Collection has no entries
        // and lands here.
        if (types.isEmpty()) {
            // The meter name for that case would be
            // "service.authorization.templateTypesFromContainer.unexpectedContainerType.Collection",
            // so each unexpected value is counted under its own key.
            Instrumentation.meter(String.join(".", "service.authorization", "templateTypesFromContainer",
                    "unexpectedContainerType", containerType.toString()));
            throw new IllegalArgumentException("Not implemented for ContainerType " + containerType.toString());
        }
        return types;
    }
    /**
     * Inverse direction of authorizableTypeToTemplateType for every template type; PConn maps to
     * VIRTUALCONNECTION, so a VIRTUALCONNECTIONTABLE that was turned into PConn comes back as
     * VIRTUALCONNECTION, not as a table.
     */
    static AuthorizableType templateTypeToAuthorizableType(IPermissionTemplate.TemplateType templateType) {
        final AuthorizableType contentType;
        // A null templateType makes the enum switch throw NullPointerException before any case or
        // the metering default runs.
        switch (templateType) {
            case Workbook: contentType = AuthorizableType.WORKBOOK; break;
            case Datasource: contentType = AuthorizableType.DATASOURCE; break;
            case Flow: contentType = AuthorizableType.FLOW; break;
            case FlowDraft: contentType = AuthorizableType.FLOW_DRAFT; break;
            case Metric: contentType = AuthorizableType.METRIC; break;
            case DataRole: contentType = AuthorizableType.DATAROLE; break;
            case Lens: contentType = AuthorizableType.LENS; break;
            case Database: contentType = AuthorizableType.DATABASE; break;
            case Table: contentType = AuthorizableType.TABLE; break;
            case PConn: contentType = AuthorizableType.VIRTUALCONNECTION; break;
            case PredictiveModel: contentType = AuthorizableType.PREDICTIVEMODEL; break;
            // Reached only by a TemplateType constant not listed above; adding a template type to
            // the enum without a case here turns it into a metered IllegalArgumentException at
            // runtime.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "templateTypeToAuthorizableType",
                        "unexpectedTemplateType", templateType.toString()));
                throw new IllegalArgumentException("Not implemented for TemplateType " + templateType.toString());
        }
        return contentType;
    }

    /**
     * Folds child types onto their parent's template: VIEW shares the Workbook template and
     * VIRTUALCONNECTIONTABLE shares PConn, so permissions on a view or a connection table are
     * governed by the template of the item that holds it.
     */
    static IPermissionTemplate.TemplateType authorizableTypeToTemplateType(AuthorizableType type) {
        final IPermissionTemplate.TemplateType templateType;
        switch (type) {
            case VIEW:
            case WORKBOOK: templateType = IPermissionTemplate.TemplateType.Workbook; break;
            case DATASOURCE: templateType = IPermissionTemplate.TemplateType.Datasource; break;
            case FLOW: templateType = IPermissionTemplate.TemplateType.Flow; break;
            case FLOW_DRAFT: templateType = IPermissionTemplate.TemplateType.FlowDraft; break;
            case METRIC: templateType = IPermissionTemplate.TemplateType.Metric; break;
            case DATAROLE: templateType = IPermissionTemplate.TemplateType.DataRole; break;
            case LENS: templateType = IPermissionTemplate.TemplateType.Lens; break;
            case DATABASE: templateType = IPermissionTemplate.TemplateType.Database; break;
            case TABLE: templateType = IPermissionTemplate.TemplateType.Table; break;
            // This fall-through is the one difference from templateTypeFromAuthorizableType below,
            // which has no VIRTUALCONNECTIONTABLE case and throws for it.
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE: templateType = IPermissionTemplate.TemplateType.PConn; break;
            case PREDICTIVEMODEL: templateType = IPermissionTemplate.TemplateType.PredictiveModel; break;
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "authorizableTypeToTemplateType",
                        "unexpectedAuthorizableType", type.toString()));
                throw new IllegalArgumentException("Not implemented for Type " + type.toString());
        }
        return templateType;
    }

    /**
     * Same mapping as authorizableTypeToTemplateType except that VIRTUALCONNECTIONTABLE falls to
     * the default and throws; callers that may pass a connection table need the other method.
     */
    static IPermissionTemplate.TemplateType templateTypeFromAuthorizableType(AuthorizableType authorizableType) {
        final IPermissionTemplate.TemplateType templateType;
        switch (authorizableType) {
            case VIEW:
            case WORKBOOK: templateType = IPermissionTemplate.TemplateType.Workbook; break;
            case DATASOURCE: templateType = IPermissionTemplate.TemplateType.Datasource; break;
            case FLOW: templateType = IPermissionTemplate.TemplateType.Flow; break;
            case FLOW_DRAFT: templateType = IPermissionTemplate.TemplateType.FlowDraft; break;
            case METRIC: templateType = IPermissionTemplate.TemplateType.Metric; break;
            case DATAROLE: templateType = IPermissionTemplate.TemplateType.DataRole; break;
            case LENS: templateType = IPermissionTemplate.TemplateType.Lens; break;
            case DATABASE: templateType = IPermissionTemplate.TemplateType.Database; break;
            case TABLE: templateType = IPermissionTemplate.TemplateType.Table; break;
            case VIRTUALCONNECTION: templateType = IPermissionTemplate.TemplateType.PConn; break;
            case PREDICTIVEMODEL: templateType = IPermissionTemplate.TemplateType.PredictiveModel; break;
            // Container types such as PROJECT, COLLECTION and PERSONALSPACE, as well as COLUMN,
            // also end up here because none of them has a template type.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "templateTypeFromAuthorizableType",
                        "unexpectedAuthorizableType", authorizableType.toString()));
                throw new IllegalArgumentException("Not implemented for authorizableType " + authorizableType.toString());
        }
        return templateType;
    }

    /**
     * Package-private overload keyed by template type; the public overload below takes this
     * package's AuthorizableType, and Java chooses between them by the argument's static type.
     */
    static com.elverel.domain.content.AuthorizableType getEntityAuthZType(IPermissionTemplate.TemplateType templateType) {
        switch (templateType) {
            case Workbook: return com.elverel.domain.content.AuthorizableType.Workbook;
            case Datasource: return com.elverel.domain.content.AuthorizableType.Datasource;
            case Flow: return com.elverel.domain.content.AuthorizableType.Flow;
            case FlowDraft: return com.elverel.domain.content.AuthorizableType.FlowDraft;
            case Metric: return com.elverel.domain.content.AuthorizableType.Metric;
            case DataRole: return com.elverel.domain.content.AuthorizableType.DataRole;
            case Lens: return com.elverel.domain.content.AuthorizableType.Lens;
            case Database: return com.elverel.domain.content.AuthorizableType.Database;
            case Table: return com.elverel.domain.content.AuthorizableType.Table;
            // PConn converts to PublishedConnection in the content-level enum, unlike
            // templateTypeToAuthorizableType, which converts it to VIRTUALCONNECTION in this
            // package's enum.
            case PConn: return com.elverel.domain.content.AuthorizableType.PublishedConnection;
            case PredictiveModel: return com.elverel.domain.content.AuthorizableType.PredictiveModel;
            // Unlike the IllegalArgumentException paths above, failures in this and the other
            // content-level conversions raise TableauRuntimeException carrying a ServerStatusInfo,
            // each with its own error code and an UNKNOWN status.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "getEntityAuthZType",
                        "unexpectedTemplateType", templateType.toString()));
                throw new TableauRuntimeException("Not supported templateType " + templateType,
                                                  new ServerStatusInfo(new TableauErrorCode(-1939572535),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Guards operations that apply container-level permissions onto a single item: PROJECT,
     * COLLECTION and PERSONALSPACE are rejected with an InvalidParameterException, while every
     * other value, DATABASE included, returns without effect.
     */
    static void verifyAuthorizableCanApplyContainerPermissions(final AuthorizableType authorizableType) {
        // Reference comparison with == is exact for enum constants, and placing the constant first
        // means a null argument simply fails all three tests and passes.
        if (AuthorizableType.PROJECT == authorizableType ||
            AuthorizableType.COLLECTION == authorizableType ||
            AuthorizableType.PERSONALSPACE == authorizableType) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "Expected a non-container authorizable - received " + authorizableType.toString() + " instead");
        }
    }

    /**
     * Covers every constant of this package's AuthorizableType that the file names anywhere,
     * including COLUMN and both connection spellings, so it is the broadest of the conversions
     * here.
     */
    public static com.elverel.domain.content.AuthorizableType getEntityAuthZType(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case VIEW: return com.elverel.domain.content.AuthorizableType.View;
            case WORKBOOK: return com.elverel.domain.content.AuthorizableType.Workbook;
            case DATASOURCE: return com.elverel.domain.content.AuthorizableType.Datasource;
            case FLOW: return com.elverel.domain.content.AuthorizableType.Flow;
            case FLOW_DRAFT: return com.elverel.domain.content.AuthorizableType.FlowDraft;
            case METRIC: return com.elverel.domain.content.AuthorizableType.Metric;
            case DATAROLE: return com.elverel.domain.content.AuthorizableType.DataRole;
            case LENS: return com.elverel.domain.content.AuthorizableType.Lens;
            case DATABASE: return com.elverel.domain.content.AuthorizableType.Database;
            case TABLE: return com.elverel.domain.content.AuthorizableType.Table;
            // Two source constants collapse onto one target here, so the mapping is not
            // reversible: getDomainAuthZType(PublishedConnection) returns VIRTUALCONNECTION, and a
            // PUBLISHEDCONNECTION round trip comes back as VIRTUALCONNECTION.
            case VIRTUALCONNECTION:
            case PUBLISHEDCONNECTION: return com.elverel.domain.content.AuthorizableType.PublishedConnection;
            // Likewise PUBLISHEDCONNECTIONTABLE and VIRTUALCONNECTIONTABLE both become PConnTable,
            // which getDomainAuthZType turns back into VIRTUALCONNECTIONTABLE.
            case VIRTUALCONNECTIONTABLE:
            case PUBLISHEDCONNECTIONTABLE: return com.elverel.domain.content.AuthorizableType.PConnTable;
            case PREDICTIVEMODEL: return com.elverel.domain.content.AuthorizableType.PredictiveModel;
            case PROJECT: return com.elverel.domain.content.AuthorizableType.Project;
            case COLUMN: return com.elverel.domain.content.AuthorizableType.Column;
            case COLLECTION: return com.elverel.domain.content.AuthorizableType.Collection;
            case PERSONALSPACE: return com.elverel.domain.content.AuthorizableType.PersonalSpace;
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "getEntityAuthZType",
                        "unexpectedAuthorizableType", authorizableType.toString()));
                throw new TableauRuntimeException("Unknown authorizableType " + authorizableType,
                                                  new ServerStatusInfo(new TableauErrorCode(-631823007),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Converts a content-level type back into this package's enum; it has no Column case, so
     * getDomainAuthZType(Column) falls to the default and throws even though the forward
     * conversion accepts COLUMN.
     */
    public static AuthorizableType getDomainAuthZType(com.elverel.domain.content.AuthorizableType authorizableType) {
        switch (authorizableType) {
            case Datasource: return AuthorizableType.DATASOURCE;
            case Project: return AuthorizableType.PROJECT;
            case View: return AuthorizableType.VIEW;
            case Workbook: return AuthorizableType.WORKBOOK;
            case Metric: return AuthorizableType.METRIC;
            case Flow: return AuthorizableType.FLOW;
            case FlowDraft: return AuthorizableType.FLOW_DRAFT;
            case DataRole: return AuthorizableType.DATAROLE;
            case Lens: return AuthorizableType.LENS;
            case Database: return AuthorizableType.DATABASE;
            case Table: return AuthorizableType.TABLE;
            // The content-level PublishedConnection is always reported as a virtual connection on
            // this side, matching the single PUBLISHEDCONNECTION/VIRTUALCONNECTION target in the
            // forward conversion.
            case PublishedConnection: return AuthorizableType.VIRTUALCONNECTION;
            case PConnTable: return AuthorizableType.VIRTUALCONNECTIONTABLE;
            case Collection: return AuthorizableType.COLLECTION;
            case PersonalSpace: return AuthorizableType.PERSONALSPACE;
            case PredictiveModel: return AuthorizableType.PREDICTIVEMODEL;
            // Because getContainerTypeOfAuthorizable, isControllerSelf and
            // isContainer(IAuthorizable) all start with this method, a Column authorizable makes
            // each of them throw this TableauRuntimeException rather than reach their own
            // switches.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "getDomainAuthZType",
                        "unexpectedAuthorizableType", authorizableType.toString()));
                throw new TableauRuntimeException("Unknown authorizableType " + authorizableType,
                                                  new ServerStatusInfo(new TableauErrorCode(-450730147),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Two-step conversion: IAuthorizationService.getAuthorizableTypeFromContentType produces this
     * package's AuthorizableType, and the public getEntityAuthZType overload then maps it to the
     * content-level enum.
     */
    public static com.elverel.domain.content.AuthorizableType getEntityAuthTypeFromContentType(ContentType type) {

        // Whatever the first step returns must be a value the switch in getEntityAuthZType
        // accepts, otherwise the metered TableauRuntimeException from that method propagates to
        // the caller.
        return getEntityAuthZType(IAuthorizationService.getAuthorizableTypeFromContentType(type));
    }

    /**
     * Produces the content-model ContentType; COLUMN, PERSONALSPACE and both PUBLISHEDCONNECTION
     * spellings have no case and are rejected, while VIRTUALCONNECTION and VIRTUALCONNECTIONTABLE
     * keep their own distinct content types.
     */
    public static ContentType getContentType(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case VIEW: return ContentType.VIEW;
            case WORKBOOK: return ContentType.WORKBOOK;
            case DATASOURCE: return ContentType.DATASOURCE;
            case FLOW: return ContentType.FLOW;
            case FLOW_DRAFT: return ContentType.FLOW_DRAFT;
            case METRIC: return ContentType.METRIC;
            case DATAROLE: return ContentType.DATAROLE;
            case LENS: return ContentType.LENS;
            case DATABASE: return ContentType.DATABASE;
            case TABLE: return ContentType.TABLE;
            case VIRTUALCONNECTION: return ContentType.VIRTUALCONNECTION;
            case VIRTUALCONNECTIONTABLE: return ContentType.VIRTUALCONNECTIONTABLE;
            case PREDICTIVEMODEL: return ContentType.PREDICTIVEMODEL;
            case PROJECT: return ContentType.PROJECT;
            case COLLECTION: return ContentType.COLLECTION;
            // For example getContentType(PERSONALSPACE) meters
            // "service.authorization.getContentType.unexpectedAuthorizableType.PERSONALSPACE" and
            // then throws.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "getContentType",
                        "unexpectedAuthorizableType", authorizableType.toString()));
                throw new TableauRuntimeException("Unknown authorizableType " + authorizableType,
                                                  new ServerStatusInfo(new TableauErrorCode(2090417278),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Targets the separate containerservice ContentType enum, which accepts a narrower set than
     * getContentType: LENS, PREDICTIVEMODEL, COLLECTION, PERSONALSPACE and VIRTUALCONNECTIONTABLE
     * all fail, while COLUMN is accepted here.
     */
    public static com.elverel.domain.containerservice.ContentType getContainerServiceContentType(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case VIEW: return com.elverel.domain.containerservice.ContentType.VIEW;
            case WORKBOOK: return com.elverel.domain.containerservice.ContentType.WORKBOOK;
            case DATASOURCE: return com.elverel.domain.containerservice.ContentType.DATASOURCE;
            case FLOW: return com.elverel.domain.containerservice.ContentType.FLOW;
            case FLOW_DRAFT: return com.elverel.domain.containerservice.ContentType.FLOW_DRAFT;
            case METRIC: return com.elverel.domain.containerservice.ContentType.METRIC;
            case DATAROLE: return com.elverel.domain.containerservice.ContentType.DATAROLE;
            case DATABASE: return com.elverel.domain.containerservice.ContentType.DATABASE;
            case TABLE: return com.elverel.domain.containerservice.ContentType.TABLE;
            // The virtual connection is spelled PUBLISHEDCONNECTION in the container service enum,
            // so this is a rename rather than a one-to-one name match.
            case VIRTUALCONNECTION: return com.elverel.domain.containerservice.ContentType.PUBLISHEDCONNECTION;
            case PROJECT: return com.elverel.domain.containerservice.ContentType.PROJECT;
            case COLUMN: return com.elverel.domain.containerservice.ContentType.COLUMN;
            // This failure path throws a plain RuntimeException with no ServerStatusInfo, so
            // callers that branch on TableauRuntimeException will not see it as one.
            default:
                Instrumentation.meter(String.join(".", "service.authorization", "getContainerServiceContentType",
                        "unexpectedAuthorizableType", authorizableType.toString()));
                throw new RuntimeException("Unknown authorizableType " + authorizableType);
        }
    }

    /**
     * Returns Optional.empty() instead of throwing, letting search callers skip types the index
     * does not know; a null argument is not covered and fails with NullPointerException on name().
     */
    public static Optional<SearchIndexEntityType> getSearchIndexEntityType(AuthorizableType
            authorizableType) {
        // The search enum spells this constant DATA_ROLE, so the name-based lookup below would not
        // find DATAROLE; this special case must stay ahead of it.
        if(authorizableType == AuthorizableType.DATAROLE) {
            return Optional.of(SearchIndexEntityType.DATA_ROLE);
        }
        try {
            // Relies on the constant names matching exactly: WORKBOOK resolves through
            // SearchIndexEntityType.valueOf("WORKBOOK"), and any name the search enum lacks makes
            // valueOf throw IllegalArgumentException, caught below.
            return Optional.of(SearchIndexEntityType.valueOf(authorizableType.name()));
        } catch(IllegalArgumentException e) {
            Instrumentation.meter(String.join(".", "service.authorization", "getSearchIndexEntityType",
                    "unexpectedAuthorizableType", authorizableType.toString()));
            // The guard avoids building the concatenated message when debug logging is off, since
            // the miss is already counted by the meter above.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getSearchIndexEntityType called with unknown type [" + authorizableType + "].");
            }
            // An empty result here means "not indexed", so adding a constant to either enum
            // changes which types search sees without any code change in this method.
            return Optional.empty();
        }
    }

    /**
     * Accepts only the four authorizable types that are themselves containers; Table exists as a
     * ContainerType but has no authorizable source here, so this never returns
     * ContainerType.Table.
     */
    static ContainerType containerTypeFromAuthorizableType(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case DATABASE: return ContainerType.Database;
            case PROJECT: return ContainerType.Project;
            case COLLECTION: return ContainerType.Collection;
            case PERSONALSPACE: return ContainerType.PersonalSpace;
            default:
                throw new IllegalArgumentException("Unsupported authorizable type to convert as container: " + authorizableType);
        }
    }

    /**
     * Exact inverse of containerTypeFromAuthorizableType for its four values; ContainerType.Table,
     * or any other container type, falls to the default.
     */
    static AuthorizableType authorizableTypeFromContainerType(ContainerType containerType) {
        switch(containerType) {
            case Project: return AuthorizableType.PROJECT;
            case Database: return AuthorizableType.DATABASE;
            case Collection: return AuthorizableType.COLLECTION;
            case PersonalSpace:
                return AuthorizableType.PERSONALSPACE;
            default:
                // The message is built from getValue() of the container type rather than its
                // toString(), unlike the other error messages in this class.
                throw new IllegalArgumentException(String.format(
                        "Unsupported container type as authorizable type: %s", containerType.getValue()));
        }
    }

    /**
     * Answers which kind of container holds an item of the given type, not what the type itself
     * is: DATABASE and PROJECT both live in a Project, TABLE lives in a Database and COLUMN in a
     * Table.
     */
    public static ContainerType getContainerTypeOfAuthorizableType(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case WORKBOOK:
            case VIEW:
            case DATASOURCE:
            case FLOW:
            case FLOW_DRAFT:
            case METRIC:
            case DATAROLE:
            case LENS:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
            case DATABASE:
            // PROJECT maps to Project because a project's own parent is also a project;
            // isControllerSelf depends on this to recognise a project as its own controller.
            case PROJECT:
            case PREDICTIVEMODEL:
                return ContainerType.Project;
            case TABLE:
                return ContainerType.Database;
            // COLUMN is the only input yielding ContainerType.Table, a container type that
            // templateTypesFromContainer and authorizableTypeFromContainerType both reject.
            case COLUMN:
                return ContainerType.Table;
            case COLLECTION:
                return ContainerType.Collection;
            case PERSONALSPACE:
                return ContainerType.PersonalSpace;
            default:
                throw new IllegalArgumentException("Unknown authorizableType " + authorizableType);
        }
    }

    /**
     * Converts the authorizable's content-level type with getDomainAuthZType first, so a Column
     * authorizable fails there even though the next step has a COLUMN case.
     */
    public static ContainerType getContainerTypeOfAuthorizable(IAuthorizable auth) {
        return getContainerTypeOfAuthorizableType(getDomainAuthZType(auth.getAuthorizableType()));
    }

    /**
     * True only when the authorizable is a container whose parent container type equals its own
     * container type and whose id equals controllerId; a null controllerId reaches equals and
     * throws NullPointerException once both tests before it pass.
     */
    public static boolean isControllerSelf(IAuthorizable auth, Integer controllerId) {
        if (AuthorizationHelper.isContainer(auth)) {
            ContainerType containerType = AuthorizationHelper.getContainerTypeOfAuthorizable(auth);
            // Worked cases: a project gives Project and Project, so the id decides; a collection
            // gives Collection twice and a personal space PersonalSpace twice; a database gives
            // Project as parent but Database as itself, so it is never its own controller.
            ContainerType authAsContainerType =
                AuthorizationHelper.containerTypeFromAuthorizableType(AuthorizationHelper.getDomainAuthZType(auth.getAuthorizableType()));
            // controllerId.equals(auth.getId()) compares by value, so an Integer controller id and
            // the authorizable's id match whenever they hold the same number, regardless of boxing
            // identity.
            return containerType == authAsContainerType && controllerId.equals(auth.getId());
        }
        return false;
    }

    /**
     * Partitions the known types into leaf content and containers; COLUMN and both
     * PUBLISHEDCONNECTION spellings have no case and throw IllegalArgumentException rather than
     * returning false.
     */
    public static boolean isContainer(AuthorizableType authorizableType) {
        switch (authorizableType) {
            case WORKBOOK:
            case VIEW:
            case DATASOURCE:
            case FLOW:
            case FLOW_DRAFT:
            case METRIC:
            case DATAROLE:
            case LENS:
            case TABLE:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
            case PREDICTIVEMODEL:
                return false;
            // DATABASE counts as a container because it holds tables, agreeing with the
            // Database-to-Table entry in the template table, yet
            // verifyAuthorizableCanApplyContainerPermissions does not reject it.
            case DATABASE:
            case PROJECT:
            case COLLECTION:
            case PERSONALSPACE:
                return true;
            // An unlisted constant is a hard failure with no metering, unlike most other
            // conversions in this class.
            default:
                throw new IllegalArgumentException("Unknown authorizableType " + authorizableType);
        }
    }

    /**
     * Same two-step chain as getContainerTypeOfAuthorizable: content-level type to this package's
     * type, then classification.
     */
    public static boolean isContainer(IAuthorizable authorizable) {
        return isContainer(getDomainAuthZType(authorizable.getAuthorizableType()));
    }

    /**
     * Maps each Cap constant to the v2 Capability constant of the same name in upper case, for
     * example keep_only to KEEP_ONLY; a new Cap constant needs a case here and in the reverse
     * overload below, or it throws.
     */
    public static com.vallalor.authorization.v2.Capability getCapabilityFromCap(Cap cap) {
        switch (cap) {
            case read : return com.vallalor.authorization.v2.Capability.READ;
            case write : return com.vallalor.authorization.v2.Capability.WRITE;
            case filter : return com.vallalor.authorization.v2.Capability.FILTER;
            case exclude : return com.vallalor.authorization.v2.Capability.EXCLUDE;
            case keep_only : return com.vallalor.authorization.v2.Capability.KEEP_ONLY;
            case add_comment : return com.vallalor.authorization.v2.Capability.ADD_COMMENT;
            case view_comments : return com.vallalor.authorization.v2.Capability.VIEW_COMMENTS;
            case administrator : return com.vallalor.authorization.v2.Capability.ADMINISTRATOR;
            case create_groups : return com.vallalor.authorization.v2.Capability.CREATE_GROUPS;
            case create_refresh_metrics: return com.vallalor.authorization.v2.Capability.CREATE_REFRESH_METRICS;
            case delete : return com.vallalor.authorization.v2.Capability.DELETE;
            case change_permissions : return com.vallalor.authorization.v2.Capability.CHANGE_PERMISSIONS;
            case rename : return com.vallalor.authorization.v2.Capability.RENAME;
            case transfer_ownership : return com.vallalor.authorization.v2.Capability.TRANSFER_OWNERSHIP;
            case change_hierarchy : return com.vallalor.authorization.v2.Capability.CHANGE_HIERARCHY;
            case project_leader : return com.vallalor.authorization.v2.Capability.PROJECT_LEADER;
            case publish : return com.vallalor.authorization.v2.Capability.PUBLISH;
            case share_view : return com.vallalor.authorization.v2.Capability.SHARE_VIEW;
            case draw : return com.vallalor.authorization.v2.Capability.DRAW;
            case add_tag : return com.vallalor.authorization.v2.Capability.ADD_TAG;
            case add_favorite : return com.vallalor.authorization.v2.Capability.ADD_FAVORITE;
            case select : return com.vallalor.authorization.v2.Capability.SELECT;
            case tooltip : return com.vallalor.authorization.v2.Capability.TOOLTIP;
            case highlight : return com.vallalor.authorization.v2.Capability.HIGHLIGHT;
            case url_link : return com.vallalor.authorization.v2.Capability.URL_LINK;
            case content_admin : return com.vallalor.authorization.v2.Capability.CONTENT_ADMIN;
            case stateful_url : return com.vallalor.authorization.v2.Capability.STATEFUL_URL;
            case connect : return com.vallalor.authorization.v2.Capability.CONNECT;
            case export_data : return com.vallalor.authorization.v2.Capability.EXPORT_DATA;
            case export_image : return com.vallalor.authorization.v2.Capability.EXPORT_IMAGE;
            case export_xml : return com.vallalor.authorization.v2.Capability.EXPORT_XML;
            case xml_save_as : return com.vallalor.authorization.v2.Capability.XML_SAVE_AS;
            case vud : return com.vallalor.authorization.v2.Capability.VUD;
            case web_authoring : return com.vallalor.authorization.v2.Capability.WEB_AUTHORING;
            case inherited_project_leader : return com.vallalor.authorization.v2.Capability.INHERITED_PROJECT_LEADER;
            case add_new_datasource : return com.vallalor.authorization.v2.Capability.ADD_NEW_DATASOURCE;
            case create_data_alert : return com.vallalor.authorization.v2.Capability.CREATE_DATA_ALERT;
            case ask_data : return com.vallalor.authorization.v2.Capability.ASK_DATA;
            case execute : return com.vallalor.authorization.v2.Capability.EXECUTE;
            case web_authoring_for_flows: return com.vallalor.authorization.v2.Capability.WEB_AUTHORING_FOR_FLOWS;
            case explain_data: return com.vallalor.authorization.v2.Capability.EXPLAIN_DATA;
            // Reached only by a Cap constant with no case above, since every listed constant
            // returns directly.
            default:
                throw new IllegalArgumentException("Unknown Cap " + cap);
        }
    }

    /**
     * Reverse overload sharing the name getCapabilityFromCap; Java picks it when the argument is a
     * v2 Capability, and it covers the same constants as the forward overload so each capability
     * round-trips to itself.
     */
    public static Cap getCapabilityFromCap(com.vallalor.authorization.v2.Capability capability) {
        switch (capability) {
            case READ : return Cap.read;
            case WRITE : return Cap.write;
            case FILTER : return Cap.filter;
            case EXCLUDE : return Cap.exclude;
            case KEEP_ONLY : return Cap.keep_only;
            case ADD_COMMENT : return Cap.add_comment;
            case VIEW_COMMENTS : return Cap.view_comments;
            case ADMINISTRATOR : return Cap.administrator;
            case CREATE_GROUPS : return Cap.create_groups;
            case DELETE : return Cap.delete;
            case CHANGE_PERMISSIONS : return Cap.change_permissions;
            case RENAME : return Cap.rename;
            case TRANSFER_OWNERSHIP : return Cap.transfer_ownership;
            case CHANGE_HIERARCHY : return Cap.change_hierarchy;
            case PROJECT_LEADER : return Cap.project_leader;
            case PUBLISH : return Cap.publish;
            case SHARE_VIEW : return Cap.share_view;
            case DRAW : return Cap.draw;
            case ADD_TAG : return Cap.add_tag;
            case ADD_FAVORITE : return Cap.add_favorite;
            case SELECT : return Cap.select;
            case TOOLTIP : return Cap.tooltip;
            case HIGHLIGHT : return Cap.highlight;
            case URL_LINK : return Cap.url_link;
            case CONTENT_ADMIN : return Cap.content_admin;
            case STATEFUL_URL : return Cap.stateful_url;
            case CONNECT : return Cap.connect;
            case EXPORT_DATA : return Cap.export_data;
            case EXPORT_IMAGE : return Cap.export_image;
            case EXPORT_XML : return Cap.export_xml;
            case XML_SAVE_AS : return Cap.xml_save_as;
            case VUD : return Cap.vud;
            case WEB_AUTHORING : return Cap.web_authoring;
            case INHERITED_PROJECT_LEADER : return Cap.inherited_project_leader;
            case ADD_NEW_DATASOURCE : return Cap.add_new_datasource;
            case CREATE_DATA_ALERT : return Cap.create_data_alert;
            case ASK_DATA : return Cap.ask_data;
            case EXECUTE : return Cap.execute;
            case WEB_AUTHORING_FOR_FLOWS: return Cap.web_authoring_for_flows;
            case CREATE_REFRESH_METRICS: return Cap.create_refresh_metrics;
            case EXPLAIN_DATA: return Cap.explain_data;
            // Any v2 Capability constant without a matching Cap case, including ones added to that
            // enum later, ends here as an IllegalArgumentException with no metering.
            default:
                throw new IllegalArgumentException("Unknown Capability " + capability);
        }
    }
}
