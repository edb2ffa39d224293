/*
 * Starts MainActivity the way TestApp does for every test and checks the first screen:
 * MainFragment fills the container and the login dialog is showing before any input.
 */
package de.evrotec.modehausdemitarbeiter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evrotec.modehausdemitarbeiter.ui.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsMainFragmentAndTheLoginDialog() throws Exception {
        MainActivity activity = TestApp.start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertNotNull(TestApp.loginDialog(activity));
    }
}
