/*
 * A map from class to a lazily built instance gives each class one instance per process.
 * getComponent is synchronized, so two threads cannot build two instances. Each class needs an
 * accessible no-argument constructor.
 */
package com.evtavik.sys;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per component class, created on first request.
 */
public class ComponentEngine {

	private static final ComponentEngine instance = new ComponentEngine();

	private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

	public static ComponentEngine getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getComponent(Class<T> clazz) {
		Object component = components.get(clazz);
		if (component == null) {
			try {
				component = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + clazz.getName(), e);
			}
			components.put(clazz, component);
		}
		return (T) component;
	}
}
