package com.elverel.domain.usernotifications.interfaces.provider.formatter.email;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Generates EmailContentTemplate, which holds the subject, HTML and text templates, their shared
 * context and a map of email attachments.
 */
@Generated(from = "EmailContentTemplateDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class EmailContentTemplate
    extends EmailContentTemplateDefn {
  private final Map<String, Object> templateContext;
  private final String htmlEmailTemplate;
  private final String textEmailTemplate;
  private final String subjectTemplate;
  private final Map<String, EmailAttachment> emailAttachments;

  private EmailContentTemplate(
      Map<String, ? extends Object> templateContext,
      String htmlEmailTemplate,
      String textEmailTemplate,
      String subjectTemplate,
      Map<String, ? extends EmailAttachment> emailAttachments) {
    this.templateContext = createUnmodifiableMap(true, false, templateContext);
    this.htmlEmailTemplate = Objects.requireNonNull(htmlEmailTemplate, "htmlEmailTemplate");
    this.textEmailTemplate = Objects.requireNonNull(textEmailTemplate, "textEmailTemplate");
    this.subjectTemplate = Objects.requireNonNull(subjectTemplate, "subjectTemplate");
    this.emailAttachments = createUnmodifiableMap(true, false, emailAttachments);
  }

  private EmailContentTemplate(
      EmailContentTemplate original,
      Map<String, Object> templateContext,
      String htmlEmailTemplate,
      String textEmailTemplate,
      String subjectTemplate,
      Map<String, EmailAttachment> emailAttachments) {
    this.templateContext = templateContext;
    this.htmlEmailTemplate = htmlEmailTemplate;
    this.textEmailTemplate = textEmailTemplate;
    this.subjectTemplate = subjectTemplate;
    this.emailAttachments = emailAttachments;
  }

  /**
   * @return The value of the {@code templateContext} attribute
   */
  @Override
  public Map<String, Object> getTemplateContext() {
    return templateContext;
  }

  /**
   * @return The value of the {@code htmlEmailTemplate} attribute
   */
  @Override
  public String getHtmlEmailTemplate() {
    return htmlEmailTemplate;
  }

  /**
   * @return The value of the {@code textEmailTemplate} attribute
   */
  @Override
  public String getTextEmailTemplate() {
    return textEmailTemplate;
  }

  /**
   * @return The value of the {@code subjectTemplate} attribute
   */
  @Override
  public String getSubjectTemplate() {
    return subjectTemplate;
  }

  /**
   * @return The value of the {@code emailAttachments} attribute
   */
  @Override
  public Map<String, EmailAttachment> getEmailAttachments() {
    return emailAttachments;
  }

  /**
   * Copy the current immutable object by replacing the {@link EmailContentTemplate#getTemplateContext() templateContext} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the templateContext map
   * @return A modified copy of {@code this} object
   */
  public final EmailContentTemplate withTemplateContext(Map<String, ? extends Object> entries) {
    if (this.templateContext == entries) return this;
    Map<String, Object> newValue = createUnmodifiableMap(true, false, entries);
    return new EmailContentTemplate(
        this,
        newValue,
        this.htmlEmailTemplate,
        this.textEmailTemplate,
        this.subjectTemplate,
        this.emailAttachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EmailContentTemplate#getHtmlEmailTemplate() htmlEmailTemplate} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for htmlEmailTemplate
   * @return A modified copy of the {@code this} object
   */
  public final EmailContentTemplate withHtmlEmailTemplate(String value) {
    String newValue = Objects.requireNonNull(value, "htmlEmailTemplate");
    if (this.htmlEmailTemplate.equals(newValue)) return this;
    return new EmailContentTemplate(
        this,
        this.templateContext,
        newValue,
        this.textEmailTemplate,
        this.subjectTemplate,
        this.emailAttachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EmailContentTemplate#getTextEmailTemplate() textEmailTemplate} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for textEmailTemplate
   * @return A modified copy of the {@code this} object
   */
  public final EmailContentTemplate withTextEmailTemplate(String value) {
    String newValue = Objects.requireNonNull(value, "textEmailTemplate");
    if (this.textEmailTemplate.equals(newValue)) return this;
    return new EmailContentTemplate(
        this,
        this.templateContext,
        this.htmlEmailTemplate,
        newValue,
        this.subjectTemplate,
        this.emailAttachments);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EmailContentTemplate#getSubjectTemplate() subjectTemplate} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for subjectTemplate
   * @return A modified copy of the {@code this} object
   */
  public final EmailContentTemplate withSubjectTemplate(String value) {
    String newValue = Objects.requireNonNull(value, "subjectTemplate");
    if (this.subjectTemplate.equals(newValue)) return this;
    return new EmailContentTemplate(
        this,
        this.templateContext,
        this.htmlEmailTemplate,
        this.textEmailTemplate,
        newValue,
        this.emailAttachments);
  }

  /**
   * Copy the current immutable object by replacing the {@link EmailContentTemplate#getEmailAttachments() emailAttachments} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the emailAttachments map
   * @return A modified copy of {@code this} object
   */
  public final EmailContentTemplate withEmailAttachments(Map<String, ? extends EmailAttachment> entries) {
    if (this.emailAttachments == entries) return this;
    Map<String, EmailAttachment> newValue = createUnmodifiableMap(true, false, entries);
    return new EmailContentTemplate(
        this,
        this.templateContext,
        this.htmlEmailTemplate,
        this.textEmailTemplate,
        this.subjectTemplate,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code EmailContentTemplate} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof EmailContentTemplate
        && equalTo(0, (EmailContentTemplate) another);
  }

  private boolean equalTo(int synthetic, EmailContentTemplate another) {
    return templateContext.equals(another.templateContext)
        && htmlEmailTemplate.equals(another.htmlEmailTemplate)
        && textEmailTemplate.equals(another.textEmailTemplate)
        && subjectTemplate.equals(another.subjectTemplate)
        && emailAttachments.equals(another.emailAttachments);
  }

  /**
   * Computes a hash code from attributes: {@code templateContext}, {@code htmlEmailTemplate}, {@code textEmailTemplate}, {@code subjectTemplate}, {@code emailAttachments}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + templateContext.hashCode();
    h += (h << 5) + htmlEmailTemplate.hashCode();
    h += (h << 5) + textEmailTemplate.hashCode();
    h += (h << 5) + subjectTemplate.hashCode();
    h += (h << 5) + emailAttachments.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EmailContentTemplate} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EmailContentTemplate{"
        + "templateContext=" + templateContext
        + ", htmlEmailTemplate=" + htmlEmailTemplate
        + ", textEmailTemplate=" + textEmailTemplate
        + ", subjectTemplate=" + subjectTemplate
        + ", emailAttachments=" + emailAttachments
        + "}";
  }

  /**
   * Construct a new immutable {@code EmailContentTemplate} instance.
   * @param templateContext The value for the {@code templateContext} attribute
   * @param htmlEmailTemplate The value for the {@code htmlEmailTemplate} attribute
   * @param textEmailTemplate The value for the {@code textEmailTemplate} attribute
   * @param subjectTemplate The value for the {@code subjectTemplate} attribute
   * @param emailAttachments The value for the {@code emailAttachments} attribute
   * @return An immutable EmailContentTemplate instance
   */
  public static EmailContentTemplate of(Map<String, ? extends Object> templateContext, String htmlEmailTemplate, String textEmailTemplate, String subjectTemplate, Map<String, ? extends EmailAttachment> emailAttachments) {
    return new EmailContentTemplate(templateContext, htmlEmailTemplate, textEmailTemplate, subjectTemplate, emailAttachments);
  }

  /**
   * Creates an immutable copy of a {@link EmailContentTemplateDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EmailContentTemplate instance
   */
  static EmailContentTemplate copyOf(EmailContentTemplateDefn instance) {
    if (instance instanceof EmailContentTemplate) {
      return (EmailContentTemplate) instance;
    }
    return EmailContentTemplate.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link EmailContentTemplate EmailContentTemplate}.
   * <pre>
   * EmailContentTemplate.builder()
   *    .putTemplateContext|putAllTemplateContext(String =&gt; Object) // {@link EmailContentTemplate#getTemplateContext() templateContext} mappings
   *    .withHtmlEmailTemplate(String) // required {@link EmailContentTemplate#getHtmlEmailTemplate() htmlEmailTemplate}
   *    .withTextEmailTemplate(String) // required {@link EmailContentTemplate#getTextEmailTemplate() textEmailTemplate}
   *    .withSubjectTemplate(String) // required {@link EmailContentTemplate#getSubjectTemplate() subjectTemplate}
   *    .putEmailAttachment|putAllEmailAttachments(String =&gt; com.elverel.domain.usernotifications.interfaces.provider.formatter.email.EmailAttachment) // {@link EmailContentTemplate#getEmailAttachments() emailAttachments} mappings
   *    .build();
   * </pre>
   * @return A new EmailContentTemplate builder
   */
  public static EmailContentTemplate.Builder builder() {
    return new EmailContentTemplate.Builder();
  }

  /**
   * Builds instances of type {@link EmailContentTemplate EmailContentTemplate}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "EmailContentTemplateDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_HTML_EMAIL_TEMPLATE = 0x1L;
    private static final long INIT_BIT_TEXT_EMAIL_TEMPLATE = 0x2L;
    private static final long INIT_BIT_SUBJECT_TEMPLATE = 0x4L;
    private long initBits = 0x7L;

    private Map<String, Object> templateContext = new LinkedHashMap<String, Object>();
    private @Nullable String htmlEmailTemplate;
    private @Nullable String textEmailTemplate;
    private @Nullable String subjectTemplate;
    private Map<String, EmailAttachment> emailAttachments = new LinkedHashMap<String, EmailAttachment>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EmailContentTemplate} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(EmailContentTemplate instance) {
      return from((EmailContentTemplateDefn) instance);
    }

    /**
     * Copy abstract value type {@code EmailContentTemplateDefn} instance into builder.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    final Builder from(EmailContentTemplateDefn instance) {
      Objects.requireNonNull(instance, "instance");
      putAllTemplateContext(instance.getTemplateContext());
      withHtmlEmailTemplate(instance.getHtmlEmailTemplate());
      withTextEmailTemplate(instance.getTextEmailTemplate());
      withSubjectTemplate(instance.getSubjectTemplate());
      putAllEmailAttachments(instance.getEmailAttachments());
      return this;
    }

    /**
     * Put one entry to the {@link EmailContentTemplate#getTemplateContext() templateContext} map.
     * @param key The key in the templateContext map
     * @param value The associated value in the templateContext map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTemplateContext(String key, Object value) {
      this.templateContext.put(
          Objects.requireNonNull(key, "templateContext key"),
          value == null ? Objects.requireNonNull(value, "templateContext value for key: " + key) : value);
      return this;
    }

    /**
     * Put one entry to the {@link EmailContentTemplate#getTemplateContext() templateContext} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTemplateContext(Map.Entry<String, ? extends Object> entry) {
      String k = entry.getKey();
      Object v = entry.getValue();
      this.templateContext.put(
          Objects.requireNonNull(k, "templateContext key"),
          v == null ? Objects.requireNonNull(v, "templateContext value for key: " + k) : v);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link EmailContentTemplate#getTemplateContext() templateContext} map. Nulls are not permitted
     * @param entries The entries that will be added to the templateContext map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTemplateContext(Map<String, ? extends Object> entries) {
      this.templateContext.clear();
      return putAllTemplateContext(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link EmailContentTemplate#getTemplateContext() templateContext} map. Nulls are not permitted
     * @param entries The entries that will be added to the templateContext map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllTemplateContext(Map<String, ? extends Object> entries) {
      for (Map.Entry<String, ? extends Object> e : entries.entrySet()) {
        String k = e.getKey();
        Object v = e.getValue();
        this.templateContext.put(
            Objects.requireNonNull(k, "templateContext key"),
            v == null ? Objects.requireNonNull(v, "templateContext value for key: " + k) : v);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link EmailContentTemplate#getHtmlEmailTemplate() htmlEmailTemplate} attribute.
     * @param htmlEmailTemplate The value for htmlEmailTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withHtmlEmailTemplate(String htmlEmailTemplate) {
      this.htmlEmailTemplate = Objects.requireNonNull(htmlEmailTemplate, "htmlEmailTemplate");
      initBits &= ~INIT_BIT_HTML_EMAIL_TEMPLATE;
      return this;
    }

    /**
     * Initializes the value for the {@link EmailContentTemplate#getTextEmailTemplate() textEmailTemplate} attribute.
     * @param textEmailTemplate The value for textEmailTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTextEmailTemplate(String textEmailTemplate) {
      this.textEmailTemplate = Objects.requireNonNull(textEmailTemplate, "textEmailTemplate");
      initBits &= ~INIT_BIT_TEXT_EMAIL_TEMPLATE;
      return this;
    }

    /**
     * Initializes the value for the {@link EmailContentTemplate#getSubjectTemplate() subjectTemplate} attribute.
     * @param subjectTemplate The value for subjectTemplate
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withSubjectTemplate(String subjectTemplate) {
      this.subjectTemplate = Objects.requireNonNull(subjectTemplate, "subjectTemplate");
      initBits &= ~INIT_BIT_SUBJECT_TEMPLATE;
      return this;
    }

    /**
     * Put one entry to the {@link EmailContentTemplate#getEmailAttachments() emailAttachments} map.
     * @param key The key in the emailAttachments map
     * @param value The associated value in the emailAttachments map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putEmailAttachment(String key, EmailAttachment value) {
      this.emailAttachments.put(
          Objects.requireNonNull(key, "emailAttachments key"),
          value == null ? Objects.requireNonNull(value, "emailAttachments value for key: " + key) : value);
      return this;
    }

    /**
     * Put one entry to the {@link EmailContentTemplate#getEmailAttachments() emailAttachments} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putEmailAttachment(Map.Entry<String, ? extends EmailAttachment> entry) {
      String k = entry.getKey();
      EmailAttachment v = entry.getValue();
      this.emailAttachments.put(
          Objects.requireNonNull(k, "emailAttachments key"),
          v == null ? Objects.requireNonNull(v, "emailAttachments value for key: " + k) : v);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link EmailContentTemplate#getEmailAttachments() emailAttachments} map. Nulls are not permitted
     * @param entries The entries that will be added to the emailAttachments map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withEmailAttachments(Map<String, ? extends EmailAttachment> entries) {
      this.emailAttachments.clear();
      return putAllEmailAttachments(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link EmailContentTemplate#getEmailAttachments() emailAttachments} map. Nulls are not permitted
     * @param entries The entries that will be added to the emailAttachments map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllEmailAttachments(Map<String, ? extends EmailAttachment> entries) {
      for (Map.Entry<String, ? extends EmailAttachment> e : entries.entrySet()) {
        String k = e.getKey();
        EmailAttachment v = e.getValue();
        this.emailAttachments.put(
            Objects.requireNonNull(k, "emailAttachments key"),
            v == null ? Objects.requireNonNull(v, "emailAttachments value for key: " + k) : v);
      }
      return this;
    }

    /**
     * Builds a new {@link EmailContentTemplate EmailContentTemplate}.
     * @return An immutable instance of EmailContentTemplate
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public EmailContentTemplate build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new EmailContentTemplate(
          null,
          createUnmodifiableMap(false, false, templateContext),
          htmlEmailTemplate,
          textEmailTemplate,
          subjectTemplate,
          createUnmodifiableMap(false, false, emailAttachments));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_HTML_EMAIL_TEMPLATE) != 0) attributes.add("htmlEmailTemplate");
      if ((initBits & INIT_BIT_TEXT_EMAIL_TEMPLATE) != 0) attributes.add("textEmailTemplate");
      if ((initBits & INIT_BIT_SUBJECT_TEMPLATE) != 0) attributes.add("subjectTemplate");
      return "Cannot build EmailContentTemplate, some of required attributes are not set " + attributes;
    }



  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        if (v == null) Objects.requireNonNull(v, "value for key: " + k);
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            Objects.requireNonNull(k, "key");
            if (v == null) Objects.requireNonNull(v, "value for key: " + k);
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }
    }
  }



}
