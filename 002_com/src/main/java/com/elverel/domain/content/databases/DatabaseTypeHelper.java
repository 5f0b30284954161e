package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.types.DatabaseTypeSpecificHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Dispatches database operations to the DatabaseTypeSpecificHelper registered for each type of
 * database.
 */
@Component
public class DatabaseTypeHelper {
  /**
   * Initialized before the constructor body runs, so the lambda there can already log.
   */
  protected Logger m_logger = LoggerFactory.getLogger(DatabaseTypeHelper.class);

  /**
   * A map for the DatabaseType to its DBTypeSpecificHelper so one class's numerous methods are not
   * littered with complicated class casting.
   */
  @SuppressWarnings("SpringJavaAutowiredMembersInspection")
  Map<IDatabase.DatabaseType, DatabaseTypeSpecificHelper> m_typeToHelperMap;

  @Autowired
  public DatabaseTypeHelper(final List<DatabaseTypeSpecificHelper> typeSpecificHelpers) {
    // toMap throws IllegalStateException if two helpers report the same type, so each DatabaseType
    // may have at most one helper. The resulting map cannot be modified.
    m_typeToHelperMap =
        Collections.unmodifiableMap(
            typeSpecificHelpers
                .stream()
                .map(
                    it -> {
                      // Logs once per helper as the map is built.
                      m_logger.info("Discovered database type helper: " + it.getType().toString());
                      return it;
                    })
                .collect(Collectors.toMap(sth -> sth.getType(), sth -> sth)));
  }

  /**
   * Sets any fields specific to the database type given in the params
   *
   * @param database The database for which the fields are being set
   * @param params The params holding the database type and its extended properties
   */
  void setExtendedProperties(
      DatabaseAsset database, DatabaseParams params) {
    // The helper is chosen by the type in params, not by any type already on the database.
    getTypeHelperForType(params.getType()).setExtendedProperties(database, params.getExtendedProperties());
  }

  String[] getTypeSpecificFieldsForDatabaseLock(DatabaseParams database) {
    return getTypeHelperForType(database.getType()).getTypeSpecificFieldsForDatabaseLock(database);
  }

  public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseAsset database) {
    return getTypeHelperForType(database.getType()).getTypeSpecificFieldsForDatabaseLock(database);
  }

  DatabaseAsset findDatabaseByParams(int siteId, DatabaseParams params, boolean safeFindEnabled) {
    return getTypeHelperForType(params.getType()).findDatabaseByParams(siteId, params, safeFindEnabled);
  }

  DatabaseParams getCanonicalizedDatabaseParams(DatabaseParams databaseParams) {
    return getTypeHelperForType(databaseParams.getType()).getCanonicalizedDatabaseParams(databaseParams);
  }

  /**
   * Given a requested database type, fetch the type-specific helper from the map of database
   * type to its helper.
   *
   * @param type Type of database to retrieve helper functions for
   */
  private
      DatabaseTypeSpecificHelper
      getTypeHelperForType(IDatabase.DatabaseType type) {
    // A type with no registered helper, including null, fails here with IllegalArgumentException.
    // Callers never receive a null helper.
    DatabaseTypeSpecificHelper retval = m_typeToHelperMap.get(type);
    if (retval == null) {
      throw new IllegalArgumentException("Unrecognized database type: " + type);
    }
    return retval;
  }
}
