/*
 * Class-loader and method lookup helpers; the method lookup goes through Spring.
 */
package com.alipay.common.event;

import java.lang.reflect.Method;

/**
 * 反射辅助类
 */
public class ReflectionUtils {

	/**
	 * 上一级类加载器，没有时返回它自己
	 */
	public static ClassLoader getPreviousClassLoader(ClassLoader classLoader) {
		ClassLoader parent = classLoader.getParent();
		// A null parent, which denotes the bootstrap loader, returns the given loader instead, so
		// a non-null input never yields null.
		return parent != null ? parent : classLoader;
	}

	/**
	 * 在类及其父类中查找方法，找不到返回null
	 */
	public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
		return org.springframework.util.ReflectionUtils.findMethod(clazz, name, paramTypes);
	}
}
