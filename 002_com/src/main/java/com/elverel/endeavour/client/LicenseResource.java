/*
 * Builds a resource that carries license keys as one array attribute, named according to the
 * license type. Null and empty keys are dropped, and an empty attribute set is used when no key
 * remains.
 */
package com.elverel.endeavour.client;

import com.google.common.base.Strings;
import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;
import com.elverel.io.opentelemetry.common.Attributes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A resource used to identify the license of the product.
 */
public final class LicenseResource extends Resource {

    /**
     * The type of License resource.
     */
    public enum LicenseType {
        ATR_CHAIN {
            @Override
            AttributeName getAttributeName() {
                return AttributeName.Standard.ATR_CHAIN_IDS;
            }
        },

        FULFILLMENT {
            @Override
            AttributeName getAttributeName() {
                return AttributeName.Standard.FULFILLMENT_IDS;
            }
        };

        /**
         * Each constant supplies the attribute its keys are stored under: ATR_CHAIN uses the chain
         * ids attribute and FULFILLMENT the fulfillment ids attribute.
         */
        abstract AttributeName getAttributeName();
    }

    public LicenseResource(LicenseType type, List<String> keys) {
        super(createAttributes(type, keys));
    }

    private static EAttributes createAttributes(LicenseType type, List<String> keys) {
        if (keys == null) {
            return EAttributes.EMPTY;
        }

        // Filtering collects into a new list, leaving the caller's list unchanged; for example
        // ["a", "", null, "b"] becomes ["a", "b"].
        keys = keys.stream()
                .filter(x -> !Strings.isNullOrEmpty(x))
                .collect(Collectors.toList());

        if (keys.size() == 0) {
            return EAttributes.EMPTY;
        }

        return new EAttributes(
                new Attributes.Builder().setAttribute(type.getAttributeName(),
                        AttributeValue.arrayAttributeValue(keys.toArray(new String[keys.size()]))).build());
    }

    /**
     * A single key is wrapped in a one-element list, so a null or empty key is filtered out and
     * gives an empty resource.
     */
    public LicenseResource(LicenseType type, String keys) {
        this(type, Arrays.asList(keys));
    }
}
