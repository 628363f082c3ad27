/*
 * Lets the user pick zones of a city for the current search filter. getZone starts a
 * GetZoneAsyncTask with the city id from the intent. onTaskComplete or onTaskError then fills the
 * list or reports a problem, and both dismiss the progress dialog. A tap toggles a zone's selected
 * flag, and typed text narrows the list to zones whose title starts with it. On either way back,
 * popolateFilterSearch copies the selected zones and a comma-joined title string into the shared
 * current filter.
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

import it.belleno.agencymaster.adapters.ZoneAdapter;
import it.belleno.agencymaster.asynctask.GetZoneAsyncTask;
import it.belleno.agencymaster.classes.GetRequestZone;
import it.belleno.agencymaster.classes.GetResponseZone;
import it.belleno.agencymaster.classes.Zone;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.util.ArrayList;

public class ZoneActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse> {

	private ProgressDialog _progresDialogAsyncTask;
	private ListView lvZone = null;
	private ZoneAdapter adapter = null;
	/**
	 * zones holds the server list, and filterZones the subset shown while text is typed. Both
	 * lists hold the same Zone objects, so a toggle in the filtered view is also seen in zones.
	 */
	private ArrayList<Zone> zones = new ArrayList<Zone>();
	private ArrayList<Zone> filterZones = new ArrayList<Zone>();
	private EditText etSearch;

	@Override
	public void onBackPressed() {

		// The selection is saved after super.onBackPressed() and before finish().
		super.onBackPressed();

		//Salvo le zone selezionati
		popolateFilterSearch();

		finish();
		AgencyApp.transitionOutToRight(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		//Set the toolbar
		setToolbar();

		lvZone = (ListView) findViewById(R.id.lvZone);

		lvZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Zone currentItem;
				// filterZones is non-empty only while a typed prefix has matches, and then the
				// position indexes it. Otherwise the full list is shown.
				if(filterZones.size() > 0){
					currentItem = filterZones.get(position);
				} else {
					currentItem = zones.get(position);
				}

				//Update the zone search propriety
				currentItem.setSelected(!currentItem.getSelected());
				adapter.notifyDataSetChanged();
			}
		});

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setSelected(false);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The filtered list is rebuilt from scratch on every change.
				filterZones = new ArrayList<Zone>();
				//Se la stringa è maggiore di zero, mostriamo solamente le zone
				//che iniziano con il testo inserito
				if(s.length() > 0) {
					for ( Zone item : zones ) {
						// The match is a case-insensitive prefix, e.g. "ce" matches "Centro".
						// Zones with an id of 0 or less appear only in the full list.
						if(item.getTitle().toLowerCase().startsWith(s.toString().toLowerCase()) && item.getIdZone() > 0 ){
							filterZones.add(item);
						}
					}

					adapter = new ZoneAdapter(ZoneActivity.this, android.R.layout.simple_list_item_1, filterZones);
					lvZone.setAdapter(adapter);
				}else {
					// Empty text restores the full list with a fresh adapter.
					adapter = new ZoneAdapter(ZoneActivity.this, android.R.layout.simple_list_item_1, zones);
					lvZone.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The request starts only after the listeners are attached.
		getZone();

		// The toolbar back button saves the selection just as onBackPressed does, then finishes
		// with the same transition.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//Salvo le zone selezionati
				popolateFilterSearch();

				finish();
				AgencyApp.transitionOutToRight(ZoneActivity.this);
			}
		});
	}

	/**
	 * Method to get the data from the webservice accordingly with the city selected
     */
	private void getZone() {

		// The list stays hidden until zones arrive.
		lvZone.setVisibility(View.INVISIBLE);

		this._progresDialogAsyncTask = new ProgressDialog(ZoneActivity.this);
		this._progresDialogAsyncTask.setCancelable(false);
		this._progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		// The dialog is handed to the task, not shown here, and both callbacks below dismiss it.
		this._progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

		String idCityString = getIntent().getStringExtra("idCity");
		// An empty extra becomes 0, e.g. "12" gives 12. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int idCity = Integer.parseInt(idCityString.length() == 0 ? "0" : idCityString);
		//Request the zones of the selected city
		GetZoneAsyncTask gza = new GetZoneAsyncTask(ZoneActivity.this, ZoneActivity.this,_progresDialogAsyncTask);
		GetRequestZone grz = new GetRequestZone();
		grz.idCity = idCity;
		gza.execute(grz);
	}

	@Override
	public void onTaskComplete(IGetResponse result) {

		//Verifichiamo il tipo di ritorno
		if(result instanceof GetResponseZone) {
			GetResponseZone gzr = (GetResponseZone) result;

			//Get zones
			if(gzr.zones.size() > 0) {
				zones = gzr.zones;

				// The fresh list goes to the shared filter before the adapter is built, so any
				// selected flags it sets show on the first draw.
				AgencyApp.currentFilter.markSelected(zones);
				adapter = new ZoneAdapter(ZoneActivity.this, android.R.layout.simple_list_item_1,zones);
				lvZone.setAdapter(adapter);
				lvZone.setVisibility(View.VISIBLE);

			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ZoneActivity.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.errorTitle));
				alertDialogBuilder.setMessage(getResources().getString(R.string.error_no_data));
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton(R.string.btn_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				// show alert
				alertDialogBuilder.show();
				//Nascondo la listview
				lvZone.setVisibility(View.INVISIBLE);
			}
		}

		// Runs after either branch, so the dialog closes whether or not zones came back.
		if (this._progresDialogAsyncTask != null) {
			this._progresDialogAsyncTask.dismiss();
		}
	}

	@Override
	public void onTaskError(IGetResponse result) {

		// The dialog is dismissed before the error alert appears.
		if(this._progresDialogAsyncTask != null) {
			this._progresDialogAsyncTask.dismiss();
		}
		//Manage the error during the task
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.errorTitle));
		alertDialogBuilder.setMessage(getResources().getString(R.string.error_generic));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.btn_close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// show alert
		alertDialogBuilder.show();
	}

	/**
	 * Method to save the filter for the search
     */
	private void popolateFilterSearch(){
		//Get chosen zone
		AgencyApp.currentFilter.getZones().clear();

		//Put them in a string
		String tempDisplay = "";
		for(Zone item: zones) {
			if(item.getSelected()) {
				AgencyApp.currentFilter.getZones().add(item);
				tempDisplay += item.getTitle()+ ",";
			}
		}

		//Remove the trailing comma
		tempDisplay = tempDisplay.length() > 0 ? tempDisplay.substring(0,tempDisplay.length()-1) : tempDisplay;
		AgencyApp.currentFilter.setValueDisplay(tempDisplay);
	}
}
