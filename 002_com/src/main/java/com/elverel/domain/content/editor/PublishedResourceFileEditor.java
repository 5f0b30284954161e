package com.elverel.domain.content.editor;

import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Provides ways to edit published resource files so that their extract references match those of another file of
 * the same type.
 * <p>
 * Note that the actual editing functionality happens in the two functions passed into the constructor; this class
 * provides the methods to determine what changes are required.
 * <p>
 * {@link #updateExtractReferences(Collection, Collection)} and
 * {@link #updateRootExtractConnectionReferences(Collection, Collection)} return
 * edits that set the <em>dbname</em> attribute to the target's corresponding value.
 */
public abstract class PublishedResourceFileEditor {

  /**
   * Creates an edit from a datasource name and a new extract database name.
   */
  private final BiFunction<String, String, IFileEdit> m_extractReplacementFunction;

  /**
   * Creates an edit from a root extract connection name and a new extract database name.
   */
  private final BiFunction<String, String, IFileEdit> m_rootExtractConnectionReplacementFunction;

  PublishedResourceFileEditor(BiFunction<String, String, IFileEdit> extractReplacementFunction,
      BiFunction<String, String, IFileEdit> rootExtractConnectionReplacementFunction) {

    m_extractReplacementFunction = extractReplacementFunction;
    m_rootExtractConnectionReplacementFunction = rootExtractConnectionReplacementFunction;
  }

  /**
   * Update the extract references of the "from" datasources with active extracts to the extract database of the
   * "to" datasource with the same name and extract class (compared ignoring case).
   *
   * @param from                 The "from" datasources, whose references to extracts will be modified if necessary.
   * @param to                   The datasources whose extract databases are used.
   */
  public IFileEdit updateExtractReferences(final Collection<DatasourceInfo> from, final Collection<DatasourceInfo> to) {

    // Datasources without an active extract are never edited.
    final Collection<DatasourceInfo> fromExtracts = from.stream()
            .filter(DatasourceInfo::hasActiveExtract)
            .collect(Collectors.toList());

    // Collectors.toMap throws IllegalStateException if two active-extract "to" datasources share a
    // name.
    final Map<String, DatasourceInfo> toExtracts = to.stream()
            .filter(DatasourceInfo::hasActiveExtract)
            .collect(Collectors.toMap(DatasourceInfo::getName, Function.identity()));

    // Names must match exactly, but extract classes are compared ignoring case, so "hyper" matches
    // "Hyper". Duplicate "from" names all receive the same target database, so a later entry
    // overriding an earlier one during merge changes nothing.
    Optional<IFileEdit> change =  fromExtracts.stream()
            .filter(info -> toExtracts.containsKey(info.getName()))
            .filter(info -> info.getExtractClass().equalsIgnoreCase(
                            toExtracts.get(info.getName()).getExtractClass()))
            .map(info -> m_extractReplacementFunction.apply(info.getName(), toExtracts.get(info.getName()).getExtractDatabase()))
            .reduce(IFileEdit::merge);

    // With no matches the caller still gets an edit, one that returns the input file.
    return change.orElse(IFileEdit.noOp());
  }

  /**
   * Update the Hyper or TDE root extract connections of the "from" datasources to use the database name of the
   * "to" connection with the same caption (or name, if there is no caption) and the same connection class.
   *
   * @param from the "from" datasources, whose root extract connections will be modified if necessary
   * @param to the "to" datasources, whose connection database names are used
   * @return an edit combining all required connection changes, or a no-op edit if there are none
   */
  public IFileEdit updateRootExtractConnectionReferences(final Collection<DatasourceInfo> from,
      final Collection<DatasourceInfo> to) {

    // Only Hyper or TDE connections are candidates on both sides.
    final Predicate<ConnectionInfo> isRootExtractConnection = ConnectionInfo::isHyperOrTDEConnection;

    final Collection<ConnectionInfo> fromTDEConnections = from.stream()
        .flatMap(datasourceInfo -> datasourceInfo.getConnections().stream())
            .filter(isRootExtractConnection)
            .filter(info -> ResourceFileProperties.getConnectionCaptionOrName(info) != null)
            .collect(Collectors.toList());

    // Keyed by caption or name. toMap throws IllegalStateException on two "to" connections with
    // the same key.
    final Map<String, ConnectionInfo> toTDEConnections = to.stream()
            .flatMap(datasourceInfo -> datasourceInfo.getConnections().stream())
            .filter(isRootExtractConnection)
            .filter(info -> ResourceFileProperties.getConnectionCaptionOrName(info) != null)
            .collect(Collectors.toMap(ResourceFileProperties::getConnectionCaptionOrName, Function.identity()));

    final Optional<IFileEdit> change =
            fromTDEConnections.stream()
                .filter(info -> toTDEConnections.containsKey(ResourceFileProperties.getConnectionCaptionOrName(info)))
                .filter(info -> info.getConnectionClass().equals(
                        toTDEConnections.get(ResourceFileProperties.getConnectionCaptionOrName(info)).getConnectionClass()))
                .map(info -> m_rootExtractConnectionReplacementFunction.apply(info.getName(),
                        toTDEConnections.get(ResourceFileProperties.getConnectionCaptionOrName(info)).getConnectionDBName()))
                .reduce(IFileEdit::merge);

    // With no matches the caller still gets an edit, one that returns the input file.
    return change.orElse(IFileEdit.noOp());
  }
}
