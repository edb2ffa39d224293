/*
 * Fetches a JSON list of outfits from the URL passed as "ws_url", shows it in a ListView and opens
 * BestandsabfrageFragment for the tapped outfit. onCreateView fills the title and text from the
 * arguments, queues a Volley GET and shows a blocking progress dialog. The response listener
 * parses the body with Util.parseOutfitsJson, binds an adapter and wires item clicks, while the
 * error listener only logs and closes the dialog. onDestroyView cancels pending requests and stops
 * the queue, so the queue and the dialog last only as long as the view.
 */
package de.evrotec.modehausdemitarbeiter.ui.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.evrotec.modehausdemitarbeiter.Outfit;
import de.evrotec.modehausdemitarbeiter.R;
import de.evrotec.modehausdemitarbeiter.Util;

import java.util.ArrayList;

public class ListeAuswahlFragment extends Fragment {
    private static final String TAG = "ListeAuswahlFrag";

    private TextView tvListeAuswahlText;
    private TextView tvListeAuswahlTitel;
    private ListView lvOutfits;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreateView only when arguments are present, so it can still be null in
     * onDestroyView.
     */
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments;
        View rootView = inflater.inflate(
                R.layout.fragment_liste_auswahl, container, false);

        String titel, text, urlString;

        tvListeAuswahlText = rootView.findViewById(R.id.tvListeAuswahlText);
        tvListeAuswahlTitel = rootView.findViewById(R.id.tvListeAuswahlTitel);
        lvOutfits = rootView.findViewById(R.id.lvOutfits);

        // Get arguments
        arguments = getArguments();
        // Without arguments nothing is requested, no dialog is shown and the list stays empty.
        if (arguments != null) {
            urlString = arguments.getString("ws_url");
            titel = arguments.getString("titel");
            if (titel != null) {
                tvListeAuswahlTitel.setText(titel);
            }
            text = arguments.getString("text");
            if (text != null) {
                tvListeAuswahlText.setText(text);
            }

            // A new request queue is created each time the view is created, and stopped with it.
            queue = Volley.newRequestQueue(getActivity());

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET, urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            // Runs on the main thread after onCreateView has returned, so
                            // progressDialog has already been assigned when it is dismissed below.
                            ArrayList<Outfit> outfits = Util.parseOutfitsJson(response);
                            Log.d(TAG, "Anzahl Outfits: " + outfits.size());

                            // simple_list_item_1 shows each Outfit through its toString value.
                            ArrayAdapter<Outfit> adapter = new ArrayAdapter<Outfit>(getActivity(),
                                    android.R.layout.simple_list_item_1, outfits);

                            lvOutfits.setAdapter(adapter);

                            progressDialog.dismiss();

                            // The listener captures the same outfits list that backs the adapter,
                            // so position indexes the tapped entry directly.
                            lvOutfits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Log.d(TAG, "Item selected: " + outfits.get(position));
                                    Fragment fragment = new BestandsabfrageFragment();

                                    Bundle bundle = new Bundle();
                                    // set Fragmentclass Arguments
                                    bundle.putString("outfit", (outfits.get(position)).getCatid() + "");
                                    fragment.setArguments(bundle);

                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.container, fragment);
                                    // Pressing back returns to this list.
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            });

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "That didn't work!");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });

            // Add the request to the RequestQueue.
            queue.add(stringRequest);

            // Shown after the request is queued. Volley delivers replies on the main thread, so no
            // callback can run before this assignment. The final true makes the dialog
            // indeterminate.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.daten_werden_uebertragen), null, true);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the view is gone is dropped, and its dialog closed.
        if (queue != null) {
            // The predicate accepts every request, so all pending requests are cancelled before
            // the queue is stopped.
            queue.cancelAll(request -> true);
            queue.stop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
