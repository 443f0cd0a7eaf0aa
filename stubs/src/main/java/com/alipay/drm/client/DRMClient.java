/* Stand-in for the maker's DRM config-push client com.alipay.drm.client.DRMClient (written from this
   repository's callers). register() reads the @DResource id and, for each @DAttribute field whose value is
   given (system property "drm.<resourceId>.<field>", else key <field> of the classpath file
   "<resourceId>.properties"), calls the bean's setter set<Field>(String); update() models a value pushed at
   run time by calling the same setter. */
package com.alipay.drm.client;

import com.alipay.drm.client.api.annotation.DAttribute;
import com.alipay.drm.client.api.annotation.DResource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DRMClient {
    private static final DRMClient     INSTANCE  = new DRMClient();

    private final Map<String, Object> resources = new ConcurrentHashMap<String, Object>();

    public static DRMClient getInstance() {
        return INSTANCE;
    }

    public void register(Object resource, String appName) {
        String id = resource.getClass().getAnnotation(DResource.class).id();
        resources.put(id, resource);
        Properties file = new Properties();
        InputStream in = resource.getClass().getClassLoader().getResourceAsStream(id + ".properties");
        if (in != null) {
            try {
                file.load(in);
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + id + ".properties", e);
            }
        }
        for (Field field : resource.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(DAttribute.class)) {
                String value = System.getProperty("drm." + id + "." + field.getName(),
                    file.getProperty(field.getName()));
                if (value != null) {
                    invokeSetter(resource, field.getName(), value);
                }
            }
        }
    }

    /** A value pushed at run time for an attribute of a registered resource. */
    public void update(String resourceId, String attribute, String value) {
        Object resource = resources.get(resourceId);
        if (resource == null) {
            throw new IllegalArgumentException("resource not registered: " + resourceId);
        }
        invokeSetter(resource, attribute, value);
    }

    private void invokeSetter(Object resource, String attribute, String value) {
        String setter = "set" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        try {
            resource.getClass().getMethod(setter, String.class).invoke(resource, value);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("cannot call " + setter + " on " + resource, e);
        }
    }
}
