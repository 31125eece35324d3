/*
 * Builds each test method's class loader setup from Robolectric's own, leaving org.apache.http and
 * the network package to the parent loader instead of Robolectric's sandbox, so the app and the
 * test share one copy of those classes.
 */
package com.bt.mnie.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runs the app under Robolectric with org.apache.http taken whole from httpclient, not from android-all's old copies. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // HttpConnectionParams is excluded by name as well as through its package, and the builder
        // starts from the default config so every other setting stays.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("network.")
                .doNotAcquireClass("org.apache.http.params.HttpConnectionParams")
                .build();
    }
}
