/*
 * Modal login form that sends the e-mail and a hash of the password to the "b2b-login/" endpoint
 * through FetchJSONTask, and closes once the server reports success. The fragment registers itself
 * as the task's delegate, so processFinish receives the reply. On success the reply is parsed into
 * stored data and the target fragment is told through LoginDialogListener.
 */
package de.evrotec.modehausdemitarbeiter.ui.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import de.evrotec.modehausdemitarbeiter.AsyncResponse;
import de.evrotec.modehausdemitarbeiter.FetchJSONTask;
import de.evrotec.modehausdemitarbeiter.Pair;
import de.evrotec.modehausdemitarbeiter.R;
import de.evrotec.modehausdemitarbeiter.Util;

import java.util.ArrayList;

public class LoginDialogFragment extends DialogFragment    implements AsyncResponse {
    private final String TAG = "LoginFragment";

    public LoginDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        EditText etEmail = view.findViewById(R.id.editTextTextEmailAddress);
        EditText etPassword = view.findViewById(R.id.editTextTextPassword);
        Button button = view.findViewById(R.id.button);

        button.setOnClickListener(v -> {
            String email = etEmail.getText().toString();

            String passwordClear = etPassword.getText().toString();
            // The clear-text password is hashed with Util.calculateHash before it is added to the
            // request parameters.
            String passwordHash = Util.calculateHash(passwordClear);

            ArrayList<Pair> parameters = new ArrayList<>();
            parameters.add(new Pair("user", email));
            parameters.add(new Pair("password", passwordHash));
            FetchJSONTask fetchJSONTask = new FetchJSONTask(getActivity(), parameters, "b2b-login/");
            fetchJSONTask.delegate = this;
            fetchJSONTask.execute();
        });

        return view;
    }

    public void ende() {
        // The target fragment must have been set and must implement LoginDialogListener, or the
        // cast fails. The listener is notified before the dialog is dismissed.
        LoginDialogListener listener = (LoginDialogListener) getTargetFragment();
        listener.onFinishLoginDialog();
        dismiss();
    }

    @Override
    public void processFinish(String result) {
        Log.d(TAG, "output: " + result);
        // Success is detected by the exact substring "login":"success" with no spaces. Any other
        // reply, or null, leaves the dialog open.
        if (result != null && result.contains("\"login\":\"success\"")) {
            Util.parseLoginJson(result, getActivity());
            ende();
        }
    }

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    public interface LoginDialogListener {
        void onFinishLoginDialog();
    }
}
