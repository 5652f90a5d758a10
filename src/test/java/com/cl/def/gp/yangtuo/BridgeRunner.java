/*
 * A JUnit runner for Robolectric whose class loader also acquires javax.microedition classes, so
 * they load inside the sandbox next to the Android classes they call. It copies Robolectric's own
 * instrumentation configuration field by field and widens only shouldAcquire.
 */
package com.cl.def.gp.yangtuo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves javax.* out of its sandbox; the J2ME bridge lives there and must see the
 * sandbox's Android classes, so this runner loads it inside.
 */
public class BridgeRunner extends RobolectricTestRunner
{
	public BridgeRunner(Class<?> c) throws InitializationError
	{
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m)
	{
		// The Builder made from the parent's configuration hands its lists to the constructor
		// below unchanged, so only the acquire rule differs.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
		{
			@Override
			public boolean shouldAcquire(String name)
			{
				// The prefix is checked first; every other class falls to Robolectric's own rule.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}
}
