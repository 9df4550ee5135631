/*
 * Key-value store interface offering a presence check, untyped writes, and boolean and string
 * reads.
 */
package com.brightcove.android;

public interface CacheManager {

    public boolean contains(String pKey);

    public void put(String pKey, Object pValue);

    public boolean getBoolean(String pKey);

    public String getString(String pKey);

}
