/* Stand-in for the maker's SOFATracer core span reference (type only; callers pass null)
   (written from this repository's callers). */
package com.alipay.common.tracer.core.span;

public class SofaTracerSpanReferenceRelationship {
}
