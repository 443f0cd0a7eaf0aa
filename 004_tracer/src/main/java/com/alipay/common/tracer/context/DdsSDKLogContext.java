/*
 * Records SDK calls as span tags: data source name, version, data type, db type and a flattened
 * custom context map. isSuccess reads result.code. getStatKey joins the current app with those
 * five tag getters, plus the success flag and the load-test mark, so those tags must be set before
 * a statistics key is built. Unlike the message contexts, its getters return null for an unset
 * tag.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerStringUtils;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * DDS SDK 日志上下文
 * 
 */
public class DdsSDKLogContext extends AbstractLogContext {

	public DdsSDKLogContext(){
		// Default context: tracer from the factory, current time, empty operation name, fresh span
		// context and no tags.
		this(TracerFactory.getDdsSDKTracer().getSofaTracer(),System.currentTimeMillis(),
				"",new SofaTracerSpanContext(),null);
	}

	public DdsSDKLogContext(String traceId, String rpcId){
		this();
		this.setTraceId(traceId);
		this.setRpcId(rpcId);
	}

	public DdsSDKLogContext(Map<String, String> ctxMap) {
		this();
		// parseMap runs after the defaults are in place, so map entries override them.
		super.parseMap(ctxMap);
	}

	public DdsSDKLogContext(SofaTracerSpan span){
		super(span);
	}

	public DdsSDKLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                            SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
		super(
				sofaTracer,
				startTime,
				null,
				operationName,
				sofaTracerSpanContext,
				tags);
	}

	@Override
	public AbstractLogContext cloneInstance() {
		return new DdsSDKLogContext(this);
	}

	@Override
	public boolean isSuccess(){
		String resultCode = getTagsWithStr().get("result.code");
		// Success means exactly lowercase success, or SUCCESSED in any case. For example,
		// Successed passes, while SUCCESS and a missing code do not.
		return "success".equals(resultCode)||"SUCCESSED".equalsIgnoreCase(resultCode);
	}

	@Override
	public StatKey getStatKey() {
		StatKey statKey = new StatKey();
		// Any unset tag enters the key as null, since these getters have no fallback.
		statKey.setKey(buildString(new String[]{getCurrentApp(),getAppDataSourceName(),getVersion(),getDataType(),
				getDbType(),getCustomContext()}));
		statKey.setResult(isSuccess()?"Y":"N");
		statKey.setEnd(buildString(new String[]{getLoadTestMark()}));
		statKey.setLoadTest(TracerUtils.isLoadTest(this));
		return statKey;
	}

	public void setAppDataSourceName(String appDataSourceName) {
		setTag("appDataSourceName", appDataSourceName);
	}

	public String getAppDataSourceName() {
		return getTagsWithStr().get("appDataSourceName");
	}

	public void setVersion(String version) {
		setTag("version", version);
	}

	public String getVersion() {
		return getTagsWithStr().get("version");
	}

	public void setDataType(String dataType) {
		setTag("dataType", dataType);
	}

	public String getDataType() {
		return getTagsWithStr().get("dataType");
	}

	public void setDbType(String dbType) {
		setTag("dbType", dbType);
	}

	public String getDbType() {
		return getTagsWithStr().get("dbType");
	}

	public void setCustomContext(Map<String, String> customContext) {
		// Commas in the flattened map are replaced by %2C, so a flattened string a,b is stored as
		// a%2Cb.
		String str  = TracerStringUtils.mapToString(customContext).replace(",", "%2C");
		setTag("customContext", str);
	}

	public String getCustomContext() {
		return getTagsWithStr().get("customContext");
	}
}
