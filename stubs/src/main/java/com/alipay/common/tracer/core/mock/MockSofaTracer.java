/* Stand-in for the maker's SOFATracer core mock tracer: a tracer with no reporter
   (written from this repository's callers). */
package com.alipay.common.tracer.core.mock;

import com.alipay.common.tracer.core.SofaTracer;

public class MockSofaTracer {

    private static final SofaTracer MOCK_SOFA_TRACER = new SofaTracer.Builder("mock").build();

    public static SofaTracer getMockSofaTracer() {
        return MOCK_SOFA_TRACER;
    }
}
