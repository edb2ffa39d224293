package de.evrotec.modehausdemitarbeiter.ui.main;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state; MainFragment only obtains an instance of it.
 */
public class MainViewModel extends ViewModel {
    // TODO: Implement the ViewModel
}
