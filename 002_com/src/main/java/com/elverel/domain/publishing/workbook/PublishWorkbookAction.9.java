package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Spring component implementing IPublishWorkbookAction. Apart from rethrow$, all its code builds
 * AspectJ static join point descriptors for the publish-workbook steps: validate, execute,
 * executePublishWorkbook, computing view params, and the database update.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {
	/**
	 * One descriptor per field. The fields are static, so every instance of this component shares
	 * a single descriptor for each join point. Advice can read the signature, kind and source
	 * location from it without building anything per call.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;
	private static JoinPoint.StaticPart ajc$tjp_64;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;

	// Sets up the static join point descriptors used by the aspect weaving.
	private static void ajc$preClinit() {
		// The file name and owning class given here are stamped on every descriptor this factory
		// builds. Renaming the class or the file leaves every descriptor pointing at the old
		// source.
		Factory factory = new Factory("PublishWorkbookAction.java", PublishWorkbookAction.class);
		// makeMethodSig takes, in order: modifiers as a hex string of java.lang.reflect.Modifier
		// bits, method name, declaring type, parameter types, parameter names, declared exceptions
		// and return type. The lists are colon-separated, and the type and name lists must have
		// the same number of entries. Example: "1" is public, "2" is private, and "401" is 0x400 |
		// 0x1, public abstract, which is how interface methods appear.
		ajc$tjp_0 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"getPostProcessingContext",
										"com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"",
										"",
										"",
										"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"),
						263);
		// handleValidate returns void, while handleExecute (tjp_4) returns Object. Whatever the
		// execution runnable produces passes back untyped and must be cast by the caller.
		ajc$tjp_1 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"handleValidate",
										"com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler$IValidationRunnable:com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"metric:runnable:postProcessingContext", "java.lang.Exception", "void"),
						260);
		ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 347);
		// saveWorkbookFile takes seven arguments, ending in an Optional upload result, a Set of
		// local web data connectors and a checksum flag. The types and names must stay aligned
		// pairwise, or advice reports the wrong argument under each name.
		ajc$tjp_100 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"saveWorkbookFile",
										"com.elverel.domain.content.publishing.WorkbookFileStoringHandler",
										"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:com.elverel.domain.user.IUser:java.util.Optional:java.util.Set:boolean",
										"workbook:workbookParams:externalFileInfo:user:uploadResult:localWebdataconnectors:calculateChecksum",
										"java.lang.Exception", "void"), 557);
		ajc$tjp_101 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 562);
		// updateRevisionMetadata is private ("2") and takes the existing workbook as an Optional,
		// so a first-time publish passes an empty Optional rather than null.
		ajc$tjp_102 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateRevisionMetadata",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.site.ISite:java.util.Optional", "site:existingWorkbook", "", "void"), 562);
		ajc$tjp_103 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 566);
		ajc$tjp_104 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"setPublishedWorkbookEncryptionState",
										"com.elverel.domain.content.extracts.PublishingExtractEncryptionService",
										"com.elverel.domain.content.workbooks.entity.Workbook:boolean:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
										"workbook:isNewWorkbook:workbookParams:language", "", "void"), 565);
		// Interface methods with no recorded parameter names are listed as arg0, arg1 ... Advice
		// that looks arguments up by name sees only these placeholders.
		ajc$tjp_105 = factory.makeSJP("method-call", factory.makeMethodSig("401",
				"convertDataserverConnectionsToLocal", "com.elverel.domain.keychain.IKeychainService",
				"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "arg0:arg1", "", "java.lang.String"), 578);
		ajc$tjp_106 = factory.makeSJP("method-call", factory.makeMethodSig("401",
				"convertWebDataConnectionsToLocal", "com.elverel.domain.keychain.IKeychainService",
				"java.lang.String:java.util.Set", "arg0:arg1", "", "java.lang.String"), 582);
		// encryptAttribute followed by setEmbeddedAndAssetKey appears twice, here and at
		// tjp_40/tjp_41. These are two separate call sites that both store an encrypted keychain
		// on the workbook entity.
		ajc$tjp_107 = factory.makeSJP("method-call", factory.makeMethodSig("401", "encryptAttribute",
				"com.elverel.core.encryption.IEncryptedAttributesService", "java.lang.String", "arg0", "",
				"com.elverel.domain.user.auth.EncryptedAttribute"), 584);
		ajc$tjp_108 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setEmbeddedAndAssetKey",
				"com.elverel.domain.content.workbooks.entity.Workbook",
				"com.elverel.domain.user.auth.EncryptedAttribute", "embedded", "", "void"), 584);
		ajc$tjp_109 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"accept",
										"com.elverel.domain.publishing.workbook.ProcessWorkbookRefreshSchedulesActivity",
										"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"workbook:context", "", "void"), 589);
		// Call descriptor for the private getOrComputeViewParams. tjp_26 describes the execution
		// of the same method. Call descriptors match where a method is invoked; execution
		// descriptors match inside its body.
		ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getOrComputeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "",
				"java.util.List"), 349);
		ajc$tjp_110 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"processTabCmdCustomOAuthParams",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.entity.Workbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"workbookParams:user:workbook:context", "", "void"), 591);
		ajc$tjp_111 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"auditPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook",
										"user:publishedWorkbook", "", "void"), 593);
		ajc$tjp_112 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 600);
		ajc$tjp_113 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 601);
		// "1041" is 0x1000 | 0x40 | 0x1: synthetic, bridge and public. The getCode being called
		// here is the bridge form on LanguageCode, not a method written in source. The same holds
		// for LocaleCode.getLocale at tjp_80.
		ajc$tjp_114 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getCode",
				"com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 601);
		// addContentToContainer declares three checked exceptions: invalid parameters, storage
		// quota and container storage quota. Advice on this call can see any of them before it
		// reaches the publish caller.
		ajc$tjp_115 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"addContentToContainer",
										"com.elverel.domain.content.projects.ILocationService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.ContentParams:boolean:java.lang.String",
										"arg0:arg1:arg2:arg3:arg4",
										"com.elverel.domain.exceptions.InvalidParameterException:com.elverel.domain.exception.StorageQuotaException:com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException",
										"void"), 599);
		// addPermissionsForWorkbook receives the existing workbook as an Optional, the same as
		// updateRevisionMetadata. Both work on the entity returned by createOrUpdateWorkbook.
		ajc$tjp_116 = factory.makeSJP("method-call", factory.makeMethodSig("2", "addPermissionsForWorkbook",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.entity.Workbook:java.util.Optional",
				"metric:context:workbook:existingWorkbook", "", "void"), 603);
		// getPendingItemsTracker declares PermissionDeniedException. It is looked up twice
		// (tjp_117 and tjp_120), once to schedule indexing and once for the owner-change
		// notification.
		ajc$tjp_117 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPendingItemsTracker",
				"com.elverel.core.search.IPendingItemsTrackerFactory", "", "",
				"com.elverel.domain.exceptions.PermissionDeniedException",
				"com.elverel.domain.search.IPendingItemsTracker"), 605);
		ajc$tjp_118 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 606);
		ajc$tjp_119 = factory.makeSJP("method-call", factory.makeMethodSig("401", "scheduleForIndexing",
				"com.elverel.domain.search.IPendingItemsTracker",
				"com.elverel.domain.search.SearchIndexEntityType:com.elverel.domain.search.IPendingSearchUpdate$IndexOperation:int",
				"arg0:arg1:arg2", "", "void"), 606);
		ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate",
				"com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "arg0:arg1", "",
				"com.vallalor.publishing.metrics.contracts.IMetric"), 350);
		ajc$tjp_120 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPendingItemsTracker",
				"com.elverel.core.search.IPendingItemsTrackerFactory", "", "",
				"com.elverel.domain.exceptions.PermissionDeniedException",
				"com.elverel.domain.search.IPendingItemsTracker"), 608);
		// "11" is 0x10 | 0x1, public final, matching an enum's name(). Its result is the String
		// argument that scheduleOwnerChangeNotification (tjp_123) expects alongside the workbook
		// id.
		ajc$tjp_121 = factory.makeSJP("method-call", factory.makeMethodSig("11", "name",
				"com.elverel.domain.content.ContentType", "", "", "", "java.lang.String"), 609);
		ajc$tjp_122 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 610);
		// scheduleOwnerChangeNotification takes a String and an int. The Integer from
		// Workbook.getId (tjp_122) is unboxed into it, and that throws if the id is null.
		ajc$tjp_123 = factory.makeSJP("method-call", factory.makeMethodSig("401", "scheduleOwnerChangeNotification",
				"com.elverel.domain.search.IPendingItemsTracker", "java.lang.String:int", "arg0:arg1", "", "void"),
				608);
		ajc$tjp_124 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"handleGeocodingMetadata",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.content.workbooks.entity.Workbook:com.elverel.domain.content.publishing.WorkbookExternalFileInfo",
										"workbook:externalFileInfo", "", "void"), 613);
		// Execution descriptor for updateDatabaseForPublishWorkbook. It declares Exception and
		// returns IWorkbook. The descriptors for the calls it makes (tjp_54 to tjp_124) share its
		// source span.
		ajc$tjp_125 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"2",
										"updateDatabaseForPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.Optional:java.util.List:com.vallalor.publishing.metrics.contracts.IMetric",
										"context:externalFileInfo:uploadResult:viewParamsList:metric",
										"java.lang.Exception", "com.elverel.domain.content.workbooks.IWorkbook"), 467);
		ajc$tjp_126 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 773);
		ajc$tjp_127 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getImpersonateId",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
				"authUser:site:workbookParams:language", "", "java.lang.Integer"), 774);
		// createOrUpdateWorkbook takes six arguments. The existing workbook arrives as an
		// Optional, the publish date as java.util.Date, and the impersonate id as a nullable
		// Integer.
		ajc$tjp_128 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"createOrUpdateWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookDatabaseAction",
										"com.elverel.domain.publishing.workbook.IPublishWorkbookContext:java.util.Optional:java.util.Date:java.lang.String:java.lang.String:java.lang.Integer",
										"context:existingWorkbook:publishDateUtc:keychain:documentVersion:impersonateId",
										"", "com.elverel.domain.content.workbooks.entity.Workbook"), 778);
		// flush comes after createOrUpdateWorkbook and before deleteByOwner /
		// deleteEmbeddedDatasources (tjp_131, tjp_133). The deletes are keyed by the workbook id
		// that the write assigns.
		ajc$tjp_129 = factory.makeSJP("method-call", factory.makeMethodSig("401", "flush",
				"com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 787);
		ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 353);
		ajc$tjp_130 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 792);
		ajc$tjp_131 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deleteByOwner",
				"com.elverel.domain.content.dataconnections.IDataConnectionService",
				"com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.Integer",
				"arg0:arg1", "", "void"), 792);
		ajc$tjp_132 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 795);
		// deleteEmbeddedDatasources takes a primitive int. The Integer id from Workbook.getId
		// (tjp_132) is unboxed, and that throws on null.
		ajc$tjp_133 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deleteEmbeddedDatasources",
				"com.elverel.domain.content.datasources.IDatasourceService", "int", "arg0", "", "void"), 795);
		ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLocalDataInfo",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.nativeapi.connections.LocalDataInfo"), 354);
		ajc$tjp_15 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("401", "getCalculateChecksum",
						"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
						"java.lang.Boolean"), 356);
		// The private mustUploadExternalFilesForPublishWorkbook returns boolean. The two publish
		// paths it sits beside, tjp_17 and tjp_18, take the same four parameter types. Only the
		// third parameter's name differs: externalFileInfo versus workbookExtractInfo.
		ajc$tjp_16 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"mustUploadExternalFilesForPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.content.publishing.WorkbookExternalFileInfo",
										"metric:workbookParams:externalFileInfo", "", "boolean"), 358);
		ajc$tjp_17 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbookWithExternalFiles",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:externalFileInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 359);
		ajc$tjp_18 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:workbookExtractInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 360);
		// IWorkbook.getId returns a primitive int, whereas Workbook.getId on the entity returns
		// Integer (tjp_112). The two signatures are not interchangeable in pointcuts.
		ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "int"), 362);
		ajc$tjp_2 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"validate",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"metric:context", "java.lang.Exception", "void"), 260);
		ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbook",
				"com.elverel.domain.content.workbooks.IWorkbookService",
				"com.elverel.domain.user.IAuthenticatedUser:int", "arg0:arg1", "",
				"com.elverel.domain.content.workbooks.IWorkbook"), 362);
		ajc$tjp_21 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"create",
										"com.elverel.domain.publishing.workbook.commands.background_jobs.PublishingBackgroundJobsFactory",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.IWorkbook",
										"metric:publishWorkbookContext:workbook", "", "void"), 368);
		ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 370);
		// "0" means no modifier bits, so deleteDraftIfWorkbookUpdated is package-private in
		// ProcessWorkbookDraftActivity.
		ajc$tjp_23 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("0", "deleteDraftIfWorkbookUpdated",
						"com.elverel.domain.publishing.workbook.ProcessWorkbookDraftActivity",
						"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite",
						"createdWorkbook:user:site", "", "void"), 370);
		ajc$tjp_24 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"sendEvent",
										"com.elverel.domain.publishing.workbook.WorkbookSuccessfullyPublishedEventEmitter",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.IWorkbook",
										"metric:context:workbook", "", "void"), 374);
		// Execution descriptor for the public executePublishWorkbook. Its call descriptors tjp_8
		// to tjp_24 cover reading the input, computing view params, choosing a publish path,
		// reloading the workbook, creating background jobs, deleting drafts and emitting the
		// success event.
		ajc$tjp_25 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"executePublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"metric:context", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 344);
		ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getOrComputeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "", "java.util.List"),
				398);
		ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 424);
		ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 425);
		ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.site.ISite", "", "", "", "int"), 430);
		ajc$tjp_3 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("1", "getPostProcessingContext",
						"com.elverel.domain.publishing.workbook.PublishWorkbookContext", "", "", "",
						"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"), 294);
		// setSiteId, setRepositoryUrl, setName, setDisplayTabs and setPublishedAllSheets take
		// boxed types (Integer, Boolean). The boolean getters on PublishWorkbookParams are boxed
		// on the way in.
		ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setSiteId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Integer", "siteId", "", "void"),
				430);
		ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setRepositoryUrl",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.String", "repositoryUrl", "",
				"void"), 431);
		ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 432);
		ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setName",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.String", "name", "", "void"), 432);
		ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isDisplayTabs",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 433);
		ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDisplayTabs",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Boolean", "displayTabs", "", "void"),
				433);
		ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isPublishedAllSheets",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 434);
		ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setPublishedAllSheets",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Boolean", "publishedAllSheets", "",
				"void"), 434);
		ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 436);
		ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychain",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "", "java.lang.String"), 436);
		ajc$tjp_4 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"handleExecute",
										"com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler$IExecutionRunnable:com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"metric:runnable:postProcessingContext", "java.lang.Exception",
										"java.lang.Object"), 291);
		ajc$tjp_40 = factory.makeSJP("method-call", factory.makeMethodSig("401", "encryptAttribute",
				"com.elverel.core.encryption.IEncryptedAttributesService", "java.lang.String", "arg0", "",
				"com.elverel.domain.user.auth.EncryptedAttribute"), 435);
		ajc$tjp_41 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setEmbeddedAndAssetKey",
				"com.elverel.domain.content.workbooks.entity.Workbook",
				"com.elverel.domain.user.auth.EncryptedAttribute", "embedded", "", "void"), 435);
		ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 438);
		ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 439);
		// getImpersonateId is described twice, here and at tjp_127, because it is called from two
		// methods. Both calls pass the authenticated user, site, params and language in that
		// order.
		ajc$tjp_44 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getImpersonateId",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
				"authUser:site:workbookParams:language", "", "java.lang.Integer"), 438);
		ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setThumbUserId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Integer", "thumbUserId", "", "void"),
				440);
		ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("1", "computeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookViewParamsComputer",
				"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
				"workbook:context", "", "java.util.List"), 443);
		ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPostProcessingContext",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"), 446);
		// createDeleteTaskForTemporaryThumbnails returns a DeleteFileTask that is handed to
		// doAlways (tjp_49). doAlways takes a Runnable, so the task is passed as a Runnable.
		ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createDeleteTaskForTemporaryThumbnails",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction", "java.util.List", "viewParamsList", "",
				"com.elverel.domain.publishing.shared.DeleteFileTask"), 446);
		ajc$tjp_49 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"doAlways",
										"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"java.lang.Runnable", "arg0", "", "void"), 446);
		ajc$tjp_5 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"execute",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"metric:context", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 291);
		ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 449);
		ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getThumbnailCreationStrategy",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy"), 450);
		ajc$tjp_52 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"verifyViewParameters",
										"com.elverel.domain.publishing.workbook.ValidateWorkbookActivity",
										"java.util.List:com.elverel.core.localization.LanguageCode:com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy",
										"viewParamsList:language:thumbnailStrategy", "", "void"), 449);
		ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "computeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "", "java.util.List"),
				424);
		ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 467);
		// deferConstraints is described at the start of updateDatabaseForPublishWorkbook, ahead of
		// the lock, the lookup and the entity writes.
		ajc$tjp_55 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deferConstraints",
				"com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 474);
		ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 476);
		ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 477);
		ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 478);
		ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 479);
		ajc$tjp_6 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbookWithExternalFiles",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:externalFileInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 304);
		ajc$tjp_60 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 483);
		ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("401", "isContainerProject",
				"com.elverel.domain.content.projects.IContainerParams", "", "", "", "boolean"), 483);
		ajc$tjp_62 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.site.ISite", "", "", "", "int"), 486);
		ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getNumericalContainerId",
				"com.elverel.domain.content.projects.IContainerParams", "", "", "", "int"), 487);
		// lockOnWorkbookWithoutBlocking takes two ints and a String, fed by the site id (tjp_62),
		// the numerical container id (tjp_63) and the workbook name.
		ajc$tjp_64 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"lockOnWorkbookWithoutBlocking",
										"com.elverel.core.lock.ILockService",
										"int:int:java.lang.String",
										"arg0:arg1:arg2", "", "void"), 485);
		ajc$tjp_65 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "",
				"com.elverel.domain.content.publishing.Metrics"), 492);
		ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 493);
		// "81" is 0x80 | 0x1, public with the varargs bit. The last parameter is written in JVM
		// array form, [Ljava.lang.Object; for Object..., and must stay in that form to match.
		ajc$tjp_67 = factory.makeSJP("method-call", factory.makeMethodSig("81",
				"buildPublishingConcurrentUpdateException", "com.elverel.domain.content.publishing.PublishingExceptionFactory",
				"com.elverel.domain.content.publishing.PublishingErrorCode:com.elverel.domain.content.publishing.Metrics:com.elverel.core.localization.LanguageCode:[Ljava.lang.Object;",
				"code:metrics:language:args", "",
				"com.elverel.domain.exception.PublishingConcurrentUpdateException"), 490);
		ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 501);
		// findWorkbookByContainerParamsAndName returns IWorkbook. The later checks take an
		// Optional, so the looked-up result is carried as an Optional from here on.
		ajc$tjp_69 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"findWorkbookByContainerParamsAndName",
										"com.elverel.domain.content.workbooks.IWorkbookService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:java.lang.String",
										"arg0:arg1:arg2", "", "com.elverel.domain.content.workbooks.IWorkbook"),
						498);
		ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "publishWorkbook",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
				"metric:context:workbookExtractInfo:viewParamsList", "java.lang.Exception",
				"com.elverel.domain.content.workbooks.IWorkbook"), 331);
		ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 503);
		ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 504);
		ajc$tjp_72 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"checksForWorkbook",
										"com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.shared.IPublishingValidationExistingContext:java.util.Optional:com.elverel.domain.content.projects.IContainerParams",
										"authenticatedUser:context:workbook:containerParams", "", "void"), 503);
		ajc$tjp_73 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "",
				"com.elverel.domain.content.publishing.Metrics"), 508);
		ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 509);
		// "9" is 0x8 | 0x1, public static. verifyNoActiveExtractCreationJob is a static helper on
		// ConcurrentExtractTaskChecker that declares PublishingException.
		ajc$tjp_75 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"9",
										"verifyNoActiveExtractCreationJob",
										"com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker",
										"com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory",
										"metrics:existingContent:languageCode:publishingExceptionFactory",
										"com.elverel.domain.exception.PublishingException", "void"), 508);
		ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId",
				"com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 513);
		ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 513);
		ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychainData",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "",
				"com.elverel.domain.content.publishing.KeychainData"), 513);
		ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLocale",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LocaleCode"), 514);
		ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 344);
		ajc$tjp_80 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLocale",
				"com.elverel.core.localization.LocaleCode", "", "", "", "java.util.Locale"), 514);
		// processManagedKeychain takes the site id as a primitive int from
		// IAuthenticatedUser.getSiteId (tjp_76), plus keychain data, a java.util.Locale (through
		// the bridge getLocale at tjp_80) and the metric.
		ajc$tjp_81 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"processManagedKeychain",
										"com.elverel.domain.publishing.shared.PublishingHelperService",
										"int:com.elverel.domain.content.publishing.KeychainData:java.util.Locale:com.vallalor.publishing.metrics.contracts.IMetric",
										"siteId:keychainData:locale:metric", "java.lang.Exception", "void"), 512);
		ajc$tjp_82 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 521);
		ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLocalWebdataconnectors",
				"com.elverel.domain.publishing.shared.PublishingHelperService", "java.util.List", "dcInfoList", "",
				"java.util.Set"), 520);
		ajc$tjp_84 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getExistingWorkbook",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"java.util.Optional"), 524);
		ajc$tjp_85 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getExistingWorkbook",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"java.util.Optional"), 525);
		ajc$tjp_86 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "int"), 525);
		ajc$tjp_87 = factory.makeSJP("method-call", factory.makeMethodSig("1", "removeKeychainEntryUsage",
				"com.elverel.domain.publishing.shared.PublishingHelperService",
				"int:com.elverel.domain.keychain.IKeychainService$ResourceType", "resourceId:resourceType", "", "void"),
				525);
		ajc$tjp_88 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 531);
		ajc$tjp_89 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychainData",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "",
				"com.elverel.domain.content.publishing.KeychainData"), 531);
		ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 345);
		ajc$tjp_90 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"processAndAddSavedCredentials",
										"com.elverel.domain.publishing.shared.PublishingHelperService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.publishing.KeychainData:com.vallalor.publishing.metrics.contracts.IMetric",
										"user:keychainData:metric", "java.lang.Exception", "void"), 530);
		ajc$tjp_91 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isDiscardKeychain",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 534);
		ajc$tjp_92 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 534);
		ajc$tjp_93 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychain",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "", "java.lang.String"), 534);
		// deletePasswords takes a deleteAll flag, from isDiscardKeychain (tjp_91), and returns a
		// new keychain String instead of changing the one passed in.
		ajc$tjp_94 = factory.makeSJP("method-call", factory.makeMethodSig("1", "deletePasswords",
				"com.elverel.domain.publishing.shared.PublishingHelperService", "boolean:java.lang.String",
				"deleteAll:keychain", "", "java.lang.String"), 533);
		ajc$tjp_95 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbookVersion",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.lang.String"), 538);
		ajc$tjp_96 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 539);
		ajc$tjp_97 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 541);
		ajc$tjp_98 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUser",
				"com.elverel.domain.user.IAuthenticatedUser", "", "", "", "com.elverel.domain.user.IUser"), 558);
		ajc$tjp_99 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getCalculateChecksum",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.lang.Boolean"), 560);
	}

	// Rethrows any throwable without declaring it as a checked exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Because of erasure the cast to T is not checked at run time. The original throwable
		// object is thrown unchanged, and any checked type escapes even where the caller does not
		// declare it.
		throw (T) thrown;
	}
}
