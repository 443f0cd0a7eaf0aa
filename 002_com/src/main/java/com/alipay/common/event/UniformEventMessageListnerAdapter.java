/*
 * Forwards each event to a wrapped listener, and also stores an application name that the
 * forwarding itself never reads.
 */
package com.alipay.common.event;

public class UniformEventMessageListnerAdapter implements UniformEventMessageListener {

	private String	currentApp;
	

	private UniformEventMessageListener uniformEventMessageListener;

	public void onUniformEvent(UniformEvent message, UniformEventContext uContext) throws Exception {
		// The delegate must be injected first; with none set, this call throws
		// NullPointerException.
		uniformEventMessageListener.onUniformEvent(message, uContext);
	}

	public void setUniformEventMessageListener(UniformEventMessageListener uniformEventMessageListener) {
		this.uniformEventMessageListener = uniformEventMessageListener;
	}

	public void setCurrentApp(String currentApp) {
		this.currentApp = currentApp;
	}

	public String getCurrentApp() {
		return currentApp;
	}

	public UniformEventMessageListener getUniformEventMessageListener() {
		return uniformEventMessageListener;
	}


}
