/*
 * Lets the user pick a city for the current search filter. onCreate reads category, province id,
 * contract and province name from the intent extras and starts GetCityAsyncTask behind a progress
 * dialog. onTaskComplete fills the list and moves any city whose title equals the province name to
 * the top. Typing builds a filtered list of cities whose titles start with the typed text. A tap
 * writes the city into AgencyApp.currentFilter, clears the filter keyed "zone" and finishes the
 * activity.
 */
package it.belleno.agencymaster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import it.belleno.agencymaster.adapters.CityAdapter;
import it.belleno.agencymaster.asynctask.GetCityAsyncTask;
import it.belleno.agencymaster.classes.City;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequestCity;
import it.belleno.agencymaster.classes.GetResponseCity;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.util.ArrayList;

public class CityActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {
    private ListView lvCity = null;
    private CityAdapter adapter = null;
    /**
     * Full list from the server, with any city matching the province name moved first.
     */
    private ArrayList<City> cities = new ArrayList<City>();
    /**
     * Rebuilt on every text change and empty whenever the search box is empty, so taps then read
     * from cities.
     */
    private ArrayList<City> filterCities = new ArrayList<City>();
    private ProgressDialog _progresDialogAsyncTask;
    private EditText etSearch;
    /**
     * Set in getCity and compared with city titles in onTaskComplete.
     */
    private String province = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        setToolbar();

        lvCity = (ListView)this.findViewById(R.id.lvCity);
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                City _selCity = null;

                // Position i indexes whichever list the adapter shows, and a non-empty filtered
                // list is the one on screen; when a search matches nothing the list is empty and
                // there is nothing to tap.
                if (filterCities.size() > 0) {
                    _selCity = filterCities.get(i);
                } else {
                    _selCity = cities.get(i);
                }

                // An entry with an id of zero or less clears the filter's value and display text,
                // and leaves its zone flag unchanged.
                if (_selCity.getIdCity() > 0) {
                    AgencyApp.currentFilter.setValue(String.valueOf(_selCity.getIdCity()));
                    AgencyApp.currentFilter.setValueDisplay(_selCity.getTitle());
                    AgencyApp.currentFilter.setIsZone(_selCity.getZone());
                } else {
                    AgencyApp.currentFilter.setValue("");
                    AgencyApp.currentFilter.setValueDisplay("");
                }

                // A new city invalidates any previously chosen zone
                for (FilterSearch filter: AgencyApp.filters)  {
                    // The key is compared case-insensitively, and only the first matching filter
                    // is cleared because of the break.
                    if (filter.getKey().toLowerCase().equals("zone")) {
                        filter.setValue("");
                        filter.setValueDisplay("");
                        filter.getZones().clear();
                        break;
                    }
                }

                CityActivity.this.finish();

                // Runs after finish(), so the right-exit transition goes with the closing
                // activity.
                AgencyApp.transitionOutToRight(CityActivity.this);
            }
        });

        etSearch = (EditText)this.findViewById(R.id.etSearch);
        etSearch.setSelected(false);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fresh list is built on every keystroke, so nothing from the previous query
                // remains.
                filterCities = new ArrayList<>();

                if (s.length() > 0) {
                    for (City _loopCity : cities) {
                        // The match is a case-insensitive prefix test that drops entries with an
                        // id of zero or less; typing "ro" keeps "Roma" and drops "Torino".
                        if (_loopCity.getTitle().toLowerCase().startsWith(s.toString().toLowerCase()) && _loopCity.getIdCity() > 0) {
                            filterCities.add(_loopCity);
                        }
                    }

                    // A new adapter is set on each change instead of updating the existing one.
                    adapter = new CityAdapter(
                            CityActivity.this,
                            android.R.layout.simple_list_item_1,
                            filterCities
                    );
                    lvCity.setAdapter(adapter);
                } else {
                    // Clearing the text shows the full list again, including entries with an id of
                    // zero or less.
                    adapter = new CityAdapter(
                            CityActivity.this,
                            android.R.layout.simple_list_item_1,
                            cities
                    );
                    lvCity.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getCity();

    }

    private void getCity() {
        // The list stays hidden until data arrives, and stays hidden if the response is empty.
        lvCity.setVisibility(View.INVISIBLE);

        _progresDialogAsyncTask = new ProgressDialog(CityActivity.this);
        // The dialog cannot be dismissed by the user; it is handed to the task and dismissed in
        // onTaskComplete or onTaskError.
        _progresDialogAsyncTask.setCancelable(false);
        _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        _progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        String categoryIdString = getIntent().getStringExtra("idCategory");
        String provinceIdString = getIntent().getStringExtra("idProvince");
        // Empty id strings become "0" before parseInt; any other non-numeric text would throw
        // NumberFormatException.
        categoryIdString = categoryIdString.length() == 0?"0":categoryIdString;
        provinceIdString = provinceIdString.length() == 0?"0":provinceIdString;
        int categoryId = Integer.parseInt(categoryIdString);
        int provinceId = Integer.parseInt(provinceIdString);
        String contract = getIntent().getStringExtra("contract");
        province = getIntent().getStringExtra("province");

        // This activity is both the context and the listener that receives onTaskComplete or
        // onTaskError.
        GetCityAsyncTask getCityCall = new GetCityAsyncTask(this, this, _progresDialogAsyncTask);
        GetRequestCity getRequestCity = new GetRequestCity();
        getRequestCity.contract = contract;
        getRequestCity.idCategory = categoryId;
        getRequestCity.idProvince = provinceId;
        getCityCall.execute(getRequestCity);
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        if (result instanceof GetResponseCity) {
            GetResponseCity getResponse = (GetResponseCity)result;
            if (getResponse.cities.size() > 0) {
                cities.clear();
                // The city named like the province is listed first
                for (City loopCity : getResponse.cities) {
                    if (loopCity.getTitle().toLowerCase().equals(province.toLowerCase())) {
                        // Inserting at index 0 moves the match to the top; with province "Milano"
                        // and a response of [Rho, Milano] the list becomes [Milano, Rho].
                        cities.add(0, loopCity);
                    } else {
                        cities.add(loopCity);
                    }
                }

                adapter = new CityAdapter(
                        CityActivity.this,
                        android.R.layout.simple_list_item_1,
                        cities
                );
                lvCity.setAdapter(adapter);
                lvCity.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CityActivity.this);
                builder.setTitle(getResources().getString(R.string.errorTitle));
                builder.setMessage(getResources().getString(R.string.error_no_data));
                builder.setCancelable(false);
                // The close button only dismisses the dialog; the activity stays open with an
                // empty, hidden list.
                builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                });
                builder.show();

                lvCity.setVisibility(View.INVISIBLE);
            }
        }

        // The dialog is dismissed after either branch, and also when the result is not a
        // GetResponseCity.
        if (_progresDialogAsyncTask != null) {
            _progresDialogAsyncTask.dismiss();
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        // The dialog is dismissed before the error is shown, and the list stays hidden.
        if (_progresDialogAsyncTask != null) {
            _progresDialogAsyncTask.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(CityActivity.this);
        builder.setTitle(getResources().getString(R.string.errorTitle));
        builder.setMessage(getResources().getString(R.string.error_generic));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        builder.show();
    }
}
