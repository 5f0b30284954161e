/*
 * Translates flow parameters between stored entities and ParameterDefinition objects, and brings a
 * flow's stored parameters in line with a new set of definitions. In the read direction,
 * convertConductorParametersToPrepParameters maps each IFlowParameter to a ParameterDefinition,
 * choosing an override or the stored value and rebuilding its any, binary, list or range domain.
 * In the write direction, persistParameters matches stored and incoming parameters by guid. A
 * matched pair whose site, types, value, name and domain agree keeps the stored row and refreshes
 * its required flag and description; any other stored row is inactivated or deleted, and a fresh
 * entity is saved in its place. Every kept or created parameter is then linked to each of the
 * flow's output steps that lacks that link.
 */
package com.elverel.domain.content.flows.parameters;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.doc.fileformat.parameters.DatePeriodType;
import com.vallalor.loom.doc.fileformat.parameters.ParameterAnyDomain;
import com.vallalor.loom.doc.fileformat.parameters.ParameterBinaryDomain;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDomain;
import com.vallalor.loom.doc.fileformat.parameters.ParameterListDomain;
import com.vallalor.loom.doc.fileformat.parameters.ParameterListEntry;
import com.vallalor.loom.doc.fileformat.parameters.ParameterRangeDomain;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.jpa.FlowOutputStepDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowOutputStepParameterEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainValueEntity;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterRangeDomainEntity;
import com.elverel.domain.content.flows.parameters.jpa.FlowOutputStepParameterDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterListDomainDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterListDomainValueDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterRangeDomainDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowRunSpecParameterDaoJpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Component to convert parameter data from maestro format to conductor format and back.
 * This class provides methods to communicate with data access layers to store maestro parameters.
 */
@Component
public class PrepParameterConverter {

    /**
     * Instance logger; each synchronization decision (reuse, archive, create, link) is logged at
     * info level.
     */
    protected Logger m_logger = LoggerFactory.getLogger(PrepParameterConverter.class);

    /**
     * Loads a flow's parameter rows by flow id, and stores or deletes single parameter rows.
     */
    private final FlowParameterDaoJpa m_flowParameterDaoJpa;
    /**
     * List-domain, range-domain and list-value rows are written by persistParameter only after
     * their parent parameter.
     */
    private final FlowParameterListDomainDaoJpa m_flowParameterListDomainDaoJpa;
    private final FlowParameterRangeDomainDaoJpa m_flowParameterRangeDomainDaoJpa;
    private final FlowParameterListDomainValueDaoJpa m_flowParameterListDomainValueDaoJpa;
    /**
     * Only read, to find the output steps every kept or created parameter is linked to.
     */
    private final FlowOutputStepDaoJpa m_flowOutputStepDaoJpa;
    /**
     * Reads the existing step-to-parameter links and writes the missing ones.
     */
    private final FlowOutputStepParameterDaoJpa m_flowOutputStepParameterDaoJpa;
    /**
     * Only counted, to choose between deleting and inactivating an archived parameter.
     */
    private final FlowRunSpecParameterDaoJpa m_flowRunSpecParameterDaoJpa;


    /**
     * Constructor injection; every DAO is fixed for the component's lifetime.
     */
    @Autowired
    public PrepParameterConverter(FlowParameterDaoJpa flowParameterDaoJpa,
                                  FlowParameterListDomainDaoJpa flowParameterListDomainDaoJpa,
                                  FlowParameterRangeDomainDaoJpa flowParameterRangeDomainDaoJpa,
                                  FlowParameterListDomainValueDaoJpa flowParameterListDomainValueDaoJpa,
                                  FlowOutputStepDaoJpa flowOutputStepDaoJpa,
                                  FlowOutputStepParameterDaoJpa flowOutputStepParameterDaoJpa,
                                  FlowRunSpecParameterDaoJpa flowRunSpecParameterDaoJpa) {
        m_flowParameterDaoJpa = flowParameterDaoJpa;
        m_flowParameterListDomainDaoJpa = flowParameterListDomainDaoJpa;
        m_flowParameterRangeDomainDaoJpa = flowParameterRangeDomainDaoJpa;
        m_flowParameterListDomainValueDaoJpa = flowParameterListDomainValueDaoJpa;
        m_flowOutputStepDaoJpa = flowOutputStepDaoJpa;
        m_flowOutputStepParameterDaoJpa = flowOutputStepParameterDaoJpa;
        m_flowRunSpecParameterDaoJpa = flowRunSpecParameterDaoJpa;
    }

