/* Stand-in for the maker's DRM client push policy constants (written from this repository's callers). */
package com.alipay.drm.client.policy.constants;

public enum DrmPolicyEnum {
    DEFAULT, ROUTE_CLIENT
}
