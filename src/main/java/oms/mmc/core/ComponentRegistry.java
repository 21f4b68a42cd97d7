/*
 * Maps string keys to classes and instantiates them on demand by reflection; nothing is cached, so
 * every lookup returns a new object. get does the work, and the other lookup methods are plain
 * aliases of it.
 */
package oms.mmc.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.callback.BaseCallback;

/**
 * Key -> implementation registry. The Applications register the classes of their build at start-up
 * (a later registration under the same key replaces the earlier one, so a build overrides the base
 * choice); screens ask for a fresh instance by key. A {@link BaseCallback} gets the Context it was
 * asked with. An unknown key gives null.
 */
public class ComponentRegistry {
    /**
     * Holds classes, not objects, so instances are never shared between callers.
     */
    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

    public void register(String key, Class<?> clazz) {
        classes.put(key, clazz);
    }

    /**
     * Creates a new instance of the class registered under key, through its no-argument constructor.
     */
    public Object get(Context context, String key) {
        Class<?> clazz = classes.get(key);
        if (clazz == null) {
            return null;
        }
        Object instance;
        try {
            // Needs an accessible no-argument constructor; otherwise the failure is rethrown as an
            // unchecked IllegalStateException naming the class and the key.
            instance = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + " for " + key, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName() + " for " + key, e);
        }
        // Only BaseCallback subclasses receive the caller's Context; other objects get none.
        if (instance instanceof BaseCallback) {
            ((BaseCallback) instance).setContext(context);
        }
        return instance;
    }

    /**
     * This and the five methods below call get with the same arguments and behave the same way.
     */
    public Object getHandler(Context context, String key) {
        return get(context, key);
    }

    public Object getHelper(Context context, String key) {
        return get(context, key);
    }

    public Object getVersion(Context context, String key) {
        return get(context, key);
    }

    public Object getVersionControl(Context context, String key) {
        return get(context, key);
    }

    public Object find(Context context, String key) {
        return get(context, key);
    }

    public Object create(Context context, String key) {
        return get(context, key);
    }
}
