package com.elverel.domain.content.dataconnections;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean under the explicit name "VizPortalDataConnectionService". Lookups or
 * qualifiers by name must use this string, not the default derived from the class name.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider 
{

	/**
	 * Each ajc$tjp_N is assigned exactly once, in ajc$preClinit, and stays null until that method
	 * runs. The suffix only links a field to its assignment. Assignments below appear in string
	 * order (0, 1, 10, 11, …, 19, 2, 20, …), so the sequence there carries no meaning.
	 */
	private static JoinPoint$StaticPart ajc$tjp_0;

	private static JoinPoint$StaticPart ajc$tjp_1;

	private static JoinPoint$StaticPart ajc$tjp_2;

	private static JoinPoint$StaticPart ajc$tjp_3;

	private static JoinPoint$StaticPart ajc$tjp_4;

	private static JoinPoint$StaticPart ajc$tjp_5;

	private static JoinPoint$StaticPart ajc$tjp_6;

	private static JoinPoint$StaticPart ajc$tjp_7;

	private static JoinPoint$StaticPart ajc$tjp_8;

	private static JoinPoint$StaticPart ajc$tjp_9;

	private static JoinPoint$StaticPart ajc$tjp_10;

	private static JoinPoint$StaticPart ajc$tjp_11;

	private static JoinPoint$StaticPart ajc$tjp_12;

	private static JoinPoint$StaticPart ajc$tjp_13;

	private static JoinPoint$StaticPart ajc$tjp_14;

	private static JoinPoint$StaticPart ajc$tjp_15;

	private static JoinPoint$StaticPart ajc$tjp_16;

	private static JoinPoint$StaticPart ajc$tjp_17;

	private static JoinPoint$StaticPart ajc$tjp_18;

	private static JoinPoint$StaticPart ajc$tjp_19;

	private static JoinPoint$StaticPart ajc$tjp_20;

	private static JoinPoint$StaticPart ajc$tjp_21;

	private static JoinPoint$StaticPart ajc$tjp_22;

	private static JoinPoint$StaticPart ajc$tjp_23;

	private static JoinPoint$StaticPart ajc$tjp_24;

	private static JoinPoint$StaticPart ajc$tjp_25;

	private static JoinPoint$StaticPart ajc$tjp_26;

	private static JoinPoint$StaticPart ajc$tjp_27;

	private static JoinPoint$StaticPart ajc$tjp_28;

	private static JoinPoint$StaticPart ajc$tjp_29;

	private static JoinPoint$StaticPart ajc$tjp_30;

	private static JoinPoint$StaticPart ajc$tjp_31;

	private static JoinPoint$StaticPart ajc$tjp_32;

	private static JoinPoint$StaticPart ajc$tjp_33;

	private static JoinPoint$StaticPart ajc$tjp_34;

	private static JoinPoint$StaticPart ajc$tjp_35;

	private static JoinPoint$StaticPart ajc$tjp_36;

	private static JoinPoint$StaticPart ajc$tjp_37;

	private static JoinPoint$StaticPart ajc$tjp_38;

	private static JoinPoint$StaticPart ajc$tjp_39;

	private static JoinPoint$StaticPart ajc$tjp_40;

	private static JoinPoint$StaticPart ajc$tjp_41;

	private static JoinPoint$StaticPart ajc$tjp_42;

	private static JoinPoint$StaticPart ajc$tjp_43;

	private static JoinPoint$StaticPart ajc$tjp_44;

	private static JoinPoint$StaticPart ajc$tjp_45;

	private static JoinPoint$StaticPart ajc$tjp_46;

	private static JoinPoint$StaticPart ajc$tjp_47;

	private static JoinPoint$StaticPart ajc$tjp_48;

	private static JoinPoint$StaticPart ajc$tjp_49;

	private static JoinPoint$StaticPart ajc$tjp_50;

	private static JoinPoint$StaticPart ajc$tjp_51;

	private static JoinPoint$StaticPart ajc$tjp_52;

	private static JoinPoint$StaticPart ajc$tjp_53;

	private static JoinPoint$StaticPart ajc$tjp_54;

	private static JoinPoint$StaticPart ajc$tjp_55;

	private static JoinPoint$StaticPart ajc$tjp_56;

	private static JoinPoint$StaticPart ajc$tjp_57;

	private static JoinPoint$StaticPart ajc$tjp_58;

	private static JoinPoint$StaticPart ajc$tjp_59;

	private static JoinPoint$StaticPart ajc$tjp_60;

	private static JoinPoint$StaticPart ajc$tjp_61;

	// Builds the static join point descriptors for the woven method executions and call sites.
	private static void ajc$preClinit() {
		// The file name and class passed here go into every static part built from this factory.
		// The class becomes the declaring type reported for each join point, so it must be this
		// class.
		final Factory factory = new Factory("DataConnectionService.java", DataConnectionService.class);
		// makeSJP takes the join point kind, a method signature and a source line. In
		// makeMethodSig the modifier string follows java.lang.reflect.Modifier, so "1" is public
		// and "2" is private. Parameter types and parameter names are colon-separated lists that
		// must pair up by position, so "IAuthenticatedUser:int" goes with "user:workbookId". An
		// empty exception string means no declared exceptions.
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByWorkbookId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 584);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByDatasourceId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 600);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 724);
		// This getDatasourceIdToDataConnectionIdMap takes a user and a Collection. ajc$tjp_49
		// covers the overload that takes only the user. Each overload needs its own descriptor.
		ajc$tjp_11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authenticatedServiceProcessUser:publishedDatasourceIds", "", "java.util.Map"), 754);
		// The exception list names PermissionDeniedException because getAllDataConnectionsCount
		// declares it. It is the only signature in this set with a non-empty exception list.
		ajc$tjp_12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getAllDataConnectionsCount", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser", "user", "com.elverel.domain.exceptions.PermissionDeniedException", "int"), 774);
		// This deleteByOwner takes (IAuthenticatedUser, OwnerType, int). The descriptor at
		// ajc$tjp_53 is for (OwnerType, Integer). The two overloads are told apart only by their
		// parameter type lists, so the types here must match the method exactly.
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteByOwner", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:int", "serviceProcessUser:ownerType:ownerId", "", "void"), 816);
		// Call sites of verifyCanManageDataConnections appear at ajc$tjp_14 and ajc$tjp_17. Its
		// execution is ajc$tjp_21. Calls and executions are separate kinds and never share a
		// descriptor.
		ajc$tjp_14 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 852);
		// This descriptor shares source line 852 with ajc$tjp_14. The line number is only reported
		// in the source location, so two descriptors may carry the same value.
		ajc$tjp_15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "checkConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.String:java.lang.String:java.lang.Boolean:java.lang.String:java.util.List", "user:dataConnectionId:server:port:username:embedPassword:password:errors", "", "boolean"), 852);
		ajc$tjp_16 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 912);
		ajc$tjp_17 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 1173);
		// A private method can have several "method-call" descriptors, one per call site, plus one
		// "method-execution" descriptor. getDataConnectionsByIds appears in ajc$tjp_18, 19, 20, 34
		// and 38. Adding or removing a call site means adding or removing one of these fields.
		ajc$tjp_18 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1196);
		ajc$tjp_19 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1276);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByFlowId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:flowId", "", "java.util.List"), 613);
		ajc$tjp_20 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1285);
		ajc$tjp_21 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "verifyCanManageDataConnections", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "void"), 1344);
		ajc$tjp_22 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1408);
		// The parameter names are authUser, contentType, dataConnectionLuid and optionalParams.
		// They must stay in the same order as the four types before them.
		ajc$tjp_23 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPermissionDataByLuid", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.UUID:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:dataConnectionLuid:optionalParams", "", "com.elverel.domain.authorization.PermissionData"), 1404);
		ajc$tjp_24 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1444);
		// getPermissionDataByLuids returns a Map, while the single-luid variant above returns
		// PermissionData. The return type string must match each method separately.
		ajc$tjp_25 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPermissionDataByLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.List:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:contentLuids:optionalParams", "", "java.util.Map"), 1438);
		ajc$tjp_26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "findBySiteIdAndLuids", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:dataConnectionLuids", "", "java.util.List"), 1561);
		// All call descriptors for getDataConnectionsByOwnerAndClass (ajc$tjp_27, 28, 30, 40, 51)
		// repeat the same signature. The parameter name list (datasourceId:dbClass:datasource)
		// must follow any rename in every one of them.
		ajc$tjp_27 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1817);
		ajc$tjp_28 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1861);
		ajc$tjp_29 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1869);
		ajc$tjp_3 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByWorkbookId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 627);
		ajc$tjp_30 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 1875);
		// Nested types in these signature strings use the binary form with '$'
		// (DataConnectionService$IUpdateConnections, IDataConnection$OwnerType), which is the form
		// Class.forName accepts. A dotted form would not resolve to the nested class.
		ajc$tjp_31 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 1901);
		ajc$tjp_32 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 1924);
		ajc$tjp_33 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removePasswordForDataConnectionsOwnedByUser", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "void"), 1933);
		ajc$tjp_34 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 1963);
		ajc$tjp_35 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "removeDCPasswordsForNonManagedOAuth", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:ids", "", "void"), 1953);
		// updateDataConnectionsAfterExtractRemoval takes a single boxed Integer, so the parameter
		// list holds one entry and no user.
		ajc$tjp_36 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateDataConnectionsAfterExtractRemoval", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.lang.Integer", "targetDsId", "", "void"), 1989);
		// updateConnectionsImpl is public ("1") and has two call descriptors, ajc$tjp_31 and
		// ajc$tjp_32. All three must carry the same four-part parameter list.
		ajc$tjp_37 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateConnectionsImpl", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.asyncjobs.IJobProgressHandler:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.DataConnectionService$IUpdateConnections:java.util.List", "jobProgress:user:updater:dataConnectionIds", "", "java.util.Map"), 2021);
		ajc$tjp_38 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "java.util.List", "dataConnectionIds", "", "java.util.List"), 2358);
		ajc$tjp_39 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 2375);
		ajc$tjp_4 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByFlowId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:flowId", "", "java.util.List"), 629);
		ajc$tjp_40 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 2396);
		ajc$tjp_41 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getResourceForDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.entity.DataConnection", "dc", "", "com.elverel.domain.publishing.IPublishedResource"), 2415);
		// findIdsByDatasourceIds returns a Collection. findIdsByFlowIds below returns a List. Each
		// return type string must match its own method.
		ajc$tjp_42 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findIdsByDatasourceIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 2476);
		// findIdsByFlowIds takes four parameters, so both lists have four entries: two ints after
		// the Collection, named startId and maxItems.
		ajc$tjp_43 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findIdsByFlowIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:flowIds:startId:maxItems", "", "java.util.List"), 2490);
		ajc$tjp_44 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findConnectionFlagsForWorkbookIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "processUser:workbookIds", "", "java.util.Map"), 2502);
		ajc$tjp_45 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 2572);
		ajc$tjp_46 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getExistingDataConnectionIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:ids", "", "java.util.List"), 2615);
		ajc$tjp_47 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionsCount", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:siteId", "", "int"), 2626);
		ajc$tjp_48 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionCountMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:datasourceIds", "", "java.util.Map"), 2637);
		// This overload takes only the user, so both the type and name lists have one element.
		ajc$tjp_49 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "java.util.Map"), 2845);
		ajc$tjp_5 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findByDatasourceId", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 631);
		ajc$tjp_50 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPublishedIdsByProject", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:projectId", "", "java.util.Set"), 2855);
		ajc$tjp_51 = factory.makeSJP("method-call",
				factory.makeMethodSig("2", "getDataConnectionsByOwnerAndClass", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "datasourceId:dbClass:datasource", "", "java.util.List"), 2880);
		// designateCustomOauth takes no authenticated user. Its first parameter is a primitive int
		// resourceId, followed by OwnerType and two Strings.
		ajc$tjp_52 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "designateCustomOauth", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.String:java.lang.String", "resourceId:ownerType:dbClass:embeddedUsername", "", "void"), 2868);
		// This deleteByOwner overload has no user parameter and takes a boxed Integer owner id.
		// Keep "java.lang.Integer" distinct from "int" so it does not collide with the descriptor
		// at ajc$tjp_13.
		ajc$tjp_53 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "deleteByOwner", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.Integer", "ownerType:ownerId", "", "void"), 2945);
		ajc$tjp_54 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 2995);
		ajc$tjp_55 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 3022);
		ajc$tjp_56 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3043);
		ajc$tjp_57 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "findIdsByDatasourceIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 3089);
		ajc$tjp_58 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDatasourceIdToDataConnectionIdMap", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authenticatedServiceProcessUser:publishedDatasourceIds", "", "java.util.Map"), 3095);
		ajc$tjp_59 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3123);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "findByOwnerAndName", "com.elverel.domain.content.dataconnections.DataConnectionService", "int:java.lang.String:com.elverel.domain.content.dataconnections.IDataConnection$OwnerType", "ownerId:name:ownerType", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 640);
		ajc$tjp_60 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnectionsForIds", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:dataConnectionIds", "", "java.util.Collection"), 3154);
		ajc$tjp_61 = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 3213);
		// verifyDatasourceHasEmbeddedCredentials takes only an int and returns boolean, so the
		// type and name lists each have a single entry.
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "verifyDatasourceHasEmbeddedCredentials", "com.elverel.domain.content.dataconnections.DataConnectionService", "int", "datasourceId", "", "boolean"), 648);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnection", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 668);
		// This signature has three parameters: user, datasourceId and name.
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDataConnectionByDataSourceIdAndName", "com.elverel.domain.content.dataconnections.DataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:name", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 685);
	}

}
