package com.nordafen.library.io;

import android.content.ContentValues;

import com.nordafen.library.Callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * Each callback overload returns this mapper rather than a result, so calls can be chained; the
 * result arrives through the callback.
 */
public interface SQLiteMapper<T> {

    /**
     * All three annotations use runtime retention so they stay visible to reflection.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @interface SQLiteEntry {
        String name() default "";

        int version() default 1;
    }

    @SuppressWarnings("unused")
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface SQLiteUpdate {
        int value();
    }

    @SuppressWarnings("unused")
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface SQLiteProperty {
        boolean index() default false;
        String value() default "";
    }

    /**
     * get by primary key.
     */
    T get(Object value);

    /**
     * get by primary key.
     */
    SQLiteMapper<T> get(Callback<T> callback, Object value);

    /**
     * get by specify column-key.
     */
    T getByKey(String key, Object value);

    /**
     * get by specify column-key.
     */
    SQLiteMapper<T> getByKey(Callback<T> callback, String key, Object value);

    /**
     * save or update, if object exist, will replace it.
     */
    T saveOrUpdate(T object);

    /**
     * save object.
     */
    T save(T object);

    /**
     * save object.
     */
    SQLiteMapper<T> save(Callback<T> callback, T object);

    /**
     * save objects.
     */
    SQLiteMapper<T> save(Callback<List<T>> callback, List<T> objects);


    /**
     * Overloads accept either a whole object or raw ContentValues; both report success as a
     * boolean.
     */
    boolean update(ContentValues newObj);

    boolean update(T newObj);

    SQLiteMapper<T> update(Callback<Boolean> callback, ContentValues newObj);

    SQLiteMapper<T> update(Callback<Boolean> callback, T newObj);

    /**
     * delete object with primary key.
     */
    boolean remove(Object value);

    /**
     * delete object with primary key.
     */
    SQLiteMapper<T> remove(Callback<Boolean> callback, Object value);

    /**
     * get items number.
     */
    int count();

    /**
     * get items number with where clause.
     */
    int count(String where, Object... selectionArgs);

    /**
     * The varargs selectionArgs may be omitted entirely, giving an empty array.
     */
    List<T> query(String sql, Object... selectionArgs);

    SQLiteMapper<T> query(Callback<List<T>> callback, String sql, Object... selectionArgs);
}
