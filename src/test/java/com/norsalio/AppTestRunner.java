package com.norsalio;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, with the backend on this machine started (and norsalio.host set) before
 * each test's app is created: the app syncs with the backend as it starts. Each test then begins
 * from a new process's app state (TestSupport.newProcess) and ends with its screens settled
 * (TestSupport.settle).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		sandbox.bootstrappedClass(TestServer.class).getMethod("start").invoke(null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
		sandbox.bootstrappedClass(TestSupport.class).getMethod("newProcess").invoke(null);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Class.forName(TestSupport.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
					.getMethod("settle").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}
}
