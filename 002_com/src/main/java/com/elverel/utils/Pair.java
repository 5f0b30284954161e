/*
 * Holds two values in public final fields, with equality and hash code by value and nulls allowed,
 * so pairs of equal values find the same map entry.
 */
package com.elverel.utils;

import java.util.Objects;

/**
 * Two values held together.
 */
public class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> getPair(A first, B second) {
		return new Pair<>(first, second);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof accepts subclasses, and the type arguments are erased, so any Pair holding
		// equal values is equal.
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
