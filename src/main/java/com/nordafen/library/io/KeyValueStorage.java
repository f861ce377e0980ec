/*
 * Defines a key-value storage contract whose self-bound type parameter lets reset and
 * beginTransaction return the concrete implementation for chaining, plus runtime-retained
 * annotations for default values, a storage name and version, and former keys, and a callback pair
 * for creation and version upgrades.
 */
package com.nordafen.library.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Key-value store interface, similar to shared-preferences
 */
@SuppressWarnings("UnusedDeclaration")
public interface KeyValueStorage<T extends KeyValueStorage<T>> {

    T reset();

    void commit();

    T beginTransaction();

    @Target({ElementType.METHOD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @interface DefaultValue {
        double value() default 0;

        String jsonValue() default "";
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @interface StorageKey {
        String name() default "";

        int version() default 1;
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface OldKey {
        String value();
    }

    interface Upgrade<T> {
        void onUpgrade(T t, int oldVersion, int newVersion);

        void onCreate(T t);
    }

    /**
     * Adds no members; it only narrows the self type to AssetStorage subtypes.
     */
    interface AssetStorage<T extends AssetStorage<T>> extends KeyValueStorage<T> {
    }
}
