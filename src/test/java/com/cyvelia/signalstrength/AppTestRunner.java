package com.cyvelia.signalstrength;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.TestLifecycle;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Starts the app as Android does: the manifest's content providers (Firebase's and WorkManager's
 * initialisers) are installed before Application.onCreate. Robolectric has the switch but never
 * turns it on. Every test of the suite runs with this runner, and each starts as a new process of
 * the app (see TestKit.newProcess).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NewProcess.class;
    }

    /** Runs inside the sandbox before each test, before the (lazy) application is created. */
    public static class NewProcess extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            TestKit.newProcess();
        }
    }
}
