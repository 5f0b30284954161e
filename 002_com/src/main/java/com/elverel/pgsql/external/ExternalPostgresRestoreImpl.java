package com.elverel.pgsql.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.operations.impl.UserOperationHelper;
import com.elverel.pgsql.PgsqlBackupMetadata;
import com.elverel.pgsql.PostgresRestoreBase;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.RelationshipRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserNotConfiguredException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalPostgresRestoreImpl extends PostgresRestoreBase {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExternalPostgresRestoreImpl.class);

  /**
   * Substrings matched anywhere in a pg_restore table-of-contents line. A line containing either
   * one goes into the schema pass.
   */
  protected static final Set<String> SCHEMA_TOC_ENTRIES = Sets.newHashSet("SCHEMA -", "ACL - SCHEMA");

  public static final String CLEANUP_STASHED_ITEMS = "external.service.pgsql.restore.cleanup_stashed";

  public static final String WORKGROUP_DATABASE_NAME = "workgroup";

  public static final String RELATIONSHIP_DATABASE_NAME = "relationship";

  public static final String REQUIRE_PASSWORD_KEY = "pgsql.require_password";

  public static final String BASELINE_ROLES_PROPERTY_NAME = "roles.baseline";

  public static final String NEWLY_CREATED_ROLES_PROPERTY_NAME = "roles.created";

  public static final String STASHED_ROLES_PROPERTY_NAME = "roles.stashed";

  public static final String STASHED_DATABASES_PROPERTY_NAME = "databases.stashed";


  private final RepositoryFlavor m_flavor;

  /**
   * Always includes "pg_". Flavor-specific prefixes are added in the constructor.
   */
  private final Set<String> m_systemUserPrefixes = Sets.newHashSet("pg_");

  private final UserOperationHelper m_userOperationHelper;

  public ExternalPostgresRestoreImpl(Set<String> flavorSystemUserPrefixes,
                                     IAppConfig app, RepositoryFlavor flavor,
                                     RepositoryUserInfoReader userInfoReader,
                                     ServiceEnvironment env, ObjectMapper objectMapper,
                                     int dbMaintenancePort,
                                     String postgresHost,
                                     int postgresPort,
                                     File sslCertificate,
                                     String sslmode) {
    super(app, flavor, userInfoReader, env, objectMapper, dbMaintenancePort, postgresHost, postgresPort, sslCertificate, sslmode);
    m_flavor = flavor;
    m_systemUserPrefixes.addAll(flavorSystemUserPrefixes);
    m_userOperationHelper = new UserOperationHelper();
  }

  protected UserOperationHelper getUserOperationHelper() {
    return m_userOperationHelper;
  }

  /**
   * Stashing must happen before the baseline is taken. The renamed "_bak" roles then count as
   * baseline and are never dropped as newly created on rollback. If stashing fails, only databases
   * already recorded in the state are renamed back before the error is rethrown.
   */
  @Override
  protected String prepareTargetRestoreDatabase(DatabaseMaintenance.Client client, Properties state,
                                                PgsqlBackupMetadata backupMetadata, Path backupPath) {
    LOGGER.info("Preparing target database to restore {}", backupPath.toString());
    try {
      // Make sure admin user exists
      ensureAdminUserExists();

      Path passwordFile = Files.createTempFile(getServiceEnvironment().getTempDir(), "pgpassfile", null);
      return getPgsqlUtils().withPasswordFile(passwordFile, () -> {
        try {
          stashDatabases(state, passwordFile);
          stashNonSystemRoles(state, passwordFile);
        } catch (Exception stashException) {
          restoreStashedDatabases(state, passwordFile);
          throw new RuntimeException(stashException);
        }

        setBaselineRoles(state, passwordFile);

        return "";
      });
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Guarantee that the admin user exists.
   * <p>
   * If the admin user differs from the superuser and does not exist yet, it is created
   * using the superuser connection.
   */
  @VisibleForTesting
  void ensureAdminUserExists() {
    LOGGER.info("Guaranteeing that the admin user exists");
    IBasicRepositoryUserInfo superUserInfo = getUserInfo(ExternalRepositoryUser.SUPERUSER);
    IBasicRepositoryUserInfo adminUserInfo = getUserInfo(StandardRepositoryUser.ADMIN);

    // The superuser and admin user could be the same. In which case, we shouldn't mess with the admin user at all here.
    if (superUserInfo.getUsername().equals(adminUserInfo.getUsername())) {
      return;
    }

    IAppConfig app = getAppConfig();
    // Passwords are required unless the property is explicitly set to false.
    boolean requirePassword =
      app.<Boolean>getProperty(REQUIRE_PASSWORD_KEY, Boolean.class)
        .orElse(true);

    try (Connection connection = new PgsqlConnectionBuilder(app)
      .withFlavor(getFlavor())
      .withUser(ExternalRepositoryUser.SUPERUSER)
      .buildConnection()) {

      if (!m_userOperationHelper.doesUserExist(connection, adminUserInfo.getUsername())) {
        LOGGER.info("Admin user does not exist, we shall create it");
        // Created through the superuser connection, since the admin role may not exist yet to
        // connect as.
        m_userOperationHelper.createOrUpdateRole(connection, requirePassword, getExtendedUserInfo(StandardRepositoryUser.ADMIN));
      } else {
        LOGGER.info("Admin user already existed, so we did not try to create it.");
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void runPgRestoreInternal(Path passwordFile, Path tableOfContents, Path binaryDumpFile, File logFile) throws Exception {

    File schemasTOCFile = null;
    File notSchemasTOCFile = null;

    try {
      Path tempDir = getServiceEnvironment().getTempDir();
      File restoreSchemasLogFile = logFile.toPath().resolveSibling("pg_restore_toc.log").toFile();
      schemasTOCFile = Files.createTempFile(tempDir, "restore_schematoc", ".list").toFile();
      notSchemasTOCFile = Files.createTempFile(tempDir, "restore_notschematoc", ".list").toFile();

      // Restore the schema entries first, then everything else
      try (Stream<String> tocLines = Files.lines(tableOfContents)) {
        splitTOCFile(tocLines, SCHEMA_TOC_ENTRIES, schemasTOCFile, notSchemasTOCFile);

        super.runPgRestoreInternal(passwordFile, schemasTOCFile.toPath(), binaryDumpFile, restoreSchemasLogFile);
        super.runPgRestoreInternal(passwordFile, notSchemasTOCFile.toPath(), binaryDumpFile, logFile);
      }
    } finally {
      if (null != schemasTOCFile) {
        FileUtils.deleteQuietly(schemasTOCFile);
      }
      if (null != notSchemasTOCFile) {
        FileUtils.deleteQuietly(notSchemasTOCFile);
      }
    }
  }

  /**
   * Used by restore to iterate through the table of contents and split it
   * into two files based on a filter.
   *
   * @param tocEntries    The table of contents to split, in a stream
   * @param subStrings    The table of contents entries that should match selector
   * @param matchedFile   The file should contain elements that match selector
   * @param unmatchedFile The File should contain elements that do not match the selector
   */
  void splitTOCFile(Stream<String> tocEntries, Set<String> subStrings, File matchedFile, File unmatchedFile) throws IOException {
    // Both files are truncated, not appended to. Lines keep their original relative order within
    // each file.
    try (BufferedWriter matchedWriter = new BufferedWriter(new FileWriter(matchedFile, false));
         BufferedWriter unmatchedWriter = new BufferedWriter(new FileWriter(unmatchedFile, false))) {
      tocEntries.forEach(tocEntry -> {
        try {
          if (stringContains(tocEntry, subStrings)) {
            matchedWriter.write(tocEntry);
            matchedWriter.newLine();
          } else {
            unmatchedWriter.write(tocEntry);
            unmatchedWriter.newLine();
          }
        } catch (IOException e) {
          // The forEach lambda cannot throw a checked IOException, so it is wrapped unchecked.
          throw new RuntimeException("Could not create TOC files for restore", e);
        }
      });
    }
  }

  /**
   * Return true if the provided string matches any of the substrings provided.
   *
   * @param str        The string to match
   * @param substrings The substrings to match
   * @return True if str contains one of substrings
   */
  boolean stringContains(String str, Set<String> substrings) {
    // An empty set of substrings never matches, so every line would go to the unmatched file.
    for (String substring : substrings) {
      if (str.contains(substring)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void commitImpl(Properties state, Path backupPath) {
    // Stashed databases and roles are kept unless the setting is explicitly true.
    if (!getSettings().getBoolean(CLEANUP_STASHED_ITEMS, Boolean.FALSE)) {
      LOGGER.info("Not cleaning up stashed items");
      return;
    }

    try {
      Path passwordFile = Files.createTempFile(getServiceEnvironment().getTempDir(), "pgpassfile", null);
      getPgsqlUtils().withPasswordFile(passwordFile, () -> {
        dropStashedDatabases(state, passwordFile);
        dropStashedRoles(state, passwordFile);
        return null;
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void rollbackImpl(Properties state, Path backupPath) {
    try {
      Path passwordFile = Files.createTempFile(getServiceEnvironment().getTempDir(), "pgpassfile", null);
      getPgsqlUtils().withPasswordFile(passwordFile, () -> {
        restoreStashedDatabases(state, passwordFile);
        // Newly created roles are dropped before stashed roles are renamed back. A role restored
        // from the backup can hold the same name as a stashed original, and the rename back would
        // collide with it.
        deleteNewlyCreatedRoles(state, passwordFile);
        restoreStashedRoles(state, passwordFile);

        return null;
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void runPsqlRestoreScript(Properties state, Path backupPath, Path passwordFile) throws Exception {
    super.runPsqlRestoreScript(state, backupPath, passwordFile);

    // The SQL dump resets the users to the values in the backup, so the standard
    // users are updated again from the current configuration.
    LOGGER.info("Resetting passwords in database after running sql script from backup file");
    IAppConfig app = getAppConfig();
    boolean requirePassword =
      app.<Boolean>getProperty(REQUIRE_PASSWORD_KEY, Boolean.class)
        .orElse(true);

    try (Connection connection = new PgsqlConnectionBuilder(app)
      .withFlavor(getFlavor())
      .withUser(ExternalRepositoryUser.SUPERUSER)
      .buildConnection()) {
      for (StandardRepositoryUser user : StandardRepositoryUser.values()) {
        try {
          IBasicRepositoryUserInfo userInfo = getUserInfo(user);
          m_userOperationHelper.createOrUpdateUser(connection, requirePassword, userInfo.getUsername(), userInfo.getSecret(),
            Optional.of(userInfo.isEnabled()));
        } catch (RepositoryUserNotConfiguredException e) {
          LOGGER.info("User {} not configured; no password reset attempt will be made", user.name());
        }
      }
    }

    // Add the set of created roles, so we can undo them if the restore fails.
    updateCreatedRolesSet(state, passwordFile);
  }


  @Override
  protected void runExtractedRestoreScript(Properties state, Path backupSql, Path passwordFile) throws Exception {
    LOGGER.info("Using extracted  SQL file {} as a basis for a restore to external postgres", backupSql);
    Path tempFile = null;
    try {
      tempFile = Files.createTempFile(getServiceEnvironment().getTempDir(), "filteredpgrestore", "sql");
      try (Stream<String> fileLines = Files.lines(backupSql);
           Stream<String> sqlLines = filterRestoreSQL(fileLines)) {
        // The cast lets Files.write consume the stream lazily through its iterator instead of
        // collecting it first.
        Files.write(tempFile, (Iterable<String>) sqlLines::iterator);
      }
      super.runExtractedRestoreScript(state, tempFile, passwordFile);
    } finally {
      if (tempFile != null) {
        LOGGER.info("Deleting the filtered temp file {}", tempFile.toString());
        FileUtils.deleteQuietly(tempFile.toFile());
      }
    }
  }


  /**
   * An identity hook that subclasses override to rewrite or drop lines of the extracted SQL before
   * it runs.
   */
  protected Stream<String> filterRestoreSQL(Stream<String> lines) {
    return lines;
  }

  @Override
  protected void createMetadataRoles(Properties state, PgsqlBackupMetadata backupMetadata, Path passwordFile) {
    // Metadata role creation, migrations and the SQL script can each add roles. The created set is
    // refreshed after each one, so rollback drops everything added so far.
    super.createMetadataRoles(state, backupMetadata, passwordFile);
    updateCreatedRolesSet(state, passwordFile);
  }

  @Override
  protected void applyMigrations(Properties state, DatabaseMaintenance.Client client, String dbpath, Path passwordFile) throws Exception {
    super.applyMigrations(state, client, dbpath, passwordFile);
    updateCreatedRolesSet(state, passwordFile);
  }

  @Override
  protected PostgresRole tweakPostgresRoleForRestore(PostgresRole role) {
    role.m_replication = false;
    role.m_superuser = false;
    return role;
  }

  /**
   * Store the names of all roles in the database as-currently-is into the properties.
   * <p>
   * The baseline roles are used by {@link #updateCreatedRolesSet(Properties, Path)}.
   */
  void setBaselineRoles(Properties state, Path passwordFile) {
    List<String> existingRolenames = getPgsqlUtils().getExistingRolenames(passwordFile);
    // An empty role list leaves the property unset.
    if (!existingRolenames.isEmpty()) {
      state.setProperty(BASELINE_ROLES_PROPERTY_NAME, String.join(",", existingRolenames));
    }
  }

  /**
   * Set the created roles to every role in the database that wasn't in the baseline at the
   * beginning of the restore.
   * <p>
   * This is what we use to determine which roles we have to delete during a rollback.
   */
  protected void updateCreatedRolesSet(Properties state, Path passwordFile) {
    // If no baseline was recorded, every current role is treated as newly created and will be
    // dropped on rollback.
    List<String> baselineRoles = state.containsKey(BASELINE_ROLES_PROPERTY_NAME) ?
      Arrays.asList(state.getProperty(BASELINE_ROLES_PROPERTY_NAME).split(",")) :
      new ArrayList<>();
    List<String> currentRoleNames = getPgsqlUtils().getExistingRolenames(passwordFile);
    // If no roles are found, the previously recorded set is left unchanged.
    if (!currentRoleNames.isEmpty()) {
      // Copied before removeAll so the list returned by getExistingRolenames is not modified. Each
      // call recomputes the whole set from the baseline, so later calls replace earlier results
      // rather than adding to them.
      currentRoleNames = new ArrayList<>(currentRoleNames);
      currentRoleNames.removeAll(baselineRoles);
      state.setProperty(NEWLY_CREATED_ROLES_PROPERTY_NAME, String.join(",", currentRoleNames));
    }
  }

  /**
   * Existing workgroup and relationship databases in the postgres instance are renamed
   * so they don't get in the way of the target restore.
   */
  void stashDatabases(Properties state, Path passwordFile) {
    List<String> databasesToStash = Arrays.asList(WORKGROUP_DATABASE_NAME, RELATIONSHIP_DATABASE_NAME);
    List<String> stashedDatabases = new ArrayList<>();

    List<String> existingDatabases = getPgsqlUtils().getExistingDatabases(passwordFile);
    List<RenameObjectData> renameDatabaseDataList = databasesToStash.stream().
      filter(s -> existingDatabases.contains(s)).
      map(databaseToStash -> createRenameDatabaseData(existingDatabases, databaseToStash)).
      collect(Collectors.toList());

    // The property is rewritten after every successful rename. If a later rename fails, it lists
    // exactly the databases that restoreStashedDatabases must rename back.
    for (RenameObjectData renameObjectData : renameDatabaseDataList) {
      stashDatabase(renameObjectData, passwordFile);
      // Add to stashed databases progressively
      stashedDatabases.add(renameObjectData.delimitedPartsString());
      state.setProperty(STASHED_DATABASES_PROPERTY_NAME, String.join(",", stashedDatabases));
    }
  }

  /**
   * Create a RenameObjectData instance for databaseName.
   * <p>
   * This uses the {databasename}_bak pattern and numeric suffixes to ensure that a
   * renamed database doesn't take an existing database's name.
   */
  RenameObjectData createRenameDatabaseData(List<String> existingDatabaseNames, String databaseName) {
    // Each name is checked against the list taken before any renames. For example, if
    // workgroup_bak and workgroup_bak1 exist, the stash name becomes workgroup_bak2.
    String stashName = String.format("%s_bak", databaseName);
    int i = 0;
    while (existingDatabaseNames.contains(stashName)) {
      stashName = String.format("%s_bak%d", databaseName, ++i);
    }

    return new RenameObjectData(databaseName, stashName);
  }

  /**
   * Stash an existing database by renaming it to its stash name.
   */
  void stashDatabase(RenameObjectData renameData, Path passwordFile) {
    LOGGER.info("Backing up existing database {} by renaming it to {}",
      renameData.m_originalName, renameData.m_renamedName);
    renameDatabase(renameData.m_originalName, renameData.m_renamedName, passwordFile);
  }

  /**
   * Existing roles in the postgres instance are renamed unless they are Tableau roles,
   * start with one of the system prefixes, or are the superuser.
   */
  void stashNonSystemRoles(Properties state, Path passwordFile) {

    LOGGER.info("Stashing up non-system roles by renaming them");
    List<String> existingRolenames = getPgsqlUtils().getExistingRolenames(passwordFile);
    Stream<String> userRoles = filterOutTableauRoles(existingRolenames.stream());
    userRoles = filterOutSystemRoles(m_systemUserPrefixes, userRoles);

    List<RenameObjectData> renameRoleDataList = userRoles.map(role -> createRenameRoleData(existingRolenames, role)).
      collect(Collectors.toList());

    if (renameRoleDataList.isEmpty())
      return;

    List<String> renameStatements = renameRoleDataList.stream().map(
      renameRoleData -> String.format("ALTER ROLE \"%s\" RENAME TO \"%s\"",
        renameRoleData.m_originalName.replace("\"", "\"\""),
        renameRoleData.m_renamedName.replace("\"", "\"\"")))
      .collect(Collectors.toList());

    getPgsqlUtils().executeSqlCommandList(renameStatements, true, passwordFile);

    List<String> propertyParts =
      renameRoleDataList.stream().map(data -> data.delimitedPartsString()).collect(Collectors.toList());
    state.put(STASHED_ROLES_PROPERTY_NAME, String.join(",", propertyParts));
  }

  /**
   * Besides the prefix rule, the configured superuser is always kept, since the restore itself
   * connects as that user.
   */
  protected Stream<String> filterOutSystemRoles(Set<String> systemPrefixes, Stream<String> existingRolenames) {
    IBasicRepositoryUserInfo userInfo = getUserInfo(ExternalRepositoryUser.SUPERUSER);
    return existingRolenames.
      filter(s -> !usernameMatchesPrefix(systemPrefixes, s)).
      filter(s -> !s.equals(userInfo.getUsername())) // Exclude the super user from restore process
      ;
  }

  /**
   * A repository user that is not configured contributes no name. A role matching that user would
   * therefore be stashed like any other non-system role.
   */
  Stream<String> filterOutTableauRoles(Stream<String> existingRolenames) {
    Set<String> tableauRoleNames = new HashSet<>();
    Set<IRepositoryUser> iRepositoryUserSet = new HashSet<>();
    iRepositoryUserSet.addAll(Arrays.asList(StandardRepositoryUser.values()));
    iRepositoryUserSet.addAll(Arrays.asList(RelationshipRepositoryUser.values()));

    for (IRepositoryUser user : iRepositoryUserSet) {
      try {
        IBasicRepositoryUserInfo userInfo = getUserInfo(user);
        tableauRoleNames.add(userInfo.getUsername());
      } catch (RepositoryUserNotConfiguredException e) {
        LOGGER.warn("Repository user {} not configured", user.name());
      }

    }
    return existingRolenames.filter(s -> !tableauRoleNames.contains(s));
  }

  /**
   * Helper function to compute whether a username starts with any of the given prefixes.
   */
  boolean usernameMatchesPrefix(Set<String> prefixes, String username) {
    return prefixes.stream().anyMatch(username::startsWith);
  }

  /**
   * Helper function to generate a single drop statement
   */
  String createDropRoleCommand(String role) {
    return String.format("DROP ROLE \"%s\"", role.replace("\"", "\"\""));
  }

  /**
   * Entries have the form original:stashed, and the rename goes from the stashed name back to the
   * original. A malformed entry returns null, and callers filter it out.
   */
  String createRenameRoleCommandForRollback(String nameAndStashedNamePair) {
    String[] pair = nameAndStashedNamePair.split(":");
    if (pair.length != 2) {
      LOGGER.warn("Cannot create alter role statement for stashed pair {}", nameAndStashedNamePair);
      return null;
    }
    return String.format("ALTER ROLE \"%s\" RENAME TO \"%s\"",
      pair[1].replace("\"", "\"\""), pair[0].replace("\"", "\"\""));
  }

  /**
   * Create a RenameObjectData instance for role.
   * <p>
   * This uses the {rolename}_bak pattern and numeric suffixes to ensure that a renamed role
   * doesn't take an existing role's name
   */
  RenameObjectData createRenameRoleData(List<String> existingRolenames, String role) {
    String stashName = String.format("%s_bak", role);
    int i = 0;
    while (existingRolenames.contains(stashName)) {
      stashName = String.format("%s_bak%d", role, ++i);
    }

    return new RenameObjectData(role, stashName);
  }


  /**
   * Drop roles specified by STASHED_ROLES_PROPERTY_NAME.
   * <p>
   * This happens on commit, when cleanup of stashed items is enabled.
   */
  void dropStashedRoles(Properties state, Path passwordFile) {
    String prop = state.getProperty(STASHED_ROLES_PROPERTY_NAME);
    if (Strings.isNullOrEmpty(prop))
      return;
    LOGGER.info("Dropping roles that were stashed prior to restoring");

    // Only the stashed half of each pair is dropped. Splitting with limit 2 and rejecting a second
    // ':' skips any entry that is not exactly one pair.
    Stream<String> nameAndStashNamePair = Stream.of(prop.split(","));
    List<String> dropRolesCommands = nameAndStashNamePair
      .map(pair -> pair.split(":", 2))
      .filter(array -> array.length == 2 && !array[1].contains(":"))
      .map(array -> createDropRoleCommand(array[1]))
      .collect(Collectors.toList());

    // The property is cleared before the drops run, so these entries are not acted on again by a
    // later commit or rollback.
    state.remove(STASHED_ROLES_PROPERTY_NAME);
    getPgsqlUtils().executeSqlCommandList(dropRolesCommands, false, passwordFile);
  }

  /**
   * Drop all roles created since the last save to the NEWLY_CREATED_ROLES_PROPERTY_NAME field
   * in the state object.
   */
  void deleteNewlyCreatedRoles(Properties state, Path passwordFile) {
    String property = state.getProperty(NEWLY_CREATED_ROLES_PROPERTY_NAME);
    if (Strings.isNullOrEmpty(property))
      return;

    // The property is left in place after the drops.
    Stream<String> rolesToDelete = Stream.of(property.split(","));
    List<String> dropRoleCommands = rolesToDelete
      .map(s -> createDropRoleCommand(s))
      .collect(Collectors.toList());

    getPgsqlUtils().executeSqlCommandList(dropRoleCommands, false, passwordFile);
  }

  /**
   * Restore roles specified with STASHED_ROLES_PROPERTY_NAME by renaming them back.
   * Entries that are not a name:stashedName pair are skipped.
   * <p>
   * This happens when restore has been rolled back.
   */
  void restoreStashedRoles(Properties state, Path passwordFile) {
    String prop = state.getProperty(STASHED_ROLES_PROPERTY_NAME);
    if (Strings.isNullOrEmpty(prop))
      return;

    Stream<String> nameAndStashedNamePair = Stream.of(prop.split(","));
    List<String> renameRoleCommands = nameAndStashedNamePair.map(s -> createRenameRoleCommandForRollback(s)).
      filter(s -> !Strings.isNullOrEmpty(s)).collect(Collectors.toList());

    // Cleared before the renames run, in the same way as on commit.
    state.remove(STASHED_ROLES_PROPERTY_NAME);
    getPgsqlUtils().executeSqlCommandList(renameRoleCommands, false, passwordFile);
  }

  /**
   * Restore databases specified with STASHED_DATABASES_PROPERTY_NAME.
   * <p>
   * Called on rollback and when stashing fails while preparing the target database.
   *
   * @param state        The commit state object
   * @param passwordFile The password file
   */
  void restoreStashedDatabases(Properties state, Path passwordFile) {
    String prop = state.getProperty(STASHED_DATABASES_PROPERTY_NAME);
    if (Strings.isNullOrEmpty(prop))
      return;

    Stream<String> nameAndStashedNamePair = Stream.of(prop.split(","));
    // A malformed entry throws from fromDelimitedPartsString and stops the remaining renames. The
    // property is removed only after every entry has been restored.
    nameAndStashedNamePair.
      map(RenameObjectData::fromDelimitedPartsString).
      forEach(renameObjectData -> restoreStashedDatabase(renameObjectData, passwordFile)
      );

    state.remove(STASHED_DATABASES_PROPERTY_NAME);
  }

  /**
   * Rename a stashed database back to its original name.
   * <p>
   * If a database with the original name currently exists, it is dropped first.
   */
  void restoreStashedDatabase(RenameObjectData renameObjectData, Path passwordFile) {
    LOGGER.info("Restoring stashed database {}", renameObjectData.m_originalName);
    // The database restored under the original name has to be dropped first, or the rename back
    // would collide with it.
    dropDatabaseIfExists(renameObjectData.m_originalName, passwordFile);
    renameDatabase(renameObjectData.m_renamedName, renameObjectData.m_originalName, passwordFile);
  }

  /**
   * Drop the stashed databases. We do this on commit, if allowed to by configuration.
   */
  void dropStashedDatabases(Properties state, Path passwordFile) {
    String prop = state.getProperty(STASHED_DATABASES_PROPERTY_NAME);
    if (Strings.isNullOrEmpty(prop))
      return;

    Stream<String> nameAndStashedNamePair = Stream.of(prop.split(","));
    nameAndStashedNamePair.
      map(RenameObjectData::fromDelimitedPartsString).
      forEach(renameObjectData -> dropDatabaseIfExists(renameObjectData.m_renamedName, passwordFile)
      );
    state.remove(STASHED_DATABASES_PROPERTY_NAME);
  }

  void setAllowConnectionsOnDatabase(String databaseName, boolean allowConnections, Path passwordFile) {
    LOGGER.info("Setting connections allowed on database {} : {}", databaseName, allowConnections);
    String allow = (allowConnections) ? "TRUE" : "FALSE";
    String sql = String.format("ALTER DATABASE \"%s\" WITH ALLOW_CONNECTIONS %s", databaseName, allow);
    getPgsqlUtils().executeSqlStatement(sql, true, passwordFile);
  }

  void disconnectUsersFromDatabase(String databaseName, Path passwordFile) {
    LOGGER.info("Disconnecting all users from database {}", databaseName);
    // The current activity is logged before termination so that the sessions being killed can be
    // traced afterwards.
    List<String> currentUsers = getPgsqlUtils().executeSqlStatement(
    "SELECT datid, datname, pid, usename, application_name, backend_start, state, query FROM pg_stat_activity",
            true, passwordFile);
    LOGGER.info("The current users are connected to the database: {}", String.join(";", currentUsers));
    // Single quotes are doubled because the name is embedded in a string literal.
    String disconnectUsers =
      String.format("SELECT PG_TERMINATE_BACKEND(pid) FROM pg_stat_activity WHERE datname = '%s'", databaseName.replace("'", "''"));
    getPgsqlUtils().executeSqlStatement(disconnectUsers, true, passwordFile);
  }

  /**
   * Order matters: block new connections, terminate existing ones, then rename, because PostgreSQL
   * refuses to rename a database that has open connections. If any step fails, connections are
   * allowed again on the old name before the error is rethrown. A null or empty name on either
   * side makes this a no-op.
   */
  void renameDatabase(String fromName, String toName, Path passwordFile) {
    if (Strings.isNullOrEmpty(fromName) || Strings.isNullOrEmpty(toName))
      return;

    LOGGER.info("Starting to rename database {} to {}", fromName, toName);


    // Prevent most connections to the database
    setAllowConnectionsOnDatabase(fromName, false, passwordFile);

    // Attempt to disconnect all users
    try {
      disconnectUsersFromDatabase(fromName, passwordFile);
    } catch (Exception e) {
      LOGGER.warn("Could not disconnect users from {}", fromName);
      setAllowConnectionsOnDatabase(fromName, true, passwordFile);
      throw new RuntimeException(e);
    }

    // Attempt to give the fromName database the toName name.
    LOGGER.warn("Now renaming database {} to {}", fromName, toName);
    String renameSql = String.format("ALTER DATABASE \"%s\" RENAME TO \"%s\"", fromName, toName);
    try {
      getPgsqlUtils().executeSqlStatement(renameSql, true, passwordFile);
    } catch (Exception e) {
      LOGGER.warn("Could not rename database {} to {}", fromName, toName);
      setAllowConnectionsOnDatabase(fromName, true, passwordFile);
      throw new RuntimeException(e);
    }

    // Allow the renamed database
    setAllowConnectionsOnDatabase(toName, true, passwordFile);
  }

  void dropDatabaseIfExists(String databaseName, Path passwordFile) {
    if (Strings.isNullOrEmpty(databaseName))
      return;

    LOGGER.info("Dropping database {} if it exists", databaseName);
    List<String> existingDatabases = getPgsqlUtils().getExistingDatabases(passwordFile);
    // A missing database is not an error. The method returns without changing connection settings.
    if (!existingDatabases.contains(databaseName)) {
      LOGGER.info("No database {} exists; cannot drop it", databaseName);
      return;
    }

    // Prevent most connections to the database
    setAllowConnectionsOnDatabase(databaseName, false, passwordFile);

    // Attempt to disconnect all users
    try {
      disconnectUsersFromDatabase(databaseName, passwordFile);
    } catch (Exception e) {
      LOGGER.info("Could not disconnect users to drop database {}", databaseName);
      // Connections are allowed again so the database is not left unusable when the drop is
      // abandoned.
      setAllowConnectionsOnDatabase(databaseName, true, passwordFile);
      throw new RuntimeException(e);
    }

    getPgsqlUtils().dropDatabase(databaseName, passwordFile);
  }

  /**
   * Serialized as "original:renamed" for the state properties, so neither name may contain ':' or
   * ','.
   */
  static class RenameObjectData {
    String m_originalName;
    String m_renamedName;

    public RenameObjectData(String originalName, String renamedName) {
      m_originalName = originalName;
      m_renamedName = renamedName;
    }

    /**
     * Exactly one ':' is required. Anything else throws IllegalArgumentException.
     */
    public static RenameObjectData fromDelimitedPartsString(String delimintedString) {
      String[] pair = delimintedString.split(":");
      if (pair.length != 2) {
        throw new IllegalArgumentException("Invalid string format for RenameObjectData: " + delimintedString);
      }
      return new RenameObjectData(pair[0], pair[1]);
    }

    public String delimitedPartsString() {
      return String.format("%s:%s", m_originalName, m_renamedName);
    }

  }
}
