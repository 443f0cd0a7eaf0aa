package com.alipay.common.event;

/**
 * Publish policy for uniform event.
 * 
 * <p>
 * <ul>
 * <li>{@link #PUBLISH_FAILURE_THROW_EXCEPTION} Throw an exception when
 * publishing the uniform event failure.</li>
 * <li> {@link #PUBLISH_FAILURE_LOCAL_STORE} Store the uniform event locally
 * when publishing failure.</li>
 * </ul>
 * <p>
 */
public enum UniformEventPolicy {

	PUBLISH_FAILURE_THROW_EXCEPTION("publishFailureThrowException",
			"Throw an exception when publishing the uniform event failure."),

	PUBLISH_FAILURE_LOCAL_STORE("publishFailureLocalStore",
			"Store the uniform event locally when publishing failure.");

	// Name of the policy.
	private String name;

	// Description of the policy.
	private String desc;

	/**
	 * name and desc are used only by toString here, and the name field is separate from the
	 * constant's own name.
	 */
	private UniformEventPolicy(String name, String desc) {
		this.name = name;
		this.desc = desc;
	}

	public String toString() {
		// Example: "[UniformEventPolicy [name=publishFailureLocalStore desc=Store the uniform
		// event locally when publishing failure.]]".
		return String.format("[%s [name=%s desc=%s]]", this.getClass().getSimpleName(), this.name, this.desc);
	}
}
