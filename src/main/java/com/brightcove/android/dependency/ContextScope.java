/*
 * Guice scope whose instance map exists only between enter() and exit(). The scoped providers fill
 * that map lazily, one entry per key, and all of them guard it with the scope object's own lock,
 * the same one enter() and exit() take.
 */
package com.brightcove.android.dependency;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.HashMap;
import java.util.Map;

/**
 * Between enter() and exit() each binding in this scope gives one instance to everyone; exit()
 * forgets them, so the next enter() builds new ones.
 */
public class ContextScope implements Scope {

    private Map<Key<?>, Object> mInstances = null;

    public synchronized void enter() {
        mInstances = new HashMap<Key<?>, Object>();
    }

    public synchronized void exit() {
        mInstances = null;
    }

    @Override
    public <T> Provider<T> scope(final Key<T> pKey, final Provider<T> pUnscoped) {
        return new Provider<T>() {
            @Override
            public T get() {
                synchronized (ContextScope.this) {
                    // Outside enter() and exit() no instance is handed out at all, not even an
                    // unscoped one.
                    if (mInstances == null) {
                        throw new OutOfScopeException("Can not get " + pKey + " outside of the scope.");
                    }
                    @SuppressWarnings("unchecked")
                    T instance = (T) mInstances.get(pKey);
                    // A provider that returns null leaves no entry behind, so it is asked again on
                    // every later get().
                    if (instance == null) {
                        instance = pUnscoped.get();
                        mInstances.put(pKey, instance);
                    }
                    return instance;
                }
            }
        };
    }
}
