/*
 * Builds a resource naming a product and its version. It can only be created through static
 * factories, each pairing a fixed product name with the caller's version. Null or empty values are
 * left out instead of being stored as empty attributes.
 */
package com.elverel.endeavour.client;

import com.google.common.base.Strings;

import io.opentelemetry.common.Attributes;

/**
 * A resource used to identify the Tableau product.
 */
public final class ProductResource extends Resource {
    // Names for each Tableau product.
    private static final String TABLEAU_DESKTOP = "tableau_desktop";
    private static final String TABLEAU_READER = "tableau_reader";
    private static final String TABLEAU_VIEWER = "tableau_viewer";
    private static final String TABLEAU_SERVER = "tableau_server";
    private static final String TABLEAU_ONLINE = "tableau_online";
    private static final String TABLEAU_PUBLIC = "tableau_public";
    private static final String TABLEAU_PREP_BUILDER = "tableau_prep_builder";
    private static final String TABLEAU_PREP_CLI = "tableau_prep_cli";
    private static final String TABLEAU_PREP_CONDUCTOR = "tableau_prep_conductor";

    /**
     * Private, so the product name always comes from one of the fixed constants above.
     */
    private ProductResource(String productName, String productVersion) {
        super(createAttributes(productName, productVersion));
    }

    /**
     * Each attribute is added only when its value is non-null and non-empty. For example, a
     * factory called with a null version gives a resource holding only the product name, and an
     * empty version does the same.
     */
    private static Attributes createAttributes(String productName, String productVersion) {
        final Attributes.Builder builder = Attributes.newBuilder();
        if (!Strings.isNullOrEmpty(productName)) {
            builder.setAttribute(EAttributeName.Standard.PRODUCT_NAME, productName);
        }
        if (!Strings.isNullOrEmpty(productVersion)) {
            builder.setAttribute(EAttributeName.Standard.PRODUCT_VERSION, productVersion);
        }
        // Returns the OpenTelemetry API attribute type, which selects the Resource constructor
        // that converts attributes before creating the underlying resource.
        return builder.build();
    }

    /**
     * Each factory returns the base Resource type, so the result can be merged directly with
     * resources such as the OS, process or license ones.
     */
    public static Resource createTableauViewer(String productVersion) {
        return new ProductResource(TABLEAU_VIEWER, productVersion);
    }

    public static Resource createTableauDesktop(String productVersion) {
        return new ProductResource(TABLEAU_DESKTOP, productVersion);
    }

    public static Resource createTableauReader(String productVersion) {
        return new ProductResource(TABLEAU_READER, productVersion);
    }

    public static Resource createTableauServer(String productVersion) {
        return new ProductResource(TABLEAU_SERVER, productVersion);
    }

    public static Resource createTableauOnline(String productVersion) {
        return new ProductResource(TABLEAU_ONLINE, productVersion);
    }

    public static Resource createTableauPublic(String productVersion) {
        return new ProductResource(TABLEAU_PUBLIC, productVersion);
    }

    public static Resource createTableauPrepBuilder(String productVersion) {
        return new ProductResource(TABLEAU_PREP_BUILDER, productVersion);
    }

    public static Resource createTableauPrepCli(String productVersion) {
        return new ProductResource(TABLEAU_PREP_CLI, productVersion);
    }

    public static Resource createTableauPrepConductor(String productVersion) {
        return new ProductResource(TABLEAU_PREP_CONDUCTOR, productVersion);
    }
}
