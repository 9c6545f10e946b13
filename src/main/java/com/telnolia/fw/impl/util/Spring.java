/*
 * Spring calls setApplicationContext when it creates this component and stores the context in a
 * static field. getService reads that field from anywhere, after that point.
 */
package com.telnolia.fw.impl.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside the Spring context the services of the one context the server starts.
 */
@Component
public class Spring implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getService(Class<T> type) {
		// Before Spring has set the context, the field is null and this throws
		// NullPointerException. getBean(Class) also throws when no bean, or more than one, has the
		// type.
		return context.getBean(type);
	}
}
