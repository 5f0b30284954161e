/*
 * A localized name with a weight and a primary flag, kept in public final fields; weight and
 * isPrimary are boxed and may be null.
 */
package com.elverel.domain.content.dataroles.model;

public class Name {
    public final String locale;
    public final String name;
    public final Double weight;
    public final Boolean isPrimary;

    public Name(String locale, String name, Double weight, Boolean isPrimary) {
        this.locale = locale;
        this.name = name;
        this.weight = weight;
        this.isPrimary = isPrimary;
    }
}
