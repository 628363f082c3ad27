/*
 * Province picker for a search filter. onCreate sets up the list and the search box, then
 * getProvince starts GetProvinceAsyncTask with category, contract and type taken from the intent.
 * The task reports back through onTaskComplete or onTaskError. A tap writes the chosen province
 * into the shared AgencyApp.currentFilter, clears the city and zone filters in AgencyApp.filters,
 * and closes the screen. The search box swaps the list's adapter between the full list and a
 * prefix-matched subset.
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

import it.belleno.agencymaster.adapters.ProvinceAdapter;
import it.belleno.agencymaster.asynctask.GetProvinceAsyncTask;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequestProvince;
import it.belleno.agencymaster.classes.GetResponseProvince;
import it.belleno.agencymaster.classes.Province;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.util.ArrayList;

public class ProvinceActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

    private ProgressDialog _progresDialogAsyncTask;
    private ListView lvProvince = null;
    private EditText etSearch;
    private ProvinceAdapter adapter = null;
    /**
     * provinces holds the full downloaded list and filterProvinces holds the subset for the typed
     * prefix; the click handler relies on these matching whichever adapter is shown.
     */
    private ArrayList<Province> provinces = new ArrayList<>();
    private ArrayList<Province> filterProvinces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        setToolbar();

        lvProvince = (ListView) findViewById(R.id.lvProvince);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Province p;
                // A non-empty filterProvinces means the filtered adapter is showing, so the tap
                // position indexes that list. When the text is cleared, filterProvinces is reset
                // to empty and provinces is used.
                if(filterProvinces.size() > 0){
                    p = filterProvinces.get(position);
                }else {
                    p = provinces.get(position);
                }
                int countCityZone = 0;
                // An entry with id zero or below clears the filter and its zone flag instead of
                // selecting a province.
                if(p.getIdProvince() > 0) {
                    AgencyApp.currentFilter.setValue("" + p.getIdProvince());
                    AgencyApp.currentFilter.setValueDisplay(p.getTitle());
                }else{
                    AgencyApp.currentFilter.setValue("");
                    AgencyApp.currentFilter.setValueDisplay("");
                    AgencyApp.currentFilter.setIsZone(false);
                }
                //Cancello città e zona
                for(FilterSearch f : AgencyApp.filters){
                    if(f.getKey().toLowerCase().equals("city") || f.getKey().toLowerCase().equals("zone")){
                        f.setValue("");
                        f.setValueDisplay("");
                        f.getZones().clear();
                        countCityZone++;
                    }
                    // The loop stops right after the second city or zone match. For example, with
                    // city third and zone fifth, it breaks after the fifth entry.
                    if(countCityZone > 1){
                        break;
                    }
                }
                finish();
                AgencyApp.transitionOutToRight(ProvinceActivity.this);
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setSelected(false);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The subset is rebuilt on every keystroke. Matching is a case-insensitive prefix
                // test, so "mi" matches "Milano". Entries with id zero or below never appear in
                // the subset, though they do appear in the full list.
                filterProvinces = new ArrayList<>();
                if(s.length() > 0){
                    for(Province p : provinces){
                        if(p.getTitle().toLowerCase().startsWith(s.toString().toLowerCase())){
                            if(p.getIdProvince() > 0) {
                                filterProvinces.add(p);
                            }
                        }
                    }
                    adapter = new ProvinceAdapter(ProvinceActivity.this, android.R.layout.simple_list_item_1, filterProvinces);
                    lvProvince.setAdapter(adapter);
                }else{
                    adapter = new ProvinceAdapter(ProvinceActivity.this, android.R.layout.simple_list_item_1, provinces);
                    lvProvince.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getProvince();
    }

    private void getProvince(){
        String idCategoryString = getIntent().getStringExtra("idCategory");
        // An empty extra maps to 0 before parsing; the same is done for the type below. Contract
        // is passed through unchanged.
        int idCategory = Integer.parseInt((idCategoryString.length() == 0)?"0":idCategoryString);
        String contract = getIntent().getStringExtra("contract");
        String idTypeString = getIntent().getStringExtra("type");
        int idType = Integer.parseInt((idTypeString.length() == 0)?"0":idTypeString);


        // The list stays hidden until data arrives. The dialog cannot be cancelled by back or
        // outside taps, so it stays until a completion callback dismisses it.
        lvProvince.setVisibility(View.INVISIBLE);
        _progresDialogAsyncTask = new ProgressDialog(this);
        _progresDialogAsyncTask.setCancelable(false);
        _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        _progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        GetProvinceAsyncTask getProvinceAsyncTask = new GetProvinceAsyncTask(this, this, _progresDialogAsyncTask);
        GetRequestProvince request = new GetRequestProvince();
        request.idCategory = idCategory;
        request.contract = contract;
        request.idType = idType;
        /*
         * AVVIO IL DOWNLOAD
         */
        getProvinceAsyncTask.execute(request);
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // Only a province response is handled. An empty province list shows a no-data alert and
        // keeps the list hidden, but the dialog is dismissed in either case.
        if(result instanceof GetResponseProvince){
            GetResponseProvince g = (GetResponseProvince)result;
            if(g.provinces.size() > 0){
                provinces = g.provinces;
                adapter = new ProvinceAdapter(ProvinceActivity.this, android.R.layout.simple_list_item_1, provinces);
                lvProvince.setAdapter(adapter);
                lvProvince.setVisibility(View.VISIBLE);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.errorTitle));
                builder.setMessage(getResources().getString(R.string.error_no_data));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                lvProvince.setVisibility(View.INVISIBLE);
            }
        }
        if(_progresDialogAsyncTask != null){
            _progresDialogAsyncTask.dismiss();
        }

    }

    @Override
    public void onTaskError(IGetResponse result) {
        if(_progresDialogAsyncTask != null){
            _progresDialogAsyncTask.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.errorTitle));
        builder.setMessage(getResources().getString(R.string.error_generic));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
