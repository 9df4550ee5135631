package com.brightcove.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the org.apache.http classes taken from HttpClient rather than from the few
 * older ones that android-all holds in the same packages.
 */
public class KatamaTestRunner extends RobolectricTestRunner {

    public KatamaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The trailing dot limits this to org.apache.http and its subpackages. Their classes then
        // come from the test classpath, not from android-all.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
