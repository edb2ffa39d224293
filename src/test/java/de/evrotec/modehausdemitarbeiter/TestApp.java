package de.evrotec.modehausdemitarbeiter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import de.evrotec.modehausdemitarbeiter.ui.main.LoginDialogFragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendStub;

/**
 * Starts the app against the backend stand-in and drives it as a user does.
 */
final class TestApp {
    private TestApp() {
    }

    static ActivityController<MainActivity> start() throws Exception {
        BackendStub.start();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The login dialog while it is shown, else null. */
    static LoginDialogFragment loginDialog(MainActivity activity) {
        LoginDialogFragment fragment = (LoginDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_edit_name");
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        return dialog != null && dialog.isShowing() ? fragment : null;
    }

    /** Types into the login dialog, taps its button and waits until the request is answered. */
    static void login(MainActivity activity, String email, String password) {
        View view = loginDialog(activity).requireView();
        ((EditText) view.findViewById(R.id.editTextTextEmailAddress)).setText(email);
        ((EditText) view.findViewById(R.id.editTextTextPassword)).setText(password);
        view.findViewById(R.id.button).performClick();
        waitForProgressDialog();
    }

    /** Waits until the latest progress dialog is closed, as it is once its request is answered. */
    static void waitForProgressDialog() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
