/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate, which Fresco 1.5.0
 * refers to and which SDK 35 no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