    /**
     * This method loops through a list of flow parameters to convert them into maestro parameters.
     * @param flowParameters the conductor flow parameters
     * @param overrideValues a map with parameter id -> value for the values that should be used in the conversion. If a parameter is not in the map,
     *                       the default value will be used.
     * @return a list of maestro parameters
     */
    public List<ParameterDefinition> convertConductorParametersToPrepParameters(List<IFlowParameter> flowParameters, Map<Integer, String> overrideValues) {
        // A null map means every parameter keeps its stored value, and so does an id missing from
        // the map or mapped to null. With {7: "x"}, parameter 7 gets "x" and all others keep their
        // stored values. An exception for one parameter aborts the whole list.
        return flowParameters.stream()
                .map(flowParameter -> convertConductorParameterToPrepParameter(flowParameter, overrideValues == null ? null : overrideValues.get(flowParameter.getId())))
                .collect(Collectors.toList());
    }

    /**
     * This method converts a conductor flow parameter to a maestro parameter.
     * @param flowParameter the conductor flow parameter
     * @param overrideValue the override value for the parameter
     * @return a maestro parameter
     */
    private ParameterDefinition convertConductorParameterToPrepParameter(IFlowParameter flowParameter, String overrideValue) {
        // Both the type and the domain come from getDataType(), so a data type with no range
        // mapping fails here for range domains.
        return new ParameterDefinition.ParameterDefinitionBuilder()
                .withName(flowParameter.getName())
                .withType(flowParameter.getDataType().toPrepParameterType())
                .withCurrentValue(overrideValue == null ? flowParameter.getValue() : overrideValue)
                .withDescription(flowParameter.getDescription())
                .withRequiredForFlowRun(flowParameter.isRequired())
                .withDomain(convertConductorDomainToMaestroDomain(flowParameter.getDataType(), flowParameter.getDomain()))
                .build();
    }

