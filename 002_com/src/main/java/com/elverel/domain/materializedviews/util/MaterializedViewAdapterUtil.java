package com.elverel.domain.materializedviews.util;

import com.google.common.collect.Sets;
import com.elverel.domain.materializedviews.CapturedLogicalQuery;
import com.elverel.domain.materializedviews.ICapturedLogicalQuery;
import com.elverel.domain.materializedviews.IMaterializedQuery;
import com.elverel.domain.materializedviews.IMaterializedQueryStatistics;
import com.elverel.domain.materializedviews.IMaterializedView;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.MaterializedQueryStatistics;
import com.elverel.domain.materializedviews.MaterializedView;
import com.elverel.domain.materializedviews.MaterializedViewConnection;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.ViewAccelerationStatus;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsQueryStoreEntity;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Util class for Materialized Views Adapter.
 *
 */
public class MaterializedViewAdapterUtil
{
    /*
     * Private Static Variables
     */
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewAdapterUtil.class);

    private static final String XML_TAG_SHEET = "sheet";

    private static final String XML_ATTR_SHEET_NAME = "sheet-name";

    private static final String XML_TAG_QUERY_MATERIALIZATION_STATS = "query-materialization-stats";

    private static final String XML_ATTR_HYPER_MATERIALIZED = "hyper-materialized";

    private static final String XML_ATTR_EQC_MATERIALIZED = "eqc-materialized";

    /**
     * Written by serializeConnectionAttrsToJson, filled from NAME when the map lacks this key.
     */
    private static final String CONNECTION_ID = "connectionId";

    private static final String NAME = "name";

    /**
     * Creates CapturedLogicalQuery object from MaterializedViewsQueryStoreEntity
     * @param entity MaterializedViewsQueryStoreEntity to convert from
     * @return ICapturedLogicalQuery
     */
    public static ICapturedLogicalQuery createCapturedLogicalQueryFromEntity(MaterializedViewsQueryStoreEntity entity)
    {
        final Set<String> sheetLuids = splitString(entity.getSheetLuids(), ",");
        final Set<String> userLuids = splitString(entity.getUserLuids(), ",");
        final String connectionInfo = entity.getConnectionInfo();
        // connectionInfo must be JSON array text. Both the parsed maps and the raw string are
        // passed on.
        final List<Map<String, String>> connectionInfoMaps = deSerializeMapsFromJsonString(connectionInfo);

        return new CapturedLogicalQuery(entity.getWorkbookLuid(), entity.getLogicalQueryXml(), entity.getMetadata(),
            connectionInfoMaps, connectionInfo, userLuids, sheetLuids, entity.getCount(), entity.getCacheHitCount(),
            entity.getBootstrapQueryCount(), entity.getSumPrebufferedBytes(), entity.getSumElapsedInSec(), entity.getSavedAt());
    }

    /**
     * Splits a String into a Set of Strings by the provided delimiter
     * @param str the String to split
     * @param delimiter how to split the str
     * @return Set of Strings
     */
    public static Set<String> splitString(String str, String delimiter)
    {
        if (!StringUtils.isEmpty(str))
        {
            // The delimiter is a regular expression, because it goes to String.split. Trailing
            // empty pieces are dropped and duplicates collapse, so "a,,b,a," gives {"a", "", "b"}.
            return Sets.newHashSet(Arrays.asList(str.split(delimiter)));
        }
        else
        {
            // Null or empty input yields an empty mutable set, never null.
            return Sets.newHashSet();
        }
    }

    /**
     * Construct IMaterializedView object from MaterializedViewEntity and IMaterializedQuery.
     * @param siteId               the site ID
     * @param mvEntity               Given MaterializedViewEntity
     * @param materializedQuery      IMaterializedQuery value of the mv object
     * @param materializedViewsEncryptionService       The MaterializedViewsEncryptionService
     * @return IMaterializedView object
     */
    public static IMaterializedView createMaterializedViewObjectFromEntity(int siteId,
        MaterializedViewEntity mvEntity,
        IMaterializedQuery materializedQuery,
        MaterializedViewsEncryptionService materializedViewsEncryptionService)
    {
        final IMaterializedQueryStatistics queryStats =
            new MaterializedQueryStatistics(mvEntity.getQueryResultSizeLowerBoundInBytes(),
                mvEntity.getQueryResultSizeUpperBoundInBytes(), mvEntity.getElapsedQuerySeconds());

        // The entity must carry a connection, because it is dereferenced without a check.
        final MaterializedViewsConnectionEntity connection = mvEntity.getConnection();

        final Map<String, String> materializedViewsConnAttrs = deSerializeConnectionAttrs(connection.
            getSerializedMaterializedViewConnectionAttributes());

        // Only the materialized view attribute map receives the key, never the source attributes
        // built below. This map is the new one made by deSerializeConnectionAttrs, so writing to
        // it touches nothing else.
        addEncryptionKeyIfNeeded(siteId, connection.getEncryptionKeyId(), materializedViewsConnAttrs,
            materializedViewsEncryptionService);

        final IMaterializedView materializedView = new MaterializedView(
            connection.getLogicalQueryCacheKeyXML(),
            mvEntity.getTableName(),
            connection.getMaterializedViewDirectorySosId(),
            mvEntity.getWorkbookId(),
            mvEntity.getWorkbookRevision(),
            materializedQuery,
            queryStats,
            materializedViewsConnAttrs,
            deSerializeConnectionAttrs(connection.getSerializedSourceConnectionAttributes()));

        return materializedView;
    }

    /**
     * Saves the encryption key on the provided map if present for the corresponding kekId
     * @param siteId        The site id
     * @param encryptionKeyId      The key to be used to fetch encryption key
     * @param materializedViewsConnAttrs Map of connection attrs
     * @param materializedViewsEncryptionService The materialized Views encryption service impl
     */
    private static void addEncryptionKeyIfNeeded(int siteId,
        String encryptionKeyId,
        Map<String, String> materializedViewsConnAttrs,
        MaterializedViewsEncryptionService materializedViewsEncryptionService)
    {
        final String encryptionKey = materializedViewsEncryptionService.getEncryptionKey(siteId,
            encryptionKeyId);

        // With no key the map is unchanged. With a key, it replaces any "encryption-key" entry
        // read from the serialized attributes.
        if (encryptionKey != null)
        {
            materializedViewsConnAttrs.put("encryption-key", encryptionKey);
        }
    }

    /**
     * Creates a MaterializedViewsConnectionEntity from the given view params.
     *
     * @param viewParams Materialized View Params
     * @param siteId id of the site
     * @return MaterializedViewsConnectionEntity entity
     */
    public static MaterializedViewsConnectionEntity createMaterializedViewEntityFromObject(MaterializedViewParams viewParams,
                                                                                           int siteId)
    {
        final MaterializedViewsConnectionEntity mvConnEntity = new MaterializedViewsConnectionEntity();

        mvConnEntity.setSiteId(siteId);

        mvConnEntity.setDatasourceName(viewParams.getDataSourceName());

        mvConnEntity.setEncryptionKeyId(viewParams.getKekId());

        // For a view that is not materialized, only site, data source name and key id are set
        // here. Attribute, directory and cache-key fields are left unset, and they read back as
        // empty attribute maps.
        if (viewParams.isMaterialized())
        {
            mvConnEntity.setSerializedSourceConnectionAttributes(serializeConnectionAttrs(viewParams
                .getSourceDataConnectionAttributes()));

            mvConnEntity.setMaterializedViewDirectorySosId(viewParams.getMaterializedViewDirectorySosId());

            mvConnEntity.setSerializedMaterializedViewConnectionAttributes(serializeConnectionAttrs(
                viewParams.getMaterializedViewConnectionAttributes()));

            mvConnEntity.setLogicalQueryCacheKeyXML(viewParams.getExtendedCacheKeyRelationXML());
        }

        return mvConnEntity;
    }

    /**
     * Creates string from HashMap of connection attributes.
     *
     * @param attributeMap map contains all the connection attribute names and values
     * @return String contains serialized map, empty if the map is null or empty
     */
    public static String serializeConnectionAttrs(Map<String, String> attributeMap)
    {
        final StringBuilder result = new StringBuilder();
        if (attributeMap != null)
        {
            for (Map.Entry<String, String> item : attributeMap.entrySet())
            {
                // Each entry becomes key<value>, concatenated in map iteration order, so {a=1,
                // b=2} becomes "a<1>b<2>". deSerializeConnectionAttrs reverses this only while
                // keys and values hold no '<' or '>'. A null value is written as the text "null".
                result.append(item.getKey() + "<" + item.getValue() + ">");
            }
        }

        return result.toString();
    }

    /**
     * Serialize given connection attributes into a json String.
     * @param attributeMap connection attributes map
     * @return Json string of connection attributes.
     */
    public static String serializeConnectionAttrsToJson(Map<String, String> attributeMap)
    {
        // A null or empty map gives "[]" rather than "[{}]". Both read back as an empty list.
        if (CollectionUtils.isEmpty(attributeMap))
        {
            return new JSONArray().toString();
        }

        JSONObject jsonObject = new JSONObject();
        // connectionId is taken from the name attribute only when the map has no connectionId. The
        // loop below then never overwrites it. For example, {name=db1} gives
        // [{"connectionId":"db1","name":"db1"}], with key order not fixed.
        if (!attributeMap.containsKey(CONNECTION_ID) && attributeMap.containsKey(NAME))
        {
            jsonObject.put(CONNECTION_ID, attributeMap.get(NAME));
        }

        for (Map.Entry<String, String> entry : attributeMap.entrySet())
        {
            jsonObject.put(entry.getKey(), entry.getValue());
        }

        // The output is always an array holding one object, the shape
        // deSerializeMapsFromJsonString reads.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        return jsonArray.toString();
    }

    /**
     * Deserialize the json string back into map, and assemble these maps in a list.
     * @param jsonString jsonString to be deserialized.
     * @return list of maps
     */
    public static List<Map<String, String>> deSerializeMapsFromJsonString(String jsonString)
    {
        final List<Map<String, String>> result = new ArrayList<>();
        // The input must be JSON array text. Otherwise the constructor throws JSONException, which
        // is not caught here.
        final JSONArray jsonObjects = new JSONArray(jsonString);
        for (int index = 0; index < jsonObjects.length(); index++)
        {
            final JSONObject jsonObject = jsonObjects.getJSONObject(index);
            // getNames returns null for an object with no fields. Such objects are skipped, so the
            // list can be shorter than the array.
            final String[] fieldNames = JSONObject.getNames(jsonObject);

            if (!ArrayUtils.isEmpty(fieldNames))
            {
                Map<String, String> map = new HashMap<>();
                for (String fieldName : fieldNames)
                {
                    map.put(fieldName, jsonObject.getString(fieldName));
                }

                result.add(map);
            }
        }

        return result;
    }

    /**
     * Create hash map object from string of connection attributes
     * and returns hash map object.
     *
     * @param attrString String contains name-value of attributes of a data connection
     * @return Map containing attributes from the string
     */
    public static Map<String, String> deSerializeConnectionAttrs(String attrString)
    {
        final Map<String, String> attrTable = new HashMap<String, String>();

        if (attrString == null || attrString.trim().isEmpty())
        {
            return attrTable;
        }

        // String.split drops trailing empty pieces. For example, "a<1>b<>" splits on '>' into
        // "a<1" and "b<", and "b<" splits on '<' into just "b". The result is {a=1, b=""}.
        final String[] keyVals = attrString.trim().split(">");
        for (String keyValStr: keyVals)
        {
            final String[] keyVal = keyValStr.split("<");
            // A piece with more than one '<' is skipped without notice, and a repeated key keeps
            // its last value. Only the whole string is trimmed, so spaces next to inner keys stay
            // part of them.
            if (keyVal.length == 1)
            {
                attrTable.put(keyVal[0], "");
            }
            else if (keyVal.length == 2)
            {
                attrTable.put(keyVal[0], keyVal[1]);
            }
        }
        return attrTable;
    }

    /**
     * Deserializes an XML string.  Returns the document's root Element if successful.  Any
     * exceptions encountered along the way are swallowed and logged.
     *
     * @param xmlString the XML string to deserialize
     * @param xmlDescription a description for the XML string included in the message written to
     *               the log if deserialization fails
     * @return the document's root Element if the XML is parsed successfully, otherwise null
     */
    private static Element deserializeXML(String xmlString, String xmlDescription)
    {
        // Null input returns null without logging. A parse failure also returns null, but logs the
        // description and the exception message.
        if (xmlString == null)
        {
            return null;
        }
        Element root = null;
        try
        {
            final DocumentBuilder docBuilder = SafeDocumentBuilderFactory.newDocumentBuilder();
            final Document doc = docBuilder.parse(new InputSource(new StringReader(xmlString)));
            root = doc.getDocumentElement();
        }
        catch (Exception ex)
        {
            S_LOGGER.error("tableau-materialized-views: unable to parse xml {} due to error: {}", xmlDescription,
                ex.getMessage());
        }
        return root;


    }

    /**
     * Derives view acceleration statuses from given xml.
     *
     * @param sheetStatsXml the sheet-stats XML
     * @return a collection of view acceleration statuses
     */
    public static Collection<ViewAccelerationStatus> getViewAccelerationStatuses(
        String sheetStatsXml)
    {
        final List<ViewAccelerationStatus> viewAccelerationStatusList = new ArrayList<>();
        if (StringUtils.isEmpty(sheetStatsXml))
        {
            return viewAccelerationStatusList;
        }
        final Element rootElement;
        // Unparseable XML yields the same empty list as empty input.
        if ((rootElement = deserializeXML(sheetStatsXml, "sheet-stats")) == null)
        {
            return viewAccelerationStatusList;
        }
        // This matches sheet elements at any depth under the root, in document order.
        final NodeList sheetList = rootElement.getElementsByTagName(XML_TAG_SHEET);
        for (int index = 0; index < sheetList.getLength(); index++)
        {
            final Element sheetElement = (Element)(sheetList.item(index));
            final ViewAccelerationStatus viewAccelerationStatus
                 = getViewAccelerationStatusFromSingleSheetNode(sheetElement);
            // A sheet that fails to parse is left out, so the list can hold fewer entries than
            // there are sheets.
            if (viewAccelerationStatus != null)
            {
                viewAccelerationStatusList.add(viewAccelerationStatus);
            }
        }

        return viewAccelerationStatusList;
    }

    /**
     *  Derives view acceleration status from the given sheet node.
     *
     * @param sheetElement the sheet element
     * @return the view acceleration status
     */
    private static ViewAccelerationStatus getViewAccelerationStatusFromSingleSheetNode(Element sheetElement)
    {
        // getAttribute returns an empty string, not null, when sheet-name is missing.
        final String sheetName = sheetElement.getAttribute(XML_ATTR_SHEET_NAME);
        try
        {
            final NodeList queryStatsList = sheetElement.getElementsByTagName(XML_TAG_QUERY_MATERIALIZATION_STATS);
            // Only the first stats element is read. If there is none, item(0) is null, the next
            // line throws, and the catch turns that into a null result.
            final Element queryStats = (Element)queryStatsList.item(0);
            final NamedNodeMap queryStatsAttr = queryStats.getAttributes();
            final ViewAccelerationStatus viewAccelerationStatus = new ViewAccelerationStatus(sheetName);
            for (int index = 0; index < queryStatsAttr.getLength(); index++)
            {
                final Node node = queryStatsAttr.item(index);
                final String attr = node.getNodeName();
                // One non-integer attribute value discards the whole sheet through the catch
                // below.
                final int count = Integer.parseInt(node.getNodeValue());
                if (attr.equals(XML_ATTR_HYPER_MATERIALIZED))
                {
                    viewAccelerationStatus.setMaterializedToHyperCount(count);
                }
                else if (attr.equals(XML_ATTR_EQC_MATERIALIZED))
                {
                    viewAccelerationStatus.setMaterializedToEqcCount(count);
                }
                else
                {
                    // Every other attribute is counted as a skip reason under its own name. For
                    // example, hyper-materialized="2" eqc-materialized="1" foo="3" gives hyper 2,
                    // eqc 1 and skip reason foo=3.
                    viewAccelerationStatus.addSkipReasonCount(attr, count);
                }
            }
            return viewAccelerationStatus;
        }
        catch (Exception ex)
        {
            S_LOGGER.error("tableau-materialized-views: unable to parse single sheet node {} due to error: {}", sheetName,
                ex.getMessage());
        }
        return null;
    }

    /**
     * Creates Materialized view Connection Object using Entity object and given siteid. This Connection object is
     * not necessary bound to any views.
     *
     * @param siteId the site ID
     * @param materializedViewConnection given MaterializedViewsConnectionEntity
     * @param materializedViewsEncryptionService       The MaterializedViewsEncryptionService
     * @return Object for MaterializedViewConnection
     */
    public static IMaterializedViewConnection createMaterializedViewConnectionObjectFromEntity(int siteId,
        MaterializedViewsConnectionEntity materializedViewConnection,
        MaterializedViewsEncryptionService materializedViewsEncryptionService)
    {
        final Map<String, String> mvConnAttributes = deSerializeConnectionAttrs(materializedViewConnection.
            getSerializedMaterializedViewConnectionAttributes());

        final Map<String, String> srcConnAttributes = deSerializeConnectionAttrs(materializedViewConnection
            .getSerializedSourceConnectionAttributes());

        // As in the view case, the key is added only to the materialized view attributes.
        addEncryptionKeyIfNeeded(siteId, materializedViewConnection.getEncryptionKeyId(), mvConnAttributes,
            materializedViewsEncryptionService);

        return new MaterializedViewConnection(materializedViewConnection.getId(),
            materializedViewConnection.getMaterializedViewDirectorySosId(),
            materializedViewConnection.getDatasourceName(),
            mvConnAttributes,
            srcConnAttributes,
            materializedViewConnection.getLogicalQueryCacheKeyXML(),
            materializedViewConnection.getEncryptionKeyId());
    }

    /**
     * Determines if the materialized view state transition is valid
     * @param currentStateValue Current state of materialized view state
     * @param targetState Destination Materialized view state
     * @param requestToReenable whether we requested for Disabled state to be reenabled or not
     * @return the state transition is valid
     */
    public static boolean isStateTransitionValid(int currentStateValue,
        IMaterializedViewService.MaterializedViewStateForResource targetState,
        boolean requestToReenable)
    {
        // The order of the checks below is part of the rule set. A re-enable request to Enabled is
        // accepted from any current state, even from states that otherwise reject Enabled. For
        // example, Materialized to Enabled is true with the flag and false without it.
        if (requestToReenable && targetState == MaterializedViewStateForResource.Enabled)
        {
            return true;
        }

        // Disabled and AdminDisallowed can only move to Enabled. This rejects Disabled to Disabled
        // before the later check that accepts Disabled as a target, so moving that check above
        // this one would change the result.
        if (currentStateValue == MaterializedViewStateForResource.Disabled.getValue())
        {
            return targetState == MaterializedViewStateForResource.Enabled;
        }

        if (currentStateValue == MaterializedViewStateForResource.AdminDisallowed.getValue())
        {
            return targetState == MaterializedViewStateForResource.Enabled;
        }
        else if (currentStateValue != MaterializedViewStateForResource.AdminDisallowed.getValue()
                 && targetState == MaterializedViewStateForResource.AdminDisallowed)
        {
            // From every state other than AdminDisallowed, including Enabled and all job states,
            // AdminDisallowed is accepted.
            return true;
        }

        // Reached only when the current state is neither Disabled nor AdminDisallowed, so Disabled
        // is accepted from every remaining state.
        if (targetState == MaterializedViewStateForResource.Disabled)
        {
            return true;
        }

        if (currentStateValue == MaterializedViewStateForResource.Enabled.getValue())
        {
            return targetState == MaterializedViewStateForResource.JobSubmitted;
        }
        else if (currentStateValue == MaterializedViewStateForResource.JobSubmitted.getValue()
                 || currentStateValue == MaterializedViewStateForResource.JobInProgress.getValue())
        {
            return targetState == MaterializedViewStateForResource.JobInProgress ||
                   targetState == MaterializedViewStateForResource.JobSubmitted ||
                   targetState == MaterializedViewStateForResource.JobAbortedDueToIncorrectParameters ||
                   targetState == MaterializedViewStateForResource.JobFailed ||
                   targetState == MaterializedViewStateForResource.Materialized ||
                   targetState == MaterializedViewStateForResource.MaterializationNotUseful ||
                   targetState == MaterializedViewStateForResource.AllMaterializedToExternalCache ||
                   targetState == MaterializedViewStateForResource.JobSkippedDueToResourceConstraint;
        }
        else if (currentStateValue == MaterializedViewStateForResource.JobAbortedDueToIncorrectParameters.getValue()
            || currentStateValue == MaterializedViewStateForResource.JobFailed.getValue()
            || currentStateValue == MaterializedViewStateForResource.Materialized.getValue()
            || currentStateValue == MaterializedViewStateForResource.MaterializationNotUseful.getValue()
            || currentStateValue == MaterializedViewStateForResource.AllMaterializedToExternalCache.getValue()
            || currentStateValue == MaterializedViewStateForResource.JobSkippedDueToResourceConstraint.getValue())
        {
            // From an outcome state only a new job cycle is accepted: JobSubmitted, JobInProgress,
            // JobFailed or JobSkippedDueToResourceConstraint. Going straight back to Materialized
            // is rejected.
            return targetState == MaterializedViewStateForResource.JobSubmitted
                || targetState == MaterializedViewStateForResource.JobInProgress
                || targetState == MaterializedViewStateForResource.JobFailed
                || targetState == MaterializedViewStateForResource.JobSkippedDueToResourceConstraint;
        }

        // A current value matching none of the states above ends here and is rejected, unless an
        // earlier check already accepted the target.
        return false;
    }

    /**
     * A reverse mapping used to retrieve the external state from the internal state.
     *
     * @param state The internal acceleration state
     * @return the state
     */
    public static IMaterializedViewService.AccelerationState mapMaterializedStateToAccelerationState(
        MaterializedViewStateForResource state)
    {
        // A null state counts as Off, the same as Disabled and AdminDisallowed.
        if (state == null ||
            state == MaterializedViewStateForResource.Disabled ||
            state == MaterializedViewStateForResource.AdminDisallowed)
        {
            return IMaterializedViewService.AccelerationState.Off;
        }

        if (state == MaterializedViewStateForResource.Materialized)
        {
            return IMaterializedViewService.AccelerationState.On;
        }

        if (state == MaterializedViewStateForResource.JobFailed ||
            state == MaterializedViewStateForResource.MaterializationNotUseful ||
            state == MaterializedViewStateForResource.JobSkippedDueToResourceConstraint)
        {
            return IMaterializedViewService.AccelerationState.Failed;
        }

        // Every other state falls through to Pending, including Enabled, JobSubmitted,
        // JobInProgress, JobAbortedDueToIncorrectParameters and AllMaterializedToExternalCache.
        return IMaterializedViewService.AccelerationState.Pending;
    }
}
