package com.example.base;

import java.lang.reflect.Field;

import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Sets each field marked @ViewInject (on the target's class and its superclasses) to the view
 * with that id under root.
 */
class ViewInjection {

	static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
