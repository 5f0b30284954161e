package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.entities.Shelves;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayout;
import com.elverel.recommendations.exceptions.MalformedDataException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class filters the column ids in a view data to only include supported
 * shelves and encoding types.
 * 
 * Any computations performed by this class will throw a runtime exception if
 * violations of the above criteria exist.
 * 
 * This class is responsible for: 
 * 1) checking validity of the column ids each time they
 * are used, and 
 * 2) providing a map between unique column name and column id.
 */
public class FilteredViewData implements IViewData {
  private final IViewData m_viewData;
  private final Shelves m_shelves;
  private final Set<Integer> m_supportedMeasureColumnIds;
  private final Set<Integer> m_allSupportedColumnIds;
  private final Map<Integer, String> m_columndIdToUniqueColumnName;
  private final Map<String, Integer> m_uniqueColumnNameToColumnId;

  /**
   * ctor.
   * @param viewData view data to wrap.
   * @param viewLayout that viewData is based off of
   * @throws MalformedDataException If viewData isn't coming back as expected.
   */
  public FilteredViewData(final IViewData viewData,
      final IViewLayout viewLayout) throws MalformedDataException {

    m_viewData = viewData;
    m_shelves = new Shelves(viewLayout.getEncodedFields());
    // m_viewData and m_shelves must be assigned before this call, because it reads both of them.
    m_supportedMeasureColumnIds = calculateSupportedMeasureColumnIds();

    m_allSupportedColumnIds = new HashSet<Integer>();
    m_allSupportedColumnIds.addAll(m_supportedMeasureColumnIds);
    // Dimension ids are taken from the wrapped data unfiltered. Only measures are narrowed to
    // those that appear on a supported shelf.
    m_allSupportedColumnIds.addAll(getDimensionColumnIds());

    m_columndIdToUniqueColumnName = createColumnMapping(m_allSupportedColumnIds);
    // Collectors.toMap throws IllegalStateException if two supported column ids share one unique
    // name. It throws NullPointerException if a name is null.
    m_uniqueColumnNameToColumnId =
        invertMap(m_columndIdToUniqueColumnName);
  }

  @Override
  public int getNumberOfRows() {
    return m_viewData.getNumberOfRows();
  }

  @Override
  public int getNumberOfMarks() {
    // Only supported measures count, so 10 rows with 3 supported measures gives 30 marks. The int
    // product is not range-checked.
    return getNumberOfRows() * getSupportedMeasureColumnIds().size();
  }

  @Override
  public Set<Integer> getDimensionColumnIds() {
    return m_viewData.getDimensionColumnIds();
  }

  @Override
  public Set<Integer> getSupportedMeasureColumnIds() {
    return m_supportedMeasureColumnIds;
  }