    /**
     * This method converts a conductor flow parameter domain into a maestro parameter domain.
     * @param flowParameterDataType the datatype of the parameter, used for range domains
     * @param flowParameterDomain the conductor flow parameter domain
     * @return a maestro parameter domain
     */
    private ParameterDomain convertConductorDomainToMaestroDomain(FlowParameterDataType flowParameterDataType, FlowParameterDomain flowParameterDomain) {
        // The domain object must be the Impl class matching its type, otherwise the casts below
        // throw ClassCastException.
        switch (flowParameterDomain.getType()) {
            case ALL:
                return new ParameterAnyDomain();
            case BINARY:
                return new ParameterBinaryDomain();
            case LIST: {
                FlowParameterListDomainImpl flowParameterListDomain = (FlowParameterListDomainImpl) flowParameterDomain;
                // Each stored string becomes one entry with the same string passed as both
                // constructor arguments, in stored order.
                List<ParameterListEntry> paramListEntries = flowParameterListDomain.getValues().stream()
                        .map(value -> new ParameterListEntry(value, value))
                        .collect(Collectors.toList());
                return new ParameterListDomain(paramListEntries);
            }
            case RANGE: {
                FlowParameterRangeDomainImpl flowParameterRangeDomain = (FlowParameterRangeDomainImpl) flowParameterDomain;

                // Bounds stay strings until the data type picks how to parse them. The step size
                // is always parsed as a double, so a null step string throws NullPointerException
                // and a non-numeric one throws NumberFormatException.
                String min = flowParameterRangeDomain.getMin();
                String max = flowParameterRangeDomain.getMax();
                double stepSize = Double.parseDouble(flowParameterRangeDomain.getStepSize());
                FlowParameterDateUnit dateTimeUnit = flowParameterRangeDomain.getDateTimeUnit();

                switch (flowParameterDataType) {
                    case INTEGER:
                        // Integer.valueOf rejects decimals, so min "1", max "10" and step "2" give
                        // (1, 10, 2.0, null), while a min of "1.0" throws NumberFormatException.
                        return new ParameterRangeDomain(Integer.valueOf(min), Integer.valueOf(max), stepSize, null);
                    case REAL:
                        return new ParameterRangeDomain(Double.parseDouble(min), Double.parseDouble(max), stepSize, null);
                    case DATE:
                    case DATETIME: {
                        // Date bounds are parsed as longs. The unit is matched by its lower-cased
                        // constant name, so DatePeriodType needs a constant of that exact name or
                        // valueOf throws IllegalArgumentException; a null unit passes null.
                        return new ParameterRangeDomain(
                                Long.parseLong(min),
                                Long.parseLong(max),
                                stepSize,
                                dateTimeUnit != null ? DatePeriodType.valueOf(dateTimeUnit.name().toLowerCase()) : null);
                    }
                }
                // Reached for a range domain on any data type other than the four handled above,
                // because the inner switch only ever returns.
                throw new IllegalArgumentException("Unrecognized data type for FlowParameterRangeDomain: " + flowParameterDataType.toString());

            }
            default:
                // Any domain type other than ALL, BINARY, LIST or RANGE is rejected.
                throw new IllegalArgumentException("Unrecognized FlowParameterDomain type: " + flowParameterDomain.getType().toString());
        }
    }

