/*
 * Runs as a JUnit test only so Robolectric can host MainActivity; it asserts nothing and reports
 * each screen as text on standard output. It prints once after start. When login.email is set, it
 * logs in with that and login.password, which is empty by default, then prints again. The printer
 * walks the visible view tree depth first, one line per leaf widget.
 */
package de.evrotec.modehausdemitarbeiter;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.evrotec.modehausdemitarbeiter.ui.main.LoginDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: starts the backend stand-in, launches MainActivity
 * under Robolectric and prints what its screen shows. Given -Dlogin.email and -Dlogin.password,
 * it then logs in through the dialog and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start().get();
        print(activity);
        String email = System.getProperty("login.email");
        if (email != null) {
            TestApp.login(activity, email, System.getProperty("login.password", ""));
            // A dialog still showing means the login was refused and no logo will come, so waiting
            // would only time out.
            if (TestApp.loginDialog(activity) == null) {
                ImageView logo = activity.findViewById(R.id.imageView);
                TestApp.waitFor(() -> logo.getDrawable() != null);
            }
            print(activity);
        }
    }

    private static void print(MainActivity activity) {
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.container), "  ");
        LoginDialogFragment dialog = TestApp.loginDialog(activity);
        if (dialog != null) {
            System.out.println("  -- Dialog --");
            print(dialog.requireView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped with all its children, so buttons hidden for the
        // account are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView is a ViewGroup, but it is printed as one line with its URL rather than walked.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            String text = editText.getText().toString();
            // Fields whose input type has the password variation bit print one asterisk per
            // character.
            if ((editText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                text = text.replaceAll(".", "*");
            }
            System.out.println(indent + "[" + editText.getHint() + ": " + text + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println(indent + (((ImageView) view).getDrawable() != null ? "[Logo]" : "[kein Logo]"));
        } else if (view instanceof WebView) {
            System.out.println(indent + "[Web: " + ((WebView) view).getUrl() + "]");
        }
    }
}
