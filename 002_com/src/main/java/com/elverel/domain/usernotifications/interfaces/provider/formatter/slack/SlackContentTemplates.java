package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
 * Data class containing the template context and the Slack messages to compose from it.
 */
@Generated(from = "SlackContentTemplatesDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@javax.annotation.processing.Generated("org.immutables.processor.ProxyProcessor")
@Immutable
@CheckReturnValue
public final class SlackContentTemplates
    extends SlackContentTemplatesDefn {
  private final Map<String, Object> templateContext;
  private final List<SlackMessage> slackMessages;

  private SlackContentTemplates(
      Map<String, ? extends Object> templateContext,
      Iterable<? extends SlackMessage> slackMessages) {
    this.templateContext = createUnmodifiableMap(true, false, templateContext);
    this.slackMessages = createUnmodifiableList(false, createSafeList(slackMessages, true, false));
  }

  private SlackContentTemplates(
      SlackContentTemplates original,
      Map<String, Object> templateContext,
      List<SlackMessage> slackMessages) {
    this.templateContext = templateContext;
    this.slackMessages = slackMessages;
  }

  /**
   * @return The value of the {@code templateContext} attribute
   */
  @Override
  public Map<String, Object> getTemplateContext() {
    return templateContext;
  }

  /**
   * Every message has passed SlackMessageDefn.check, so each one carries an attachment or
   * exactly one template.
   */
  @Override
  public List<SlackMessage> getSlackMessages() {
    return slackMessages;
  }

  /**
   * Copy the current immutable object by replacing the {@link SlackContentTemplates#getTemplateContext() templateContext} map with the specified map.
   * Nulls are not permitted as keys or values.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the templateContext map
   * @return A modified copy of {@code this} object
   */
  public final SlackContentTemplates withTemplateContext(Map<String, ? extends Object> entries) {
    if (this.templateContext == entries) return this;
    Map<String, Object> newValue = createUnmodifiableMap(true, false, entries);
    return new SlackContentTemplates(this, newValue, this.slackMessages);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link SlackContentTemplates#getSlackMessages() slackMessages}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final SlackContentTemplates withSlackMessages(SlackMessage... elements) {
    List<SlackMessage> newValue = createUnmodifiableList(false, createSafeList(Arrays.asList(elements), true, false));
    return new SlackContentTemplates(this, this.templateContext, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link SlackContentTemplates#getSlackMessages() slackMessages}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of slackMessages elements to set
   * @return A modified copy of {@code this} object
   */
  public final SlackContentTemplates withSlackMessages(Iterable<? extends SlackMessage> elements) {
    if (this.slackMessages == elements) return this;
    List<SlackMessage> newValue = createUnmodifiableList(false, createSafeList(elements, true, false));
    return new SlackContentTemplates(this, this.templateContext, newValue);
  }

  /**
   * This instance is equal to all instances of {@code SlackContentTemplates} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SlackContentTemplates
        && equalTo(0, (SlackContentTemplates) another);
  }

  private boolean equalTo(int synthetic, SlackContentTemplates another) {
    return templateContext.equals(another.templateContext)
        && slackMessages.equals(another.slackMessages);
  }

  /**
   * Computes a hash code from attributes: {@code templateContext}, {@code slackMessages}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + templateContext.hashCode();
    h += (h << 5) + slackMessages.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code SlackContentTemplates} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SlackContentTemplates{"
        + "templateContext=" + templateContext
        + ", slackMessages=" + slackMessages
        + "}";
  }

  /**
   * Construct a new immutable {@code SlackContentTemplates} instance.
   * @param templateContext The value for the {@code templateContext} attribute
   * @param slackMessages The value for the {@code slackMessages} attribute
   * @return An immutable SlackContentTemplates instance
   */
  public static SlackContentTemplates of(Map<String, Object> templateContext, List<SlackMessage> slackMessages) {
    return of(templateContext, (Iterable<? extends SlackMessage>) slackMessages);
  }

  /**
   * Construct a new immutable {@code SlackContentTemplates} instance.
   * @param templateContext The value for the {@code templateContext} attribute
   * @param slackMessages The value for the {@code slackMessages} attribute
   * @return An immutable SlackContentTemplates instance
   */
  public static SlackContentTemplates of(Map<String, ? extends Object> templateContext, Iterable<? extends SlackMessage> slackMessages) {
    return new SlackContentTemplates(templateContext, slackMessages);
  }

  /**
   * Creates an immutable copy of a {@link SlackContentTemplatesDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SlackContentTemplates instance
   */
  static SlackContentTemplates copyOf(SlackContentTemplatesDefn instance) {
    if (instance instanceof SlackContentTemplates) {
      return (SlackContentTemplates) instance;
    }
    return SlackContentTemplates.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link SlackContentTemplates SlackContentTemplates}.
   * <pre>
   * SlackContentTemplates.builder()
   *    .putTemplateContext|putAllTemplateContext(String =&gt; Object) // {@link SlackContentTemplates#getTemplateContext() templateContext} mappings
   *    .addSlackMessage|addAllSlackMessages(com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage) // {@link SlackContentTemplates#getSlackMessages() slackMessages} elements
   *    .build();
   * </pre>
   * @return A new SlackContentTemplates builder
   */
  public static SlackContentTemplates.Builder builder() {
    return new SlackContentTemplates.Builder();
  }

  /**
   * Builds instances of type {@link SlackContentTemplates SlackContentTemplates}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "SlackContentTemplatesDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private Map<String, Object> templateContext = new LinkedHashMap<String, Object>();
    private List<SlackMessage.Builder> slackMessages = new ArrayList<SlackMessage.Builder>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SlackContentTemplates} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SlackContentTemplates instance) {
      return from((SlackContentTemplatesDefn) instance);
    }

    /**
     * Copy abstract value type {@code SlackContentTemplatesDefn} instance into builder.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    final Builder from(SlackContentTemplatesDefn instance) {
      Objects.requireNonNull(instance, "instance");
      putAllTemplateContext(instance.getTemplateContext());
      addAllSlackMessages(instance.getSlackMessages());
      return this;
    }

    /**
     * Put one entry to the {@link SlackContentTemplates#getTemplateContext() templateContext} map.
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
     * Put one entry to the {@link SlackContentTemplates#getTemplateContext() templateContext} map. Nulls are not permitted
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
     * Sets or replaces all mappings from the specified map as entries for the {@link SlackContentTemplates#getTemplateContext() templateContext} map. Nulls are not permitted
     * @param entries The entries that will be added to the templateContext map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTemplateContext(Map<String, ? extends Object> entries) {
      this.templateContext.clear();
      return putAllTemplateContext(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link SlackContentTemplates#getTemplateContext() templateContext} map. Nulls are not permitted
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
     * Adds one element to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param element A slackMessages element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addSlackMessage(SlackMessage element) {
      this.slackMessages.add(SlackMessage.builder().from(Objects.requireNonNull(element, "slackMessages element")));
      return this;
    }

    /**
     * Adds elements to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param elements An array of slackMessages elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addSlackMessages(SlackMessage... elements) {
      for (SlackMessage element : elements) {
        this.slackMessages.add(SlackMessage.builder().from(Objects.requireNonNull(element, "slackMessages element")));
      }
      return this;
    }

    /**
     * Adds a new builder to the {@link SlackContentTemplates#getSlackMessages() slackMessages} list and returns
     * the builder.
     */
    @CanIgnoreReturnValue
    public final SlackMessage.Builder addSlackMessageBuilder() {
      SlackMessage.Builder builder = SlackMessage.builder();
      this.slackMessages.add(builder);
      return builder;
    }

    /**
     * Adds elements to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param elements An array of slackMessages builder elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllSlackMessageBuilders(SlackMessage.Builder... elements) {
      for (SlackMessage.Builder element : elements) {
        this.slackMessages.add(Objects.requireNonNull(element, "slackMessages element"));
      }
      return this;
    }

    /**
     * Gets the builder elements to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @return {@code this} unmodifiable list of modifiable builders.
     */
    public final List<SlackMessage.Builder> slackMessageBuilders() {
      return createUnmodifiableList(false, this.slackMessages);
    }

    /**
     * Sets or replaces all elements for {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param elements An iterable of slackMessages elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withSlackMessages(Iterable<? extends SlackMessage> elements) {
      this.slackMessages.clear();
      return addAllSlackMessages(elements);
    }

    /**
     * Adds elements to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param elements An iterable of slackMessages elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllSlackMessages(Iterable<? extends SlackMessage> elements) {
      for (SlackMessage element : elements) {
        this.slackMessages.add(SlackMessage.builder().from(Objects.requireNonNull(element, "slackMessages element")));
      }
      return this;
    }

    /**
     * Adds elements to {@link SlackContentTemplates#getSlackMessages() slackMessages} list.
     * @param elements An iterable of slackMessages builder elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllSlackMessageBuilders(Iterable<SlackMessage.Builder> elements) {
      for (SlackMessage.Builder element : elements) {
        this.slackMessages.add(Objects.requireNonNull(element, "slackMessages element"));
      }
      return this;
    }

    /**
     * Builds a new {@link SlackContentTemplates SlackContentTemplates}.
     * @return An immutable instance of SlackContentTemplates
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public SlackContentTemplates build() {
      return new SlackContentTemplates(
          null,
          createUnmodifiableMap(false, false, templateContext),
          createUnmodifiableList(true, convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(slackMessages)));
    }



    @Nullable
    private static SlackMessage convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage.Builder builder) {
      if (builder == null) return null;
      return builder.build();
    }

    @Nullable
    private static SlackMessage convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage value) {
      if (value == null) return null;
      return SlackMessage.builder().from(value).build();
    }

    @Nullable
    private static SlackMessage.Builder convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage value) {
      if (value == null) return null;
      return SlackMessage.builder().from(value);
    }

    private static List<SlackMessage> convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(Iterable<? extends SlackMessage.Builder> builderList) {
      ArrayList<SlackMessage> list;
      if (builderList instanceof Collection<?>) {
        int size = ((Collection<?>) builderList).size();
        if (size == 0) return Collections.emptyList();
      }
      list = new ArrayList<>();
      for (SlackMessage.Builder element : builderList) {
        list.add(element.build());
      }
      return list;
    }

    private static List<SlackMessage> convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(SlackMessage.Builder... builderArray) {
      ArrayList<SlackMessage> list;
      if (builderArray.length == 0) return Collections.emptyList();
      list = new ArrayList<>();
      for (SlackMessage.Builder element : builderArray) {
        list.add(element.build());
      }
      return list;
    }

    private static List<SlackMessage.Builder> convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(Iterable<? extends SlackMessage> valueList) {
      ArrayList<SlackMessage.Builder> list;
      if (valueList instanceof Collection<?>) {
        int size = ((Collection<?>) valueList).size();
        if (size == 0) return Collections.emptyList();
      }
      list = new ArrayList<>();
      for (SlackMessage element : valueList) {
        list.add(SlackMessage.builder().from(element));
      }
      return list;
    }

    private static List<SlackMessage.Builder> convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(SlackMessage... valueArray) {
      ArrayList<SlackMessage.Builder> list;
      if (valueArray.length == 0) return Collections.emptyList();
      list = new ArrayList<>();
      for (SlackMessage element : valueArray) {
        list.add(SlackMessage.builder().from(element));
      }
      return list;
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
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



  @Nullable
  private static SlackMessage convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage.Builder builder) {
    if (builder == null) return null;
    return builder.build();
  }

  @Nullable
  private static SlackMessage convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage value) {
    if (value == null) return null;
    return SlackMessage.builder().from(value).build();
  }

  @Nullable
  private static SlackMessage.Builder convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(@Nullable  SlackMessage value) {
    if (value == null) return null;
    return SlackMessage.builder().from(value);
  }

  private static List<SlackMessage> convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(Iterable<? extends SlackMessage.Builder> builderList) {
    ArrayList<SlackMessage> list;
    if (builderList instanceof Collection<?>) {
      int size = ((Collection<?>) builderList).size();
      if (size == 0) return Collections.emptyList();
    }
    list = new ArrayList<>();
    for (SlackMessage.Builder element : builderList) {
      list.add(element.build());
    }
    return list;
  }

  private static List<SlackMessage> convertToValueTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(SlackMessage.Builder... builderArray) {
    ArrayList<SlackMessage> list;
    if (builderArray.length == 0) return Collections.emptyList();
    list = new ArrayList<>();
    for (SlackMessage.Builder element : builderArray) {
      list.add(element.build());
    }
    return list;
  }

  private static List<SlackMessage.Builder> convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(Iterable<? extends SlackMessage> valueList) {
    ArrayList<SlackMessage.Builder> list;
    if (valueList instanceof Collection<?>) {
      int size = ((Collection<?>) valueList).size();
      if (size == 0) return Collections.emptyList();
    }
    list = new ArrayList<>();
    for (SlackMessage element : valueList) {
      list.add(SlackMessage.builder().from(element));
    }
    return list;
  }

  private static List<SlackMessage.Builder> convertToBuilderTypecom_elverel_domain_usernotifications_interfaces_provider_formatter_slack_SlackMessage(SlackMessage... valueArray) {
    ArrayList<SlackMessage.Builder> list;
    if (valueArray.length == 0) return Collections.emptyList();
    list = new ArrayList<>();
    for (SlackMessage element : valueArray) {
      list.add(SlackMessage.builder().from(element));
    }
    return list;
  }
}