    /**
     * This method pulls all the existing conductor parameters for a given flow, then compares them with the current maestro parameters for that flow.
     * It updates properties for parameters that can be re-used, ie, when important properties of the domain haven't changed. If important properties
     * of a domain change, the old parameter is archived and a new parameter is created.
     * The output step parameters are then persisted based on the new or unchanged parameters.
     *
     * This method conducts multiple database operations, and uses a transaction to guarantee that all data (or none) is persisted.
     *
     * @param siteId the site of the parameters
     * @param flowId the id of the flow
     * @param parameters A map of parameter guid -> maestro parameters
     * @return A list of ids of all the new or unchanged parameters
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> persistParameters(int siteId, int flowId, Map<String, ParameterDefinition> parameters) {
        // rollbackFor = Exception also rolls back on checked exceptions, and REQUIRED joins a
        // caller's transaction or starts one. Spring applies this only when the method is called
        // through the bean proxy. Ids come in parametersToSave order: overlapping guids first,
        // then new ones, with HashSet order inside each group.
        return createAndUpdateParameters(siteId, flowId, parameters).stream()
                .map(p -> p.getId())
                .collect(Collectors.toList());
    }

    private List<FlowParameterEntity> createAndUpdateParameters(int siteId, int flowId, Map<String, ParameterDefinition> prepParameterMap) {
        // The existing rows are keyed by guid. Collectors.toMap throws IllegalStateException if
        // two loaded rows share a guid.
        Map<String, FlowParameterEntity> existingConductorParameters = m_flowParameterDaoJpa.findByFlowIds(Collections.singletonList(flowId), true)
                .stream().collect(Collectors.toMap(p -> p.getParameterGuid(), p -> p));
        Set<String> existingConductorGuids = existingConductorParameters.keySet();
        Set<String> prepGuids = prepParameterMap.keySet();

        // This early return also skips output-step linking, so nothing is written when both sides
        // are empty.
        if (existingConductorGuids.isEmpty() && prepGuids.isEmpty()) {
            m_logger.info("No parameters found for flow {}", flowId);
            return Collections.emptyList();
        }

        // guids that exist in both conductor and maestro
        Set<String> overlap = new HashSet<>(existingConductorGuids);
        // The key sets are copied first because keySet is a live view, and retainAll or removeAll
        // on it would remove map entries. With stored {a,b} and incoming {b,c}: overlap {b},
        // inactive {a}, new {c}.
        overlap.retainAll(prepGuids);

        // guids that exist in conductor but not maestro
        Set<String> inactiveConductorGuids = new HashSet<>(existingConductorGuids);
        inactiveConductorGuids.removeAll(prepGuids);

        // guids that exist in maestro but not conductor
        Set<String> newPrepGuids = new HashSet<>(prepGuids);
        newPrepGuids.removeAll(existingConductorGuids);

        List<FlowParameterEntity> parametersToSave = new ArrayList<>();

        for (String guid : overlap) {
            // A candidate entity is built just to compare it; when the stored row is reused, the
            // candidate is dropped unsaved.
            FlowParameterEntity entityFromPrepParameter = getParameterEntityFromPrepParameter(siteId, flowId, guid, prepParameterMap.get(guid));
            FlowParameterEntity existingConductorParameter = existingConductorParameters.get(guid);

            // Reuse keeps the stored id, so existing output-step links and references to it stay
            // valid.
            if (canReuseParameter(existingConductorParameter, entityFromPrepParameter)) {
                m_logger.info("Found existing parameter for guid {} flow id {}", guid, flowId);
                updateParameterFieldsIfNecessary(existingConductorParameter, entityFromPrepParameter);
                parametersToSave.add(existingConductorParameter);
            } else {
                m_logger.info("Archiving old parameter for flow {} with guid {} and creating a new one.", flowId, guid);
                // The old row is archived before its replacement is persisted; the replacement
                // gets its own links in persistFlowOutputStepParameters.
                deleteOrSetParameterToInactive(existingConductorParameter);
                persistParameter(entityFromPrepParameter);
                parametersToSave.add(entityFromPrepParameter);
            }
        }

        // Stored guids absent from the incoming map are archived with no replacement and are not
        // added to the returned list.
        for (String guid : inactiveConductorGuids) {
            FlowParameterEntity conductorParameter = existingConductorParameters.get(guid);
            m_logger.info("Archiving parameter id {} guid {} for flow {}", conductorParameter.getId(), guid, flowId);
            deleteOrSetParameterToInactive(conductorParameter);
        }

        for (String guid : newPrepGuids) {
            m_logger.info("Saving new parameter with guid {} for flow {}", guid, flowId);
            ParameterDefinition prepParameter = prepParameterMap.get(guid);
            FlowParameterEntity newConductorParameter = getParameterEntityFromPrepParameter(siteId, flowId, guid, prepParameter);

            persistParameter(newConductorParameter);
            parametersToSave.add(newConductorParameter);
        }

        // Linking runs after every new entity has gone through persistParameter, because it reads
        // each parameter's id.
        persistFlowOutputStepParameters(siteId, flowId, parametersToSave);

        return parametersToSave;
    }

    /**
     * Builds an unsaved, always-active entity whose data type and domain type are stored as
     * integer codes.
     */
    private FlowParameterEntity getParameterEntityFromPrepParameter(int siteId, int flowId, String guid, ParameterDefinition prepParameter) {
        String prepDescription = prepParameter.getDescription();
        ParameterDomain prepDomain = prepParameter.getDomain();
        String prepName = prepParameter.getName();
        boolean prepRequiredForFlowRun = prepParameter.isRequiredForFlowRun();
        String prepType = prepParameter.getType();

        FlowParameterEntity flowParameterEntity = new FlowParameterEntity();
        flowParameterEntity.setSiteId(siteId);
        flowParameterEntity.setFlowId(flowId);
        flowParameterEntity.setDataType(convertDataType(prepType));
        flowParameterEntity.setDescription(prepDescription);
        flowParameterEntity.setDomainType(convertDomainType(prepDomain));
        flowParameterEntity.setName(prepName);
        flowParameterEntity.setIsRequired(prepRequiredForFlowRun);
        flowParameterEntity.setParameterGuid(guid);
        flowParameterEntity.setValue(prepParameter.getCurrentValue());
        flowParameterEntity.setIsActive(true);

        // The domain child entities are attached last, and each holds a back-reference to this
        // entity.
        setDomainOnParameterEntity(siteId, flowParameterEntity, prepParameter);
        return flowParameterEntity;
    }

