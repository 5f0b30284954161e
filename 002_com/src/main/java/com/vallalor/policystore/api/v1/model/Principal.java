package com.vallalor.policystore.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.Map;

/**
 * A principal (the scope a policy applies to, such as a site) with its own policy data, metadata
 * and annotations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Principal {
    private String name;
    private Object data;
    private PrincipalMetadata metadata;
    private Map<String, String> annotations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The policy data of this principal (a JSON object, read as a map). */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public PrincipalMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrincipalMetadata metadata) {
        this.metadata = metadata;
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Map<String, String> annotations) {
        this.annotations = annotations;
    }

    @Override
    public String toString() {
        return "Principal{name=" + name + ", data=" + data + ", metadata=" + metadata + ", annotations=" + annotations + "}";
    }
}
