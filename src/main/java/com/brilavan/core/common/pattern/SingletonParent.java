/*
 * Keeps one instance per class in a static map, created on first request through the class's
 * no-argument constructor.
 */
package com.brilavan.core.common.pattern;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个子类一个实例
 */
public class SingletonParent {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * Synchronized, so concurrent callers share a single creation per class. A constructor failure
     * is rethrown as IllegalStateException, and nothing is cached for that class.
     */
    protected static synchronized Object getInstance(Class<?> cls) {
        Object instance = instances.get(cls);
        if (instance == null) {
            try {
                instance = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            instances.put(cls, instance);
        }
        return instance;
    }
}