  @Override
  public Map<String, Object> getRowData(final int rowId,
      final Set<Integer> columnIds) {
    // The whole request is rejected if any id is outside the supported measures and dimensions. An
    // empty set always passes.
    if (containsUnsupportedColumnIds(columnIds)) {
      throw new TableauRuntimeException(
          String.format("Tried to get row data of invalid column ids: %s",
              columnIds),
          new ServerStatusInfo(new TableauErrorCode(22856751),
              TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
    return m_viewData.getRowData(rowId, columnIds);
  }

  @Override
  public Map<String, Object> getRowData(final int rowId, final int columnId) {
    // A single id goes through the same validation as a set.
    return getRowData(rowId, Collections.singleton(columnId));
  }

  @Override
  public int getColumnIdFromUniqueName(final String uniqueColumnName) {
    // Only supported columns are mapped, so the name of a filtered-out column throws here instead
    // of falling through to the wrapped data.
    if (m_uniqueColumnNameToColumnId.containsKey(uniqueColumnName)) {
      return m_uniqueColumnNameToColumnId.get(uniqueColumnName);
    }
    throw new TableauRuntimeException(
        String.format(
            "Tried to get column id of non existent unique column name: %s",
            uniqueColumnName), new ServerStatusInfo(
            new TableauErrorCode(22856746),
            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Override
  public String getUniqueColumnName(final int columnId) {
    // Ids that were filtered out, or that never existed, throw here instead of being looked up in
    // the wrapped data.
    if (m_columndIdToUniqueColumnName.containsKey(columnId)) {
      return m_columndIdToUniqueColumnName.get(columnId);
    }
    throw new TableauRuntimeException(
        String.format("Tried to get unique column name of non existent column id: %d",
            columnId), new ServerStatusInfo(
            new TableauErrorCode(22856748),
            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  private Map<Integer, String> createColumnMapping(final Set<Integer> supportedColumnIds) {
    return supportedColumnIds.stream().collect(
        Collectors.toMap(columnId -> columnId,
            columnId -> m_viewData.getUniqueColumnName(columnId)));
  }

  /**
   * Values become keys, so duplicate values throw IllegalStateException.
   */
  private static <V, K> Map<V, K> invertMap(final Map<K,V> map) {
    return map.entrySet().stream().collect(
        Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
  }

  /**
   * They have to pass 2 criteria:
   * 1) the encoding shelf must be supported.
   * 2) the encoding type must be supported.
   * @return The unique column names of supported encoding items.
   */
  private Set<String> findSupportedEncodingUniqueColumnNames() {
    // Only items on the encoding shelf are checked here. Tooltip and level-of-detail encodings are
    // dropped.
    return m_shelves.getShelfItems("encoding-shelf")
        .stream()
        .filter(shelfItem ->
                isEncodingTypeSupported(shelfItem.getEncodingType()))
        .map(shelfItem -> shelfItem.getFieldName())
        .collect(Collectors.toSet());
  }

  /**
   * Every item on these shelves is supported, whatever its encoding type.
   */
  private static final List<String> NON_ENCODING_SUPPORTED_SHELF_TYPES =
      new ArrayList<String>(Arrays.asList(
          "columns-shelf"
          , "rows-shelf"
          , "pages-shelf"
          , "filter-shelf"
          , "image-shelf"
          , "measures-shelf"
          , "show-me-shelf"
          , "cluster-shelf"
          ));

  /**
   * @return the unique column names of supported shelf items
   */
  private Set<String> findAllSupportedUniqueColumnNames() {

    final Set<String> supportedDisplayNames = new HashSet<String>();

    // Add non-encoded shelf items
    supportedDisplayNames.addAll(
        m_shelves.getShelfItems(NON_ENCODING_SUPPORTED_SHELF_TYPES)
        .stream()
        .map(shelfItem -> shelfItem.getFieldName())
        .collect(Collectors.toList()));

    // Add encoded shelf items
    supportedDisplayNames.addAll(findSupportedEncodingUniqueColumnNames());

    return supportedDisplayNames;
  }

  /**
   * A measure whose unique name is on no supported shelf is dropped. If no shelf qualifies, the
   * result is empty and getNumberOfMarks returns 0.
   */
  private Set<Integer> calculateSupportedMeasureColumnIds() {

    // Calculate supported labels
    final Set<String> supportedLabels = findAllSupportedUniqueColumnNames();

    // only returns those measure columns that appear in the shelves
    final Set<Integer> supportedMeasureColumnIds =
        m_viewData.getSupportedMeasureColumnIds()
        .stream()
        .filter(columnId ->
            supportedLabels.contains(
                m_viewData.getUniqueColumnName(columnId)))
        .collect(Collectors.toSet());

    return supportedMeasureColumnIds;
  }

  private boolean containsUnsupportedColumnIds(final Set<Integer> columnIds) {
    return !m_allSupportedColumnIds.containsAll(columnIds);
  }

  private boolean isEncodingTypeSupported(final String encodingType) {
    // Every encoding type except these two is supported. A null type throws NullPointerException.
    return !encodingType.equals("tooltip-encoding") &&
        !encodingType.equals("level-of-detail-encoding");
  }
}
