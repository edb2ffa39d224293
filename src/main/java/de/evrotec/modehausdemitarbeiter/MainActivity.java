/*
 * Sets the activity's layout and, only on a fresh start, puts a new MainFragment into
 * R.id.container with a commit that runs at once.
 */
package de.evrotec.modehausdemitarbeiter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.evrotec.modehausdemitarbeiter.ui.main.MainFragment;

/**
 * Holds the container that every fragment transaction replaces and starts with MainFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // A recreated activity gets its earlier fragments back from the saved state, so this check
        // keeps them instead of swapping in a fresh MainFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MainFragment.newInstance())
                    .commitNow();
        }
    }
}
