/*
 * Drives the login dialog through TestApp against the accounts BackendStub serves, then checks
 * what Daten stored and which main-screen buttons show. One test covers an accepted login; the
 * other covers a refused password and empty fields.
 */
package de.evrotec.modehausdemitarbeiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresPartnerDataAndShowsOnlyTheAllowedSections() throws Exception {
        MainActivity activity = TestApp.start().get();

        TestApp.login(activity, "ben@modehaus.example", "winter2026");

        assertNull(TestApp.loginDialog(activity));
        assertEquals("ben", Daten.getStringVar(activity, "username"));
        assertEquals("Nord", Daten.getStringVar(activity, "partner_name"));
        assertEquals("8", Daten.getUid(activity));
        // This account may use only the outfit section, so the other five section buttons are GONE
        // and take no space, not merely invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonOutfit).getVisibility());
        for (int id : new int[]{R.id.buttonBestandsabfrage, R.id.buttonKassenCheckout, R.id.buttonReservierung,
                R.id.buttonReservierungAufheben, R.id.buttonSlider}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        ImageView logo = activity.findViewById(R.id.imageView);
        // The logo is set after the login answer arrives, so the test polls with waitFor, which
        // fails once its time runs out.
        TestApp.waitFor(() -> logo.getDrawable() != null);
    }

    @Test
    public void wrongPasswordOrEmptyFieldsKeepTheDialogOpenAndStoreNothing() throws Exception {
        MainActivity activity = TestApp.start().get();

        TestApp.login(activity, "ben@modehaus.example", "sommer2026");
        assertNotNull(TestApp.loginDialog(activity));
        TestApp.login(activity, "", "");
        assertNotNull(TestApp.loginDialog(activity));

        // After both refusals Daten still gives empty strings, so neither attempt saved anything.
        assertEquals("", Daten.getStringVar(activity, "username"));
        assertEquals("", Daten.getUid(activity));
    }
}
