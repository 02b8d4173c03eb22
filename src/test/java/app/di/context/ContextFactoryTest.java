/*
 * Checks how ContextFactory picks a context from a ContextModule. It returns the context from its
 * provider when the module has a context source, and the application context when that source is
 * null. A null from the provider throws a NullPointerException with a fixed message.
 */
package app.di.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextFactoryTest {

    @Test
    public void givesTheProvidedContextOrTheApplicationsAndNeverNull() {
        Context application = RuntimeEnvironment.getApplication();
        Context provided = new ContextWrapper(application);
        // The provider returns the wrapper in both cases. Even so, a module with a null context
        // source yields the application context.
        assertSame(provided, new ContextFactory(new ContextModule(application, provided), () -> provided).get());
        assertSame(application, new ContextFactory(new ContextModule(application, null), () -> provided).get());

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> new ContextFactory(new ContextModule(application, provided), () -> null).get());
        assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
    }
}