    private void setDomainOnParameterEntity(int siteId, FlowParameterEntity flowParameterEntity, ParameterDefinition prepParameter) {
        // ALL and BINARY domains have no child rows, so the entity keeps no list or range domain.
        switch (convertMaestroDomainToConductorDomain(prepParameter.getDomain())) {
            case ALL:
            case BINARY:
                return;
            case LIST: {
                FlowParameterListDomainEntity list = getListDomainEntityFromPrepParameter(siteId, flowParameterEntity, prepParameter);
                flowParameterEntity.setFlowParameterListDomain(list);
                break;
            }
            case RANGE: {
                FlowParameterRangeDomainEntity range = getRangeEntityFromPrepParameter(siteId, flowParameterEntity, prepParameter);
                flowParameterEntity.setFlowParameterRangeDomain(range);
                break;
            }
            default:
                throw new IllegalArgumentException("Unrecognized domain: " + prepParameter.getDomain().getClass());
        }
    }

    private FlowParameterListDomainEntity getListDomainEntityFromPrepParameter(int siteId, FlowParameterEntity flowParameter, ParameterDefinition prepParameter) {
        // Rejects a domain that is not a list before any cast, with an IllegalArgumentException.
        if (!(prepParameter.getDomain() instanceof ParameterListDomain)) {
            throw new IllegalArgumentException("ParameterListDomain domain expected.");
        }
        ParameterListDomain prepDomain;
        try {
            prepDomain = (ParameterListDomain) prepParameter.getDomain();
        } catch (ClassCastException ce) {
            throw new IllegalArgumentException("Expected list of ParameterListEntry", ce);
        }
        List<ParameterListEntry> prepValues = prepDomain.getValues();

        FlowParameterListDomainEntity listDomainEntity = new FlowParameterListDomainEntity();
        // The back-reference and site id are set on the domain and on each value; values keep the
        // incoming order, which canReuseListDomain compares index by index.
        listDomainEntity.setFlowParameter(flowParameter);
        listDomainEntity.setSiteId(siteId);
        List<FlowParameterListDomainValueEntity> listValueEntities = new ArrayList<>();

        for (ParameterListEntry prepValue : prepValues) {
            FlowParameterListDomainValueEntity listValueEntity = new FlowParameterListDomainValueEntity();
            listValueEntity.setSiteId(siteId);
            // Only getValue is kept for each entry. When reading back,
            // convertConductorDomainToMaestroDomain passes that one string for both constructor
            // arguments.
            listValueEntity.setValue(prepValue.getValue());
            listValueEntity.setFlowParameterListDomain(listDomainEntity);
            listValueEntities.add(listValueEntity);
        }

        listDomainEntity.setValues(listValueEntities);
        return listDomainEntity;
    }

    @VisibleForTesting
    boolean canReuseParameter(FlowParameterEntity conductorParameter, FlowParameterEntity prepParameter) {
        // Value and name use Objects.equals, so two nulls match. A change only to the description
        // or the required flag still allows reuse, since updateParameterFieldsIfNecessary copies
        // those. Names "Limit" and "limit" differ, so a new parameter replaces the old one.
        return conductorParameter.getSiteId() == prepParameter.getSiteId() &&
                conductorParameter.getDomainType() == prepParameter.getDomainType() &&
                conductorParameter.getDataType() == prepParameter.getDataType() &&
                Objects.equals(conductorParameter.getValue(), prepParameter.getValue()) &&
                Objects.equals(conductorParameter.getName(), prepParameter.getName()) &&
                canReuseDomain(conductorParameter, prepParameter);
    }

