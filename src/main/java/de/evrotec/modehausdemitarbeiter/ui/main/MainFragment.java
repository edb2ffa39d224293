/*
 * Home screen of the staff app: a logo and a set of buttons. Each button replaces the fragment in
 * R.id.container with a stock check, a reservation view, an outfit list or a web page, and adds
 * the step to the back stack. When no user name is stored, it opens LoginDialogFragment with
 * itself as the target. The login callback, onResume and the logged-in path all call updateViews,
 * which reloads the logo, shows or hides buttons by the stored allowed sections and refreshes the
 * cached server root, user and store. Button handlers read digiStoreRoot from that cache when
 * clicked.
 */
package de.evrotec.modehausdemitarbeiter.ui.main;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import de.evrotec.modehausdemitarbeiter.Daten;
import de.evrotec.modehausdemitarbeiter.R;
import de.evrotec.modehausdemitarbeiter.Util;

public class MainFragment extends Fragment  implements LoginDialogFragment.LoginDialogListener {
    private static final String TAG = "MainFragment";

    private MainViewModel mViewModel;
    private ImageView iv;
    private Button buttonBestandsabfrage, buttonReservierung, buttonReservierungAufheben, buttonOutfit, buttonSlider, buttonKassenCheckout;
    /**
     * Cached by updateViews; the URL-building buttons use whatever value the last call stored.
     */
    private String username, digiStoreRoot, partnerStore;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.main_fragment, container, false);

        iv = rootView.findViewById(R.id.imageView);
        buttonBestandsabfrage = rootView.findViewById(R.id.buttonBestandsabfrage);
        buttonReservierung = rootView.findViewById(R.id.buttonReservierung);
        buttonReservierungAufheben = rootView.findViewById(R.id.buttonReservierungAufheben);
        buttonOutfit = rootView.findViewById(R.id.buttonOutfit);
        buttonSlider = rootView.findViewById(R.id.buttonSlider);
        buttonKassenCheckout = rootView.findViewById(R.id.buttonKassenCheckout);

        username = Daten.getStringVar(getActivity(), "username");
        // A missing or empty user name counts as logged out.
        if (username == null || username.isEmpty()) {
            FragmentManager fm = getFragmentManager();
            LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
            // The target fragment lets the dialog call onFinishLoginDialog on this instance; 300
            // is the request code passed along with it.
            loginDialogFragment.setTargetFragment(MainFragment.this, 300);
            loginDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.blur);
            loginDialogFragment.show(fm, "fragment_edit_name");
        } else {
            updateViews();
        }

        buttonBestandsabfrage.setOnClickListener(v -> {
            Fragment fragment = new BestandsabfrageFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        buttonReservierung.setOnClickListener(v -> {
            // Same stock check fragment as above, but the "modus" argument switches it to the
            // reservation page.
            Fragment fragment = new BestandsabfrageFragment();

            Bundle bundle = new Bundle();
            bundle.putString("titel", getString(R.string.reservierung));
            bundle.putString("modus", "reservierung");
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        buttonReservierungAufheben.setOnClickListener(v -> {
            Fragment fragment = new WebViewUrlFragment();

            Bundle bundle = new Bundle();
            bundle.putString("titel", getString(R.string.reservierung_aufheben));
            bundle.putString("modus", "reservierung");
            // Opens the reservation release script directly in a WebView, built from the cached
            // server root and Daten.uncheckResScript.
            bundle.putString("url", digiStoreRoot + Daten.uncheckResScript);
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        buttonOutfit.setOnClickListener(v -> {
            Fragment fragment = new ListeAuswahlFragment();

            Bundle bundle = new Bundle();
            bundle.putString("titel", getString(R.string.outfit));
            // The outfit list fetches its JSON from this endpoint under the server root.
            bundle.putString("ws_url", digiStoreRoot + "get_outfits.ajax.php");
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        buttonSlider.setOnClickListener(v -> {
            Fragment fragment = new WebViewUrlFragment();

            Bundle bundle = new Bundle();
            bundle.putString("titel", getString(R.string.slider));
            bundle.putString("url", digiStoreRoot + "get_sliders.ajax.php");
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        buttonKassenCheckout.setOnClickListener(v -> {
            Fragment fragment = new WebViewUrlFragment();

            // These values are read fresh from storage at click time rather than from the cached
            // fields.
            String username = Daten.getStringVar(getActivity(), "username");
            String partnerKey = Daten.getStringVar (getActivity(), "partner_key");
            // The int value is turned into a string by appending "".
            String feuserid = Daten.getIntVar (getActivity(), "feuserid") + "";
            String uid = Daten.getStringVar (getActivity(), "uid");

            // The parts are joined with "$": partner key "k1", feuserid 42 and uid "u7" give
            // "k1$42$u7". The hash is Util.calculateHash of that exact string.
            String userinfo = partnerKey + "$" + feuserid + "$" + uid;
            String hash = Util.calculateHash(userinfo);

            // The user name passes through Uri.encode; userinfo and hash go into the query as
            // built.
            String url = "https://b2b-backend.example/cash-checkout-webview?u=" + Uri.encode(username) + "&userinfo=" + userinfo + "&hash=" + hash;

            Bundle bundle = new Bundle();
            bundle.putString("titel", getString(R.string.kassen_checkout));
            bundle.putString("url", url);
            fragment.setArguments(bundle);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes on every return to the screen, for example after going back from a pushed
        // fragment.
        updateViews();
    }

    void updateViews() {
        String url = Daten.getStringVar(getActivity(), "logo_url");
        // Glide loads the logo URL asynchronously into the image view.
        Glide.with(this).load(url).into(iv);

        showAndHideButtons();

        digiStoreRoot = Daten.getStringVar(getActivity(), "digistore_url");
        username = Daten.getStringVar(getActivity(), "username");
        partnerStore = Daten.getStringVar(getActivity(), "partner_name");
    }

    void showAndHideButtons() {
        // Sections are matched by substring. Example: "digistore,outfits" shows stock check, cash
        // checkout and outfits, and hides both reservation buttons and the slider.
        String allowedSections = Daten.getStringVar(getActivity(), "allowed_sections");

        // Every section sets visibility both ways, so a later call fully reflects the current
        // stored value.
        if (allowedSections.contains("digistore")) {
            buttonBestandsabfrage.setVisibility(View.VISIBLE);
            buttonKassenCheckout.setVisibility(View.VISIBLE);
        } else {
            buttonBestandsabfrage.setVisibility(View.GONE);
            buttonKassenCheckout.setVisibility(View.GONE);
        }

        if (allowedSections.contains("reservierung")) {
            buttonReservierung.setVisibility(View.VISIBLE);
            buttonReservierungAufheben.setVisibility(View.VISIBLE);
        } else {
            buttonReservierung.setVisibility(View.GONE);
            buttonReservierungAufheben.setVisibility(View.GONE);
        }

        if (allowedSections.contains("outfits")) {
            buttonOutfit.setVisibility(View.VISIBLE);
        } else {
            buttonOutfit.setVisibility(View.GONE);
        }

        if (allowedSections.contains("slider")) {
            buttonSlider.setVisibility(View.VISIBLE);
        } else {
            buttonSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment.
        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // TODO: Use the ViewModel
    }

    @Override
    public void onFinishLoginDialog() {
        // Called by LoginDialogFragment after the login reply has been stored, so the views pick
        // up the new user's settings.
        updateViews();
    }

}
