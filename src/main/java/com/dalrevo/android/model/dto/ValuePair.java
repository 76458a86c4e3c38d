/*
 * Immutable generic pair with value equality, hashing and a debug string, built either directly or
 * through create.
 */
package com.dalrevo.android.model.dto;

import java.util.Objects;

public class ValuePair<A, B> {
    public final A a;
    public final B b;

    public ValuePair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof also rejects null, and since type arguments are erased, any two pairs with
        // equal components match.
        if (!(object instanceof ValuePair)) {
            return false;
        }
        ValuePair<?, ?> other = (ValuePair<?, ?>) object;
        return Objects.equals(other.a, this.a) && Objects.equals(other.b, this.b);
    }

    @Override
    public int hashCode() {
        int aCode = a == null ? 0 : a.hashCode();
        int bCode = b  ==null ? 0 : b.hashCode();

        // XOR of the two hashes with null counted as 0, so (x, y) and (y, x) hash alike, and
        // ValuePair(1, 1) gives 1 ^ 1 = 0.
        return aCode ^ bCode;
    }

    @Override
    public String toString() {
        return "ValuePair{" +
                a + " " + b +
                '}';
    }

    public static <A, B> ValuePair<A, B> create(A a, B b) {
        return new ValuePair<>(a, b);
    }
}