    @VisibleForTesting
    boolean canReuseDomain(FlowParameterEntity conductorParameter, FlowParameterEntity prepParameter) {
        // Domain types are compared as integer codes before fromValue converts them, so a mismatch
        // never reaches the switch.
        if (conductorParameter.getDomainType() != prepParameter.getDomainType()) {
            return false;
        }
        FlowParameterDomainType domain = FlowParameterDomainType.fromValue(conductorParameter.getDomainType());
        switch (domain) {
            case ALL:
            case BINARY:
                // no other fields to check.
                return true;
            case LIST:
                return canReuseListDomain(conductorParameter, prepParameter);
            case RANGE:
                return canReuseRangeDomain(conductorParameter, prepParameter);
            default:
                throw new IllegalArgumentException("Unrecognized flow parameter domain type: " + domain.getClass());
        }
    }

    @VisibleForTesting
    boolean canReuseListDomain(FlowParameterEntity conductorParameter, FlowParameterEntity prepParameter) {
        FlowParameterListDomainEntity conductorDomain = conductorParameter.getFlowParameterListDomain();
        FlowParameterListDomainEntity prepDomain = prepParameter.getFlowParameterListDomain();

        // A list domain stored under another site is never reused.
        if (conductorDomain.getSiteId() != prepDomain.getSiteId()) {
            return false;
        }
        List<String> conductorValues = conductorDomain.getValues().stream()
                .map(FlowParameterListDomainValueEntity::getValue)
                .collect(Collectors.toList());

        List<String> prepValues = prepDomain.getValues().stream()
                .map(FlowParameterListDomainValueEntity::getValue)
                .collect(Collectors.toList());

        // The comparison is order-sensitive: ["a","b"] and ["b","a"] have the same size but fail
        // at index 0, forcing a replacement.
        if (conductorValues.size() != prepValues.size()) {
            return false;
        }

        for (int i = 0; i < conductorValues.size(); i++) {
            if (!Objects.equals(conductorValues.get(i), prepValues.get(i))) {
                return false;
            }
        }

        return true;
    }

    @VisibleForTesting
    boolean canReuseRangeDomain(FlowParameterEntity conductorParameter, FlowParameterEntity prepParameter) {
        FlowParameterRangeDomainEntity conductorDomain = conductorParameter.getFlowParameterRangeDomain();
        FlowParameterRangeDomainEntity prepDomain = prepParameter.getFlowParameterRangeDomain();

        // Bounds and step are compared as exact strings, so a stored step of "1" and an incoming
        // "1.0" built by Double.toString differ and force a replacement. Null date units or bounds
        // match each other.
        return conductorDomain.getSiteId() == prepDomain.getSiteId() &&
                Objects.equals(conductorDomain.getDateUnit(), prepDomain.getDateUnit()) &&
                Objects.equals(conductorDomain.getMaxValue(), prepDomain.getMaxValue()) &&
                Objects.equals(conductorDomain.getMinValue(), prepDomain.getMinValue()) &&
                Objects.equals(conductorDomain.getStepSize(), prepDomain.getStepSize());
    }


    /**
     * Copies the fields that can be updated on a reused parameter, the required flag and the description,
     * from the maestro parameter onto the parameter originally in the database.
     *
     * @param conductorParameter the parameter originally in the database
     * @param prepParameter the parameter that came from the maestro file.
     */
    private void updateParameterFieldsIfNecessary(FlowParameterEntity conductorParameter, FlowParameterEntity prepParameter) {
        //We should never have to change value.
        conductorParameter.setIsRequired(prepParameter.getIsRequired());
        // Name and value are not copied because canReuseParameter already required them to be
        // equal.
        conductorParameter.setDescription(prepParameter.getDescription());
    }

