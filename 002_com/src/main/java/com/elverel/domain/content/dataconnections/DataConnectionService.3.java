package com.elverel.domain.content.dataconnections;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.content.CommonUserOAuthCredential;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.publishing.separateddatasource.SeparatedDatasourcePublishingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ICommonUserOAuthCredential;
import com.elverel.keychain.Keychain;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {

	private final VqlServerService m_vqlServerService;
	private final IRepositoryService m_repositoryService;
	private final IEncryptedAttributesService m_encryptedAttributesService;
	private final IRegistry m_registry;
	private final IKeychainService m_keychainService;
	private final IGroupService m_groupService;
	private final IUserService m_userService;
	private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService;
	private final IFeatureActivationService m_featureActivationService;
	private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);
	private final IAppConfig m_app;

	/**
	 * Returns null when no connection is found or it has no attributes. Matched keychain values
	 * are written into the connection's own attribute map and override keys of the same name.
	 */
	private Map<String, String> getConnAttrsForDatasourceOrWorkbook(IAuthenticatedUser user,
	                                                                com.elverel.domain.content.dataconnections.entity.DataConnection dc) {
		IPublishedResource resource = getResourceForDC(dc);
		com.elverel.nativeapi.connections.ConnectionInfo connectionInfo = getConnectionInfoForDatasourceOrWorkbook(dc, resource);
		Map<String, String> connAttrs;
		if (connectionInfo != null && !connectionInfo.getConnectionAttributes().isEmpty()) {
			// The embedded and asset key is decrypted only when a connection was found.
			String decKeychain = m_encryptedAttributesService.decryptAttribute(resource.getEmbeddedAndAssetKey()).getPlainText();
			connAttrs = connectionInfo.getConnectionAttributes();
			Map<String, String> matchAttrs = getMatchedKeychainAttrs(user, new DataConnection(dc), decKeychain);
			if (!CollectionUtils.isEmpty(matchAttrs)) {
				connAttrs.putAll(matchAttrs);
			}
		} else {
			connAttrs = null;
		}
		return connAttrs;
	}

	/**
	 * Returns the matched keychain values, or an empty or null map when nothing matches.
	 */
	@Override
	public Map<String, String> getMatchedKeychainAttrs(IAuthenticatedUser user, IDataConnection dc, String kcString) {
		Map<String, String> matchedAttrs;
		Keychain kc = new Keychain(kcString);
		Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
		matchedAttrs = kc.getValueFromMatchedConnection(dcKeychainAttrs);
		if (CollectionUtils.isEmpty(matchedAttrs)) {
			m_logger.info("Cannot find matched keychain for connection:" + (dc == null ? "" : dc.getDBClass()));
		} else {
			// Boolean.valueOf treats a missing flag as false. Only embedded-user or managed
			// keychains are resolved further into their inner OAuth values for the site.
			if (Boolean.valueOf(matchedAttrs.get("embedded-user-keychain"))
					|| Boolean.valueOf(matchedAttrs.get("managed-keychain"))) {
				matchedAttrs = m_keychainService.getOAuthInnerKeychainValuesForSingleConnectionChecking(user.getSiteId(), dcKeychainAttrs, matchedAttrs);
			}
		}
		return matchedAttrs;
	}

	/**
	 * The temp file is always deleted, also when extraction throws. deleteQuietly accepts null
	 * when getResourceFile fails. For a workbook, the first embedded datasource with a matching
	 * connection wins. Null means no match.
	 */
	private com.elverel.nativeapi.connections.ConnectionInfo getConnectionInfoForDatasourceOrWorkbook(com.elverel.domain.content.dataconnections.entity.DataConnection dc,
	                                                                                                          IPublishedResource resource) {
		File resourceFile = null;
		try {
			resourceFile = getResourceFile(resource);
			com.elverel.nativeapi.connections.ConnectionInfo connectionInfo = null;
			if (dc.getOwnerType() != IDataConnection.OwnerType.Datasource) {
				List<DatasourceInfo> datasourceInfoList = m_vqlServerService.extractDatasourceInfoFromWorkbookFile(resourceFile);
				for (DatasourceInfo datasourceInfo : datasourceInfoList) {
					connectionInfo = findDatasourceConnection(dc.getName(), datasourceInfo, dc.getOwnerType());
					if (connectionInfo != null) {
						break;
					}
				}
			} else {
				DatasourceInfo datasourceInfo = m_vqlServerService.extractDatasourceInfoFromDatasourceFile(resourceFile);
				connectionInfo = findDatasourceConnection(dc.getName(), datasourceInfo, dc.getOwnerType());
			}
			return connectionInfo;
		} finally {
			FileUtils.deleteQuietly(resourceFile);
		}
	}

	/**
	 * The caller owns the returned temp file and must delete it. For a datasource, a separated
	 * file is tried first. An IOException there only falls back to SOS or the repository.
	 */
	private File getResourceFile(IPublishedResource resource) {
		if (resource instanceof Datasource) {
			IDatasource datasource = new com.elverel.domain.content.datasources.Datasource((Datasource) resource, null);
			try {
				if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource)) {
					return m_separatedDatasourcePublishingService.constructRepositoryFileFromSeparated(datasource);
				}
			} catch (IOException ioe) {
				m_logger.debug("Could not get separated file", ioe);
			}
		}

		// If either the extract id or the reduced id is set, all three ids come from the reduced
		// fields. The main fields are then ignored.
		boolean useReduced = isReducedPublishedResource(resource);

		Long repoId = useReduced ? resource.getRepositoryExtractDataId() : resource.getRepositoryDataId();
		String sosId = useReduced ? resource.getReducedDataId() : resource.getDataId();
		String sosType = useReduced ? resource.getReducedSosType() : resource.getSosType();

		// SOS is preferred over the repository. getAccess is only asked when there is a SOS id.
		IAccess access = sosId != null ? m_registry.getAccess(sosType) : null;

		if (access != null) {
			File resourceFile = createTempResourceFile();
			boolean hasSosFile = access.copyFile(sosId, resourceFile);

			// The empty temp file is deleted before throwing so a failed copy does not leave files
			// behind.
			if (!hasSosFile) {
				FileUtils.deleteQuietly(resourceFile);
				throw new TableauRuntimeException("no " + sosType + " found for " + sosId,
						new ServerStatusInfo(
								new TableauErrorCode(336907302),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN));
			}

			return resourceFile;
		} else if (repoId != null) {
			File resourceFile = createTempResourceFile();
			try {
				m_repositoryService.getFile(resourceFile.getAbsolutePath(), repoId);
				return resourceFile;
			} catch (RepositoryException exc) {
				FileUtils.deleteQuietly(resourceFile);
				throw new TableauRuntimeException("Error getting the file ID '" + repoId + "' from repository",
						new ServerStatusInfo(
								new TableauErrorCode(1473505970),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN), exc);
			}
		} else {
			throw new IllegalStateException("File not found in any repository for "
					+ resource.getResourceType() + " with id " + resource.getId());
		}
	}

	private File createTempResourceFile() {
		try {
			return File.createTempFile("resourceFile", ".tmp");
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * With TDSSaveToTDSService on, a datasource that has a separated file gets a new separated
	 * copy and ids first. Any failure there aborts the save.
	 */
	private void saveResourceFile(IPublishedResource resource, File resourceFile) {
		if (resource instanceof Datasource &&
				m_featureActivationService.isFeatureActive("TDSSaveToTDSService", resource.getSiteId()) ) {

			Datasource resourceDatasource = (Datasource) resource;
			IDatasource datasource = new com.elverel.domain.content.datasources.Datasource(resourceDatasource, null);
			try {
				if (ISeparatedDatasourcePublishingService.hasSeparatedRepositoryFile(datasource)) {
					SeparatedDatasourcePublishingParams separatedDsParams = m_separatedDatasourcePublishingService.
							saveSeparatedTdsxAndTdsXmlFile(datasource.getSiteId(), resourceFile);
					resourceDatasource.setSeparatedDataId(separatedDsParams.getSeparatedDataId());
					resourceDatasource.setTdsLuid(separatedDsParams.getTdsLuid());
				}
			} catch (Exception e) {
				throw new TableauRuntimeException("Error saving a separated data source",
						new ServerStatusInfo(
								new TableauErrorCode(-593481564),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN),
						e);
			}
		}

		// Outside public mode, with TDSDisableSaveInMonolith on, a datasource keeps no copy in SOS
		// or the repository. All four storage ids are cleared and the method returns before either
		// store is written, so only a separated copy, if any, refers to the file.
		if (!m_app.getBool("public.enabled") &&
				resource.getResourceType() == IPublishedResource.Type.Datasource &&
				m_featureActivationService.isFeatureActive("TDSDisableSaveInMonolith", resource.getSiteId())) {
			resource.setDataId(null);
			resource.setRepositoryDataId(null);
			resource.setReducedDataId(null);
			resource.setRepositoryExtractDataId(null);
			return;
		}

		// The main file goes to SOS only if SOS is enabled for its type and it already has a data
		// id. Outside public mode it also needs no reduced id. Otherwise it goes to the repository
		// if it already has a repository id. Each branch nulls the other store's id, so at most
		// one location is recorded.
		if (m_registry.isEnabled(resource.getSosType()) && resource.getDataId() != null
				&& (m_app.getBool("public.enabled") || resource.getReducedDataId() == null)) {
			//put workbook with reduced data in public
			String dataId = m_registry.getAccess(resource.getSosType()).putFile(resourceFile);
			resource.setDataId(dataId);
			resource.setRepositoryDataId(null);
		} else if (resource.getRepositoryDataId() != null
				&& (m_app.getBool("public.enabled") || resource.getRepositoryExtractDataId() == null)) {
			Long repositoryDataId = insertFileToRepositoryService(resourceFile);
			resource.setRepositoryDataId(repositoryDataId);
			resource.setDataId(null);
		}

		// The same resourceFile is written as the reduced copy too. Again each branch nulls the
		// other store's id.
		if (m_registry.isEnabled(resource.getReducedSosType()) && resource.getReducedDataId() != null) {
			String reducedDataId = m_registry.getAccess(resource.getReducedSosType()).putFile(resourceFile);
			resource.setReducedDataId(reducedDataId);
			resource.setRepositoryExtractDataId(null);
		} else if (resource.getRepositoryExtractDataId() != null) {
			Long repositoryExtractDataId = insertFileToRepositoryService(resourceFile);
			resource.setRepositoryExtractDataId(repositoryExtractDataId);
			resource.setReducedDataId(null);
		}
	}

	private Long insertFileToRepositoryService(File file) {
		try {
			return m_repositoryService.insertFile(file.getPath(), "");
		} catch (RepositoryException exc) {
			throw new TableauRuntimeException("Error editing connection from repository",
					new ServerStatusInfo(
							new TableauErrorCode(-409414622),
							TableauErrorSource.NeedsClassification,
							TableauStatusCode.UNKNOWN), exc);
		}
	}

	/**
	 * A resource counts as reduced if it has either an extract repository id or a reduced SOS id.
	 */
	private boolean isReducedPublishedResource(IPublishedResource resource) {
		return resource.getRepositoryExtractDataId() != null || resource.getReducedDataId() != null;
	}

	/**
	 * A null value leaves any earlier entry for the key unchanged.
	 */
	private <K, V> void putValueIfNotNull(Map<K, V> map, K key, V value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Protobuf builder setters reject null strings, so nullable values are turned into empty
	 * strings.
	 */
	VizqlWorkerConnection.UserContext getContextForUser(IAuthenticatedUser user) {
		ISystemUser sysUser = user.getUser().getSystemUser();
		VizqlWorkerConnection.UserContext.Builder context = VizqlWorkerConnection.UserContext.newBuilder();
		context.setUserId(user.getUserId());
		context.setUserName(Strings.nullToEmpty(sysUser.getName()));
		context.setFullyQualifiedName(Strings.nullToEmpty(m_userService.getFullyQualifiedName(user.getUserId())));
		context.setFriendlyName(Strings.nullToEmpty(sysUser.getFriendlyName()));
		context.setShortDomainName(Strings.nullToEmpty(m_userService.getShortDomainName(user.getUserId())));
		context.setGroupsString(Strings.nullToEmpty(m_groupService.getGroupsString(user.getSiteId(), user.getUserId())));
		context.setSiteName(Strings.nullToEmpty(user.getSiteName()));
		context.setSiteId(user.getSiteId());
		context.setSiteLuid(user.getSiteLuid());
		return context.build();
	}

	/**
	 * This must match the oauth-client value stored on managed-keychain connections.
	 */
	private String getOAuthClientString() {
		if (m_app.getBool("public.enabled"))
			return "public-server";
		return "server";
	}

	/**
	 * Ids, permissions and a single shared DB class are checked before any credential is read.
	 * Keychain entries are looked up by that one DB class.
	 */
	public ICommonUserOAuthCredential getCommonUserOAuthCredential(IAuthenticatedUser user, List<Integer> dataConnectionIds) {
		verifyDataConnectionIds(dataConnectionIds);
		verifyPermissionsForDataConnections(user, dataConnectionIds);
		String dbclass = verifyAndGetAllSameDBClassInfo(dataConnectionIds);
		IKeychainEntry userSetKeychainEntry = null;
		CommonUserOAuthCredential commonOAuthCredential = new CommonUserOAuthCredential();

		Set<String> dataconnectionUsernames = Sets.newHashSet();
		Set<String> customDataconnectionUsernames = Sets.newHashSet();
		Set<String> managedKeychainUsernames = Sets.newHashSet();

		// Groups the user's keychain entries by username, since several entries can share one
		// username.
		Map<String, List<IKeychainEntry>> usernameToKeychainEntryMap = Maps.newHashMap();
		List<IKeychainEntry> keychainEntries = m_keychainService.getKeychainEntriesForUserByDBClass(user, dbclass);
		for (IKeychainEntry keychainEntry : keychainEntries) {
			List<IKeychainEntry> entries = usernameToKeychainEntryMap.getOrDefault(keychainEntry.getUsername(), new ArrayList<>());
			entries.add(keychainEntry);
			usernameToKeychainEntryMap.put(keychainEntry.getUsername(), entries);
		}

		for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : getDataConnectionsByIds(dataConnectionIds)) {
			Map<String, String> keychainAttrs = dc.getKeychainConnectionAttributes();
			// Connections without keychain attributes are skipped and do not count as having none.
			if (keychainAttrs == null) {
				continue;
			}
			String oauthClient = keychainAttrs.get("oauth-client");
			String username = keychainAttrs.get("username");
			String serverUserId = keychainAttrs.get("server-userid");
			String serverOAuthClient = getOAuthClientString();
			// Custom OAuth connections are matched to the user's keychain entries by username,
			// then by instance URL and role. StringUtils.equals treats two nulls as equal. The
			// first matching entry wins.
			if ("server-custom".equals(oauthClient) && username != null && serverUserId != null) {
				IKeychainEntry resultEntry = null;
				List<IKeychainEntry> entries = usernameToKeychainEntryMap.getOrDefault(username, new ArrayList<>());
				for (IKeychainEntry entry : entries) {
					String instanceUrl = keychainAttrs.get("instanceurl");
					String role = keychainAttrs.get("role");
					if (StringUtils.equals(instanceUrl, entry.getInstanceUrl()) && StringUtils.equals(role, entry.getRole())) {
						resultEntry = entry;
						break;
					}
				}
				if (resultEntry != null) {
					// Keeps the entry first matched. A later match with another id does not
					// replace it.
					if (userSetKeychainEntry == null || userSetKeychainEntry.getId() == resultEntry.getId()) {
						userSetKeychainEntry = resultEntry;
					}
					dataconnectionUsernames.add(resultEntry.getUsername());
				}
			} else if (serverOAuthClient.equals(oauthClient) && username != null && dc.getPassword()) {
				managedKeychainUsernames.add(username);
			} else if (!Strings.isNullOrEmpty(username) && dc.getPassword()) {
				customDataconnectionUsernames.add(username);
			} else {
				commonOAuthCredential.setHasNone(true);
			}
		}

		commonOAuthCredential.setHasEmbedded(!customDataconnectionUsernames.isEmpty());
		commonOAuthCredential.setHasManagedKeychain(!managedKeychainUsernames.isEmpty());
		commonOAuthCredential.setHasOAuthCredential(!dataconnectionUsernames.isEmpty());

		// When any connection has no usable credential, the flags are still returned but no
		// keychain entry or username is chosen.
		if (commonOAuthCredential.hasNone()) {
			return commonOAuthCredential;
		}
		// A common username is reported only when every credential falls into one category with
		// one distinct username. For example, two embedded connections both named "a" give "a". If
		// one is "a" and the other "b", or one is embedded and one is managed, no username is set.
		if (dataconnectionUsernames.size() == 1 && customDataconnectionUsernames.isEmpty() && managedKeychainUsernames.isEmpty()) {
			// userSetKeychainEntry is not null here, because a username is added only together
			// with a matched entry, and the first match is always kept. If entries with the same
			// username differ in instance URL or role, the id is that of the first connection's
			// match.
			commonOAuthCredential.setKeychainEntryId(userSetKeychainEntry.getId());
			commonOAuthCredential.setKeychainEntryUsername(userSetKeychainEntry.getUsername());
		} else if (customDataconnectionUsernames.size() == 1 && dataconnectionUsernames.isEmpty() && managedKeychainUsernames.isEmpty()) {
			commonOAuthCredential.setKeychainEntryUsername(customDataconnectionUsernames.iterator().next());
		} else if (managedKeychainUsernames.size() == 1 && dataconnectionUsernames.isEmpty() && customDataconnectionUsernames.isEmpty()) {
			commonOAuthCredential.setKeychainEntryUsername(managedKeychainUsernames.iterator().next());
		}

		return commonOAuthCredential;
	}

	/**
	 * Gets the data connection entities for the given ids.
	 */
	@Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	private List<com.elverel.domain.content.dataconnections.entity.DataConnection> getDataConnectionsByIds(List<Integer> dataConnectionIds) {

		List<IDataConnection> dataConnections = getDataConnections(dataConnectionIds);
		return dataConnections.stream()
				.map(com.elverel.domain.content.dataconnections.entity.DataConnection::new)
				.collect(Collectors.toList());
	}
}
