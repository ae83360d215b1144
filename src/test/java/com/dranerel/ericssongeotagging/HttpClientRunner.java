/*
 * createClassLoaderConfig is called for each test method; the builder starts from Robolectric's
 * own configuration and adds only the org.apache.http. exclusion, so every other package is
 * handled as usual.
 */
package com.dranerel.ericssongeotagging;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: Robolectric with org.apache.http taken from the class path only. The
 * Android jar carries a few old org.apache.http classes; mixed with httpclient's, the app's https
 * client fails to start. One configuration for all tests keeps them in one sandbox.
 */
public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits the rule to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
