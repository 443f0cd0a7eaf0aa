/* Stand-in for the maker's DRM client annotation: marks a field of a DRM resource whose value is pushed
   through the bean's setter (written from this repository's callers). */
package com.alipay.drm.client.api.annotation;

import com.alipay.drm.client.policy.constants.DrmPolicyEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DAttribute {
    String globalScope() default "";

    DrmPolicyEnum policy() default DrmPolicyEnum.DEFAULT;
}
