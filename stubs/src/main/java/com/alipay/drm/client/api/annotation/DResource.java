/* Stand-in for the maker's DRM (dynamic resource management) client annotation: marks a settings resource
   registered with DRMClient (written from this repository's callers). */
package com.alipay.drm.client.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DResource {
    String id();
}
