/*
 * Declares the key-based get, put, exists and remove operations that CacheStore provides for
 * String keys.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

public interface ICache<T> {
    public Object get(T key);

    public void put(T key, Object value);

    public Object get(T key, Object default_value);

    public boolean exists(T key);

    public void remove(T key);
}
