/*
 * Holds one parameter whose fields are all final, so it cannot be changed after it is made. The
 * private constructor means every definition comes from the nested builder. fromJson reads each
 * key with a fallback and feeds the builder. withCurrentValue goes through the builder to make a
 * changed copy. toJson writes the same keys back, so a definition that is read and then written
 * keeps its fields.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A parameter of a flow document: its name, type ({@code string}, {@code integer}, {@code real},
 * {@code boolean}, {@code date}, {@code datetime}), current value, description, whether a flow
 * run must be given a value for it, and its domain. Written as
 * {@code {"name":..,"type":..,"value":..,"description":..,"isRequired":..,"domain":{..}}}.
 */
public final class ParameterDefinition {

    private final String m_name;
    private final String m_type;
    private final String m_currentValue;
    private final String m_description;
    private final boolean m_requiredForFlowRun;
    private final ParameterDomain m_domain;

    private ParameterDefinition(ParameterDefinitionBuilder builder) {
        m_name = builder.m_name;
        m_type = builder.m_type;
        m_currentValue = builder.m_currentValue;
        m_description = builder.m_description;
        m_requiredForFlowRun = builder.m_requiredForFlowRun;
        // A missing domain becomes an any domain, so callers can call getDomain().contains on
        // every definition without a null check.
        m_domain = builder.m_domain == null ? new ParameterAnyDomain() : builder.m_domain;
    }

    public String getName() {
        return m_name;
    }

    public String getType() {
        return m_type;
    }

    public String getCurrentValue() {
        return m_currentValue;
    }

    public String getDescription() {
        return m_description;
    }

    public boolean isRequiredForFlowRun() {
        return m_requiredForFlowRun;
    }

    public ParameterDomain getDomain() {
        return m_domain;
    }

    /** The same parameter with another current value. */
    public ParameterDefinition withCurrentValue(String currentValue) {
        // Copies every field through the copying builder and replaces only the value, leaving this
        // definition unchanged, so a scope can check the copy before it stores it.
        return new ParameterDefinitionBuilder(this).withCurrentValue(currentValue).build();
    }

    public ObjectNode toJson() {
        final ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("name", m_name);
        json.put("type", m_type);
        // A null value or description is written as a JSON null, which fromJson reads back as null
        // for both.
        json.put("value", m_currentValue);
        json.put("description", m_description);
        json.put("isRequired", m_requiredForFlowRun);
        // The domain is nested as its own object, with its type and then its own fields; m_domain
        // is never null here because the constructor fills it.
        json.set("domain", m_domain.toJson());
        return json;
    }

    public static ParameterDefinition fromJson(JsonNode json) {
        // A missing type reads as string, a missing isRequired as false and a missing domain as
        // any. A value stored in the JSON as a number or boolean is kept as its text, e.g. 5
        // becomes "5". The value is not checked against the type or the domain here.
        return new ParameterDefinitionBuilder()
                .withName(json.path("name").asText(null))
                .withType(json.path("type").asText("string"))
                .withCurrentValue(json.hasNonNull("value") ? json.get("value").asText() : null)
                .withDescription(json.path("description").asText(null))
                .withRequiredForFlowRun(json.path("isRequired").asBoolean(false))
                .withDomain(ParameterDomain.fromJson(json.get("domain")))
                .build();
    }

    public static final class ParameterDefinitionBuilder {
        private String m_name;
        /**
         * Defaults to string, the same fallback fromJson uses, so a definition built without
         * withType is treated as text.
         */
        private String m_type = "string";
        private String m_currentValue;
        private String m_description;
        private boolean m_requiredForFlowRun;
        private ParameterDomain m_domain;

        public ParameterDefinitionBuilder() {
        }

        /**
         * Starts from an existing definition's fields and shares its domain object, so building
         * after changing one field gives a copy that differs only in that field.
         */
        public ParameterDefinitionBuilder(ParameterDefinition definition) {
            m_name = definition.m_name;
            m_type = definition.m_type;
            m_currentValue = definition.m_currentValue;
            m_description = definition.m_description;
            m_requiredForFlowRun = definition.m_requiredForFlowRun;
            m_domain = definition.m_domain;
        }

        public ParameterDefinitionBuilder withName(String name) {
            m_name = name;
            return this;
        }

        public ParameterDefinitionBuilder withType(String type) {
            m_type = type;
            return this;
        }

        public ParameterDefinitionBuilder withCurrentValue(String currentValue) {
            m_currentValue = currentValue;
            return this;
        }

        public ParameterDefinitionBuilder withDescription(String description) {
            m_description = description;
            return this;
        }

        public ParameterDefinitionBuilder withRequiredForFlowRun(boolean requiredForFlowRun) {
            m_requiredForFlowRun = requiredForFlowRun;
            return this;
        }

        public ParameterDefinitionBuilder withDomain(ParameterDomain domain) {
            m_domain = domain;
            return this;
        }

        /**
         * Each call makes a new definition from the builder's current fields, so one builder can
         * produce several definitions.
         */
        public ParameterDefinition build() {
            return new ParameterDefinition(this);
        }
    }
}
