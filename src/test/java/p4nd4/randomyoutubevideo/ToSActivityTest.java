/*
 * Robolectric test of the first-run terms gate, starting from fresh preferences. MainActivity
 * launches ToSActivity and finishes itself. The terms button opens a view intent, and OK stores
 * tosOK in the default preferences and returns to MainActivity.
 */
package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToSActivityTest {

    @Test
    public void termsGateOpensTermsThenMainOnOk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(ToSActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The intent that MainActivity started is passed to ToSActivity, so the activity starts as
        // the gate would start it.
        ToSActivity tos = Robolectric.buildActivity(ToSActivity.class, gate).setup().get();
        tos.findViewById(R.id.buttonToS).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(tos).getNextStartedActivity().getAction());

        // getNextStartedActivity already consumed the view intent from the previous click, so the
        // next one read here is the intent OK started.
        tos.findViewById(R.id.buttonOK).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("tosOK", false));
        assertEquals(MainActivity.class.getName(), shadowOf(tos).getNextStartedActivity().getComponent().getClassName());
    }
}
