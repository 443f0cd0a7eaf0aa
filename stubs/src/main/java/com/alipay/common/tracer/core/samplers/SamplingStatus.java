/* Stand-in for the maker's SOFATracer core sampling result (written from this repository's callers). */
package com.alipay.common.tracer.core.samplers;

public class SamplingStatus {

    private final boolean isSampled;

    public SamplingStatus(boolean isSampled) {
        this.isSampled = isSampled;
    }

    public boolean isSampled() {
        return isSampled;
    }
}
