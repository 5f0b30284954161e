/*
 * Keeps the tracestate as an unmodifiable list of validated entries, newest first. A Builder
 * copies its parent's list only on the first set or remove, then reorders and trims that copy.
 * build wraps a fresh copy in a new state, or returns the parent itself if nothing was changed.
 * Entry.create rejects keys and values outside the allowed characters and lengths.
 */
package com.elverel.io.opentelemetry.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The vendor-specific key-value list carried with a span context (the W3C {@code tracestate}).
 * The most recently set entry comes first; at most 32 entries are kept.
 */
@Immutable
public final class TraceState {
  private static final int MAX_KEY_VALUE_PAIRS = 32;
  private static final TraceState DEFAULT = new TraceState(Collections.<Entry>emptyList());

  private final List<Entry> entries;

  private TraceState(List<Entry> entries) {
    // Wrapping makes the list from getEntries read-only. Both callers pass a list that nothing
    // else holds.
    this.entries = Collections.unmodifiableList(entries);
  }

  public static TraceState getDefault() {
    return DEFAULT;
  }

  @Nullable
  public String get(String key) {
    // A linear scan that returns the first match. set removes older entries with the same key, so
    // there is at most one.
    for (Entry entry : entries) {
      if (entry.getKey().equals(key)) {
        return entry.getValue();
      }
    }
    return null;
  }

  public List<Entry> getEntries() {
    return entries;
  }

  public static Builder builder() {
    return new Builder(Builder.EMPTY);
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (o instanceof TraceState && entries.equals(((TraceState) o).entries));
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }

  @Override
  public String toString() {
    return "TraceState{entries=" + entries + "}";
  }

  /** Builds a trace state from a parent one; each setter returns this builder. */
  public static final class Builder {
    public static final TraceState EMPTY = DEFAULT;

    private final TraceState parent;
    @Nullable private ArrayList<Entry> entries;

    private Builder(TraceState parent) {
      this.parent = Objects.requireNonNull(parent, "parent");
    }

    /** Puts the entry first, replacing an entry with the same key. */
    public Builder set(String key, String value) {
      // Validation comes first, so an invalid key or value throws before the working list is
      // copied or changed.
      Entry entry = Entry.create(key, value);
      ensureEntries();
      entries.removeIf(e -> e.getKey().equals(key));
      // For example, with entries [a, b, c], set("b", v) gives [b, a, c].
      entries.add(0, entry);
      // Beyond 32 entries the last, oldest ones are dropped, so setting a 33rd new key drops the
      // entry that was last.
      while (entries.size() > MAX_KEY_VALUE_PAIRS) {
        entries.remove(entries.size() - 1);
      }
      return this;
    }

    public Builder remove(String key) {
      Objects.requireNonNull(key, "key");
      ensureEntries();
      // This copies the parent even when the key is absent, so build then returns an equal new
      // state rather than the parent.
      entries.removeIf(e -> e.getKey().equals(key));
      return this;
    }

    private void ensureEntries() {
      if (entries == null) {
        entries = new ArrayList<>(parent.getEntries());
      }
    }

    public TraceState build() {
      // The copy keeps later set or remove calls on this builder from changing the built state.
      return entries == null ? parent : new TraceState(new ArrayList<>(entries));
    }
  }

  /** One key-value pair of a trace state. */
  @Immutable
  public static final class Entry {
    private final String key;
    private final String value;

    private Entry(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * Creates an entry. The key is 1 to 256 characters of lowercase letters, digits, '_', '-',
     * '*', '/' and at most one '@'; the value is at most 256 printable ASCII characters other
     * than ',' and '=', not ending in a space.
     */
    public static Entry create(String key, String value) {
      Objects.requireNonNull(key, "key");
      Objects.requireNonNull(value, "value");
      if (!validateKey(key)) {
        throw new IllegalArgumentException("Invalid key " + key);
      }
      if (!validateValue(value)) {
        throw new IllegalArgumentException("Invalid value " + value);
      }
      return new Entry(key, value);
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    private static boolean validateKey(String key) {
      if (key.isEmpty() || key.length() > 256) {
        return false;
      }
      int at = 0;
      for (int i = 0; i < key.length(); i++) {
        char c = key.charAt(i);
        if (c == '@') {
          at++;
        } else if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
            || c == '_' || c == '-' || c == '*' || c == '/')) {
          return false;
        }
      }
      return at <= 1;
    }

    private static boolean validateValue(String value) {
      // An empty value passes: its length is 0 and it does not end in a space.
      if (value.length() > 256 || value.endsWith(" ")) {
        return false;
      }
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        // ' ' to '~' is the printable ASCII range 0x20 to 0x7E, so a tab or any non-ASCII char
        // fails.
        if (c == ',' || c == '=' || c < ' ' || c > '~') {
          return false;
        }
      }
      return true;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Entry)) {
        return false;
      }
      Entry that = (Entry) o;
      return key.equals(that.key) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
      return key.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
      return key + "=" + value;
    }
  }
}