    private void persistParameter(FlowParameterEntity parameterEntity) {
        // The parent is persisted first, then the list domain, then its values, then the range
        // domain, so each child is written after the row it references.
        m_flowParameterDaoJpa.persist(parameterEntity);
        // Either domain may be absent, and ALL or BINARY parameters have neither, so each child is
        // persisted only when present.
        if (parameterEntity.getFlowParameterListDomain() != null) {
            FlowParameterListDomainEntity listDomainEntity = parameterEntity.getFlowParameterListDomain();
            m_flowParameterListDomainDaoJpa.persist(listDomainEntity);

            for (FlowParameterListDomainValueEntity value : listDomainEntity.getValues()) {
                m_flowParameterListDomainValueDaoJpa.persist(value);
            }
        }
        if (parameterEntity.getFlowParameterRangeDomain() != null) {
            m_flowParameterRangeDomainDaoJpa.persist(parameterEntity.getFlowParameterRangeDomain());
        }
    }

    private FlowParameterRangeDomainEntity getRangeEntityFromPrepParameter(int siteId, FlowParameterEntity flowParameterEntity, ParameterDefinition prepParameter) {
        if (!(prepParameter.getDomain() instanceof ParameterRangeDomain)) {
            throw new IllegalArgumentException("ParameterRangeDomain domain expected.");
        }
        ParameterRangeDomain prepDomain;
        try {
            prepDomain = (ParameterRangeDomain) prepParameter.getDomain();
        } catch (ClassCastException ce) {
            throw new IllegalArgumentException("Expected list of ParameterRangeDomain", ce);
        }

        FlowParameterRangeDomainEntity rangeDomainEntity = new FlowParameterRangeDomainEntity();
        rangeDomainEntity.setSiteId(siteId);
        rangeDomainEntity.setFlowParameter(flowParameterEntity);
        // The date unit is stored as its integer code, or null when the range has no period type.
        rangeDomainEntity.setDateUnit(convertPrepDateUnitToInteger(prepDomain.getDatePeriodType()));
        // Bounds are stored through toString, and null bounds stay null; canReuseRangeDomain later
        // compares these strings exactly.
        rangeDomainEntity.setMinValue(prepDomain.getMinDataValue() == null ? null : prepDomain.getMinDataValue().toString());
        rangeDomainEntity.setMaxValue(prepDomain.getMaxDataValue() == null ? null : prepDomain.getMaxDataValue().toString());
        // The step is always written through Double.toString, so an increment of 5 is stored as
        // "5.0".
        rangeDomainEntity.setStepSize(Double.toString(prepDomain.getDataValueIncrement()));
        return rangeDomainEntity;
    }

    private Integer convertPrepDateUnitToInteger(DatePeriodType prepDatePeriod) {
        if (prepDatePeriod == null) {
            return null;
        }
        // Reverses the read direction's lower-casing: the period type's name is upper-cased and
        // must name a FlowParameterDateUnit constant, or valueOf throws IllegalArgumentException.
        return FlowParameterDateUnit.valueOf(prepDatePeriod.name().toUpperCase()).value();
    }

    private int convertDataType(String type) {
        // Maps the definition's type string to the stored integer code through
        // FlowParameterDataType.
        return FlowParameterDataType.fromPrepParameterType(type).value();
    }

    private FlowParameterDomainType convertMaestroDomainToConductorDomain(ParameterDomain domain) {
        // A null domain is rejected up front, before any instanceof test.
        if (domain == null) {
            throw new IllegalArgumentException("Non-null parameter domain required.");
        }

        // Each of the four domain classes maps to one domain type; any other class is rejected.
        if (domain instanceof ParameterAnyDomain) {
            return FlowParameterDomainType.ALL;
        } else if (domain instanceof ParameterBinaryDomain) {
            return FlowParameterDomainType.BINARY;
        } else if (domain instanceof ParameterListDomain) {
            return FlowParameterDomainType.LIST;
        } else if (domain instanceof ParameterRangeDomain) {
            return FlowParameterDomainType.RANGE;
        } else {
            throw new IllegalArgumentException("Unrecognized flow parameter domain type: " + domain.getClass());
        }
    }

    private int convertDomainType(ParameterDomain domain) {
        // Integer code of the domain type, as stored on the entity and compared in
        // canReuseParameter.
        return convertMaestroDomainToConductorDomain(domain).value();
    }

    @VisibleForTesting
    void persistFlowOutputStepParameters(int siteId, int flowId, List<FlowParameterEntity> parameters) {
        List<FlowOutputStep> outputSteps = m_flowOutputStepDaoJpa.findByFlowId(flowId, false);
        Set<Integer> flowOutputStepIds = outputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toSet());

        List<FlowOutputStepParameterEntity> existingFosParameters = m_flowOutputStepParameterDaoJpa.findByFlowOutputStepIds(flowOutputStepIds);
        // Maps each output step id to the ids of the parameters already linked to it, so each
        // step-parameter pair is checked with one set lookup.
        Map<Integer, Set<Integer>> existingOutputStepIdToParameterIds = new HashMap<>();

        for (FlowOutputStepParameterEntity fosParameter : existingFosParameters) {
            int outputStepId = fosParameter.getFlowOutputStep().getId();
            int parameterId = fosParameter.getFlowParameter().getId();

            // The first link seen for a step creates its set; later links are added to that set.
            if (existingOutputStepIdToParameterIds.get(outputStepId) == null) {
                Set<Integer> parameterIds = new HashSet<>();
                parameterIds.add(parameterId);
                existingOutputStepIdToParameterIds.put(outputStepId, parameterIds);
            } else {
                existingOutputStepIdToParameterIds.get(outputStepId).add(parameterId);
            }
        }

        // One link row is created for each step-parameter pair not yet linked. With 2 steps and 3
        // parameters, where step 1 is already linked to one of them, 5 rows are persisted.
        // Existing links are never removed here.
        for (FlowOutputStep outputStep : outputSteps) {
            int outputStepId = outputStep.getId();
            // A step with no links gets an empty set, so every parameter is linked to it.
            Set<Integer> existingParameterIdsForOutputStep = existingOutputStepIdToParameterIds.getOrDefault(outputStepId, new HashSet<>());

            for (FlowParameterEntity flowParameterEntity : parameters) {
                int parameterId = flowParameterEntity.getId();

                if (existingParameterIdsForOutputStep.contains(parameterId)) {
                    m_logger.info("Found existing flow output step parameter for output step {} and parameter {}", outputStepId, parameterId);
                } else {
                    FlowOutputStepParameterEntity flowOutputStepParameterEntity = new FlowOutputStepParameterEntity();
                    flowOutputStepParameterEntity.setSiteId(siteId);
                    flowOutputStepParameterEntity.setFlowOutputStep(outputStep);
                    flowOutputStepParameterEntity.setFlowParameter(flowParameterEntity);

                    m_flowOutputStepParameterDaoJpa.persist(flowOutputStepParameterEntity);
                }
            }
        }
    }

    private void deleteOrSetParameterToInactive(FlowParameterEntity existingConductorParameter) {
        int flowId = existingConductorParameter.getFlowId();
        int parameterId = existingConductorParameter.getId();
        // Number of run-spec parameter rows that point at this parameter id.
        long referenceCount = m_flowRunSpecParameterDaoJpa.getCountForParameterId(parameterId);

        // Parameters referenced by flow run spec parameters are kept as inactive; unreferenced ones are deleted.
        if (referenceCount > 0) {
            m_logger.info("Setting referenced parameter {} for flow {} with {} flow run spec parameters to inactive", parameterId, flowId, referenceCount);
            existingConductorParameter.setIsActive(false);
            // The inactive row is saved through the same path as new parameters, which persists
            // its domain child rows again too.
            persistParameter(existingConductorParameter);
        } else {
            m_logger.info("Deleting unreferenced parameter {} for flow {}", parameterId, flowId);
            // Only unreferenced parameters are deleted by id; referenced ones stay as inactive
            // rows.
            m_flowParameterDaoJpa.deleteById(parameterId);
        }
    }
}
