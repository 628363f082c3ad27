/*
 * Drives a search screen whose rows are the shared AgencyApp.filters, opening a different editor
 * for each row's key, compared in lowercase: a bottom dialog with number pickers, a list read from
 * the local database, a list fetched from the server, or another screen. The field currentFilter
 * holds the row being edited from the tap until its dialog is confirmed or cancelled. Each confirm
 * writes a value, display text and sometimes min and max into that shared FilterSearch object,
 * then redraws the list. Some choices also empty dependent rows, such as price and type when a
 * contract is picked. The search button wraps the filters in a SearchSaved, optionally stores it,
 * and opens the result list.
 */
package it.belleno.agencymaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import it.belleno.agencymaster.adapters.FilterAdapter;
import it.belleno.agencymaster.asynctask.GetTypologicAsyncTask;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.classes.GetResponseTypologic;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.classes.Typologic;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.SearchUserAdapter;
import it.belleno.agencymaster.database.adapter.TypologicAdapter;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the task listener so the type list requested in getFilterTypologic comes back to this
 * activity through onTaskComplete or onTaskError.
 */
public class SearchActivity extends MenuActivity implements AsyncTaskCompleteListener<IGetResponse> {
    /**
     * Adapter over AgencyApp.filters. Every confirming dialog calls notifyDataSetChanged on it so
     * the edited row shows its new display text.
     */
    FilterAdapter adapter;
    ListView lvFilter;
    Button btnReset, btnSearch;

    /**
     * Options of the typologic picker that is open, replaced each time one opens. The OK handlers
     * index it by wheel position, so position 0 is the inserted all entry whenever one was added.
     */
    ArrayList<Typologic> typologics = new ArrayList<>();
    /**
     * Agency list of the agency picker, with the all entry at position 0, read back by wheel
     * position in its OK handler.
     */
    ArrayList<Agency> agencies;

    /**
     * Row being edited: set on each tap, and set to null when a dialog is confirmed and, for the
     * list pickers, also when it is cancelled.
     */
    FilterSearch currentFilter;
    /**
     * Built anew on each search tap and read by goResult, so it must be set before goResult runs.
     */
    SearchSaved searchSaved = null;
    /**
     * Created in getFilterTypologic and dismissed by either task callback. The null check covers a
     * callback arriving before any request was made.
     */
    ProgressDialog progresDialogAsyncTask;

    /**
     * Formats price labels with grouping separators and a trailing euro sign. The separator
     * follows the default locale, so 1200000 shows as 1,200,000 € or 1.200.000 €.
     */
    DecimalFormat format = new DecimalFormat("###,###,###,### €");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initDrawer();

        findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());

        // Looks up lvFilter and the footer buttons in the layout, so it must run after
        // setContentView.
        loadFilter();
        AgencyApp.currentHouse = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
        {
            // The province, city and zone rows hand their FilterSearch to the next screen through
            // AgencyApp.currentFilter. On return that reference is dropped and the list is redrawn
            // from AgencyApp.filters, so values written into those shared objects appear.
            AgencyApp.currentFilter = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces AgencyApp.filters with the result of getFilters, binds a new FilterAdapter over it
     * and installs the row and button listeners. The reset button calls it again, so each run
     * starts from what getFilters returns and drops the previous adapter.
     */
    private void loadFilter ()
    {
        AgencyApp.filters = getFilters();

        lvFilter = (ListView)findViewById(R.id.lvFilter);
        adapter = new FilterAdapter(this, android.R.layout.simple_list_item_1, AgencyApp.filters);
        lvFilter.setAdapter(adapter);

        lvFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row becomes the one being edited. Each branch below either opens a
                // dialog that writes into it or passes it on through AgencyApp.currentFilter.
                currentFilter = AgencyApp.filters.get(i);
                // Keys are lowercased before comparing, so "OrderList" and "orderlist" reach the
                // same branch. Any key not matched below falls through to the local database
                // picker.
                if(currentFilter.getKey().toLowerCase().equals("orderlist"))
                {
                    createOrderListPickerDialog();
                }
                else if (currentFilter.getKey().toLowerCase().equals("province"))
                {
                    // Province selection happens on its own screen, which receives the current
                    // category, contract and type values, each "" when unset because of how
                    // getValueByKey works.
                    AgencyApp.currentFilter = currentFilter;
                    Intent intent = new Intent(SearchActivity.this, ProvinceActivity.class);
                    intent.putExtra("idCategory", getValueByKey("category"));
                    intent.putExtra("contract", getValueByKey("contract"));
                    intent.putExtra("type", getValueByKey("type"));
                    startActivity(intent);
                    AgencyApp.transitionInFromRight(SearchActivity.this);
                }
                else if (currentFilter.getKey().toLowerCase().equals("agency"))
                {
                    createAgencyPickerDialog();
                }
                else if (currentFilter.getKey().toLowerCase().equals("city"))
                {
                    // Without a province filter the city list is opened anyway
                    Boolean isHaveProvince = true;
                    // Only a province row with an empty value blocks the city list. The scan stops
                    // at the first province row.
                    for (FilterSearch f : AgencyApp.filters)
                    {
                        if (f.getKey().toLowerCase().equals("province"))
                        {
                            isHaveProvince = (f.getValue().length() > 0) ? true : false;
                            break;
                        }
                    }
                    if (isHaveProvince)
                    {
                        AgencyApp.currentFilter = currentFilter;
                        // The city screen receives the province id and its display text, plus the
                        // category, contract and type values.
                        Intent intent = new Intent(SearchActivity.this, CityActivity.class);
                        intent.putExtra("idProvince", getValueByKey("province"));
                        intent.putExtra("province", getValueDisplayByKey("province"));
                        intent.putExtra("idCategory", getValueByKey("category"));
                        intent.putExtra("contract", getValueByKey("contract"));
                        intent.putExtra("type", getValueByKey("type"));
                        startActivity(intent);
                        AgencyApp.transitionInFromRight(SearchActivity.this);
                    }
                    else
                    {
                        // The edit ends with the refusal, so currentFilter is reset before the
                        // alert.
                        currentFilter = null;
                        String mess  = getResources().getString(R.string.error_no_province);
                        showAlert(mess);
                    }
                }
                else if (currentFilter.getKey().toLowerCase().equals("zone"))
                {
                    // The zone list needs a city: any city row with a non-empty value passes this
                    // check, and that city must also report zones through isHaveZone.
                    Boolean isHaveCity = false;
                    for (FilterSearch f : AgencyApp.filters)
                    {
                        if (f.getKey().toLowerCase().equals("city") && f.getValue().length() > 0)
                        {
                            isHaveCity = true;
                            break;
                        }
                    }
                    if (isHaveCity)
                    {
                        if (isHaveZone())
                        {
                            AgencyApp.currentFilter = currentFilter;
                            Intent intent = new Intent(SearchActivity.this, ZoneActivity.class);
                            intent.putExtra("idCity", getValueByKey("city"));
                            startActivity(intent);
                            AgencyApp.transitionInFromRight(SearchActivity.this);
                        }
                        else
                        {
                            String mess = getResources().getString(R.string.error_no_zone);
                            // The alert names the city: the no-zone message, a space, then the
                            // city row's display text.
                            mess += " " + getValueDisplayByKey("city");
                            showAlert(mess);
                        }
                    }
                    else
                    {
                        currentFilter = null;
                        String mess  = getResources().getString(R.string.error_no_city);
                        showAlert(mess);
                    }
                }
                else if (currentFilter.getKey().toLowerCase().equals("price"))
                {
                    createPickerPriceDialog();
                }
                else if (currentFilter.getKey().toLowerCase().equals("mq"))
                {
                    createPickerMQDialog();
                }
                else if (currentFilter.getKey().toLowerCase().equals("type"))
                {
                    // Collects category, parsed as an int and 0 when unset, and contract, "" when
                    // unset, to decide where the type options come from.
                    int idCategory = 0;
                    String idTipoContratto = "";
                    for (FilterSearch f : AgencyApp.filters)
                    {
                        if (f.getKey().toLowerCase().equals("category"))
                        {
                            if (f.getValue().length() > 0) {
                                idCategory = Integer.parseInt(f.getValue());
                            }
                        }
                        else if (f.getKey().toLowerCase().equals("contract"))
                        {
                            if (f.getValue().length() > 0) {
                                idTipoContratto = f.getValue();
                            }
                        }
                    }

                    // With a category above 0 or any contract, the types are fetched from the
                    // server and filtered by both. With neither, the full local list is shown. For
                    // example, category "3" and no contract sends idCategory 3 with contract "".
                    if (idCategory > 0 || idTipoContratto.length() > 0)
                    {
                        getFilterTypologic(idCategory, idTipoContratto);
                    }
                    else
                        createPickerDialog();
                }
                else
                    createPickerDialog();
            }
        });

        btnReset = (Button)findViewById(R.id.btnReset);
        btnReset.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setTextColor(AppColors.getInstance().getFooter_text_color());

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset rebuilds the whole list through loadFilter instead of clearing rows one by
                // one.
                loadFilter();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp is a 14-digit local date-and-time string in year, month, day,
                // hour, minute, second order, stored on the saved search.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = sdf.format(new Date());

                searchSaved = new SearchSaved();
                searchSaved.setDate(date);
                // The saved search takes AgencyApp.filters as set at this moment. The same object
                // goes to the database and to the result screen.
                searchSaved.setFilters(AgencyApp.filters);

                // Entries of the save-search dialog
                final CharSequence[] items = {
                        getResources().getString(R.string.alert_search_saved),
                        getResources().getString(R.string.btn_cancel),
                        getResources().getString(R.string.btn_save_search),
                        getResources().getString(R.string.btn_no_save_search)};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                // setCancelable(false) stops the back key from closing it. Only tapping an item
                // closes it, because an item-list dialog dismisses on any item click.
                builder.setCancelable(false)
                        .setTitle(getResources().getString(R.string.errorTitle))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Positions follow the items array: 2 stores the search and then
                                // shows results, 3 shows results without storing, and 0 and 1 only
                                // close the dialog.
                                switch(item)
                                {
                                    case 2:
                                        DatabaseHelper dbh = DatabaseHelper.getInstance(SearchActivity.this);
                                        SearchUserAdapter searchAdapter = SearchUserAdapter.getInstance(dbh.getDatabase(), SearchActivity.this);
                                        // create is called before goResult, so the insert is
                                        // issued before the result screen opens.
                                        searchAdapter.create(searchSaved);

                                        goResult();
                                        break;
                                    case 3:
                                        goResult();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then runs GetTypologicAsyncTask with this
     * activity as both context and listener. onTaskComplete dismisses the dialog and opens the
     * type picker over the returned list.
     */
    private void getFilterTypologic(int idCategory, String idTipoContratto) {
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        progresDialogAsyncTask.show();

        GetRequestTypologic gtr = new GetRequestTypologic();
        // The request asks for key "type", narrowed by category and contract, and carries the
        // app's API key and language.
        gtr.Key = "type";
        gtr.ApiKey = AgencyApp.api_key;
        gtr.Language = AgencyApp.language;
        gtr.idCategory = idCategory;
        gtr.contract = idTipoContratto;

        GetTypologicAsyncTask task = new GetTypologicAsyncTask(this, this);
        task.execute(gtr);
    }

    /**
     * Opens the result list in search mode, passing searchSaved as a Parcelable under the extra
     * "search".
     */
    private void goResult()
    {
        Intent intent = new Intent(SearchActivity.this, HouseListBackActivity.class);
        intent.putExtra(HouseListBackActivity.TYPE_INTENT_EXTRA_NAME, HouseListBackActivity.HouseListType.SEARCH_RESULT);
        Bundle extras = new Bundle();
        extras.putParcelable("search", searchSaved);
        intent.putExtras(extras);
        startActivity(intent);
        AgencyApp.transitionInFromRight(this);
    }

    /**
     * Shows a bottom picker with one wheel over the local typologic options for currentFilter's
     * key. currentFilter must be set, and OK writes the chosen option back into it.
     */
    private void createPickerDialog() {
        // Creating custom Dialog
        DatabaseHelper dbh = DatabaseHelper.getInstance(this);
        TypologicAdapter typologicAdapter = TypologicAdapter.getInstance(dbh.getDatabase(), this);
        typologics = typologicAdapter.getAll(currentFilter.getKey());
        // Every key except contract gets an "all" entry at position 0 meaning no filter. For
        // contract, position 0 is the first real option.
        if (!currentFilter.getKey().toLowerCase().equals("contract")) {
            Typologic allEntry = new Typologic();
            allEntry.setTitle(getResources().getString(R.string.search_all));
            allEntry.setKey("all");
            allEntry.setCode("all");
            typologics.add(0, allEntry);
        }

        String[] items =  new String[typologics.size()];
        int index = 0;
        // The preselected position is the last option whose code equals the current value, or 0
        // when none does.
        for (int i = 0; i < typologics.size(); i++)
        {
            items[i] = typologics.get(i).getTitle();
            if(typologics.get(i).getCode().equals(currentFilter.getValue()))
                index = i;
        }

        // The dialog uses the DialogAnimation style through a themed context and drops the window
        // title, because the layout has its own coloured header showing the filter's title.
        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_search_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setText(currentFilter.getTitle());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        // The wheel spans positions 0 to size-1 and shows titles in place of numbers. Wrapping is
        // off, so the wheel stops at both ends.
        np1.setMaxValue(typologics.size()-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(items);
        np1.setWrapSelectorWheel(false);
        np1.setValue(index);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // raising the keyboard.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typologic typo = typologics.get(np1.getValue());

                // Choosing all clears value and display, so the row counts as unset, which the
                // other branches test with length() > 0.
                if(typo.getCode().equals("all"))
                {
                    currentFilter.setValueDisplay("");
                    currentFilter.setValue("");
                }
                else if (typo.getKey().toLowerCase().equals("contract"))
                {
                    // A new contract empties price (value, display, min and max) and type. The
                    // price ladder in createPickerPriceDialog and the server type list both depend
                    // on the contract.
                    for (FilterSearch f : AgencyApp.filters)
                    {
                        if (f.getKey().toLowerCase().equals("price"))
                        {
                            f.setMaxValue("");
                            f.setMinValue("");
                            f.setValueDisplay("");
                            f.setValue("");
                        }
                        else if (f.getKey().toLowerCase().equals("type"))
                        {
                            f.setValueDisplay("");
                            f.setValue("");
                        }
                    }
                    currentFilter.setValueDisplay(typo.getTitle());
                    currentFilter.setValue(typo.getCode());
                    if (currentFilter.getKey().toLowerCase().equals("price") || currentFilter.getKey().toLowerCase().equals("mq"))
                    {
                        currentFilter.setMinValue(typo.getMinValue() + "");
                        currentFilter.setMaxValue(typo.getMaxValue() + "");
                    }
                }
                else
                {
                    currentFilter.setValueDisplay(typo.getTitle());
                    currentFilter.setValue(typo.getCode());
                    // Price and mq options carry their own numeric bounds, which are copied into
                    // the filter's min and max as strings.
                    if (currentFilter.getKey().toLowerCase().equals("price") || currentFilter.getKey().toLowerCase().equals("mq"))
                    {
                        currentFilter.setMinValue(typo.getMinValue() + "");
                        currentFilter.setMaxValue(typo.getMaxValue() + "");
                    }
                    else if (currentFilter.getKey().toLowerCase().equals("category") || currentFilter.getKey().toLowerCase().equals("contract"))
                    {
                        // A new category or contract empties the type row, because the type list
                        // is requested with both. The scan stops at the first type row.
                        for (FilterSearch f : AgencyApp.filters)
                        {
                            if (f.getKey().toLowerCase().equals("type"))
                            {
                                f.setValueDisplay("");
                                f.setValue("");
                                break;
                            }
                        }
                    }
                }
                // Clearing currentFilter ends the edit. The redraw then shows the new display
                // text.
                currentFilter = null;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFilter = null;
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Same picker as the version without arguments, but over a list passed in by onTaskComplete
     * for the server-fetched type options. The all entry is inserted into that passed list itself.
     */
    private void createPickerDialog(ArrayList<Typologic> filterTipo) {
        // Creating custom Dialog
        typologics = filterTipo;
        if (!currentFilter.getKey().toLowerCase().equals("contract")) {
            Typologic allEntry = new Typologic();
            allEntry.setTitle(getResources().getString(R.string.search_all));
            allEntry.setKey("all");
            allEntry.setCode("all");
            typologics.add(0, allEntry);
        }

        String[] items =  new String[typologics.size()];
        int index = 0;
        for (int i = 0; i < typologics.size(); i++)
        {
            items[i] = typologics.get(i).getTitle();
            if(typologics.get(i).getCode().equals(currentFilter.getValue()))
                index = i;
        }

        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_search_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setText(currentFilter.getTitle());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        np1.setMaxValue(typologics.size()-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(items);
        np1.setWrapSelectorWheel(false);
        np1.setValue(index);
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typologic typo = typologics.get(np1.getValue());

                if(typo.getCode().equals("all"))
                {
                    currentFilter.setValueDisplay("");
                    currentFilter.setValue("");
                }
                else if (typo.getKey().toLowerCase().equals("contract"))
                {
                    // Unlike the local picker, a contract choice here empties only the price row,
                    // stopping at the first one found.
                    for (FilterSearch f : AgencyApp.filters)
                    {
                        if (f.getKey().toLowerCase().equals("price"))
                        {
                            f.setMaxValue("");
                            f.setMinValue("");
                            f.setValueDisplay("");
                            f.setValue("");
                            break;
                        }
                    }
                    currentFilter.setValueDisplay(typo.getTitle());
                    currentFilter.setValue(typo.getCode());
                    if (currentFilter.getKey().toLowerCase().equals("price") || currentFilter.getKey().toLowerCase().equals("mq"))
                    {
                        currentFilter.setMinValue(typo.getMinValue() + "");
                        currentFilter.setMaxValue(typo.getMaxValue() + "");
                    }
                }
                else
                {
                    currentFilter.setValueDisplay(typo.getTitle());
                    currentFilter.setValue(typo.getCode());
                    if (currentFilter.getKey().toLowerCase().equals("price") || currentFilter.getKey().toLowerCase().equals("mq"))
                    {
                        currentFilter.setMinValue(typo.getMinValue() + "");
                        currentFilter.setMaxValue(typo.getMaxValue() + "");
                    }
                }
                currentFilter = null;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFilter = null;
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Two wheels pick an entry from each of two string arrays. The pair is stored as one numeric
     * code in currentFilter's value and decoded back into wheel positions when the dialog reopens.
     */
    private void createOrderListPickerDialog() {
        // Creating custom Dialog
        String[] adapterItem =  getResources().getStringArray(R.array.spinner_item_array);
        String[] adapterOrder =  getResources().getStringArray(R.array.spinner_order_array);

        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_order_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        btnOk.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        np1.setMaxValue(adapterItem.length-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(adapterItem);
        np1.setWrapSelectorWheel(false);
        final NumberPicker np2 = (NumberPicker)dialog.findViewById(R.id.numberPicker2);
        np2.setMaxValue(adapterOrder.length-1);
        np2.setMinValue(0);
        np2.setDisplayedValues(adapterOrder);
        np2.setWrapSelectorWheel(false);
        // Focus on the inner text fields is blocked so the wheels only scroll and never raise the
        // keyboard.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Decodes the stored code into wheel positions, the reverse of the OK handler: 0 is (0,1),
        // 1 is (0,0), 2 is (1,1), 3 is (1,0), 6 is (2,1) and 7 is (2,0). An empty or other code
        // falls back to (0,1).
        if(currentFilter.getValue().length() > 0) {
            switch (Integer.parseInt(currentFilter.getValue())) {
                case 0:
                    np1.setValue(0);
                    np2.setValue(1);
                    break;
                case 1:
                    np1.setValue(0);
                    np2.setValue(0);
                    break;
                case 2:
                    np1.setValue(1);
                    np2.setValue(1);
                    break;
                case 3:
                    np1.setValue(1);
                    np2.setValue(0);
                    break;
                case 6:
                    np1.setValue(2);
                    np2.setValue(1);
                    break;
                case 7:
                    np1.setValue(2);
                    np2.setValue(0);
                    break;
                default:
                    np1.setValue(0);
                    np2.setValue(1);
                    break;
            }
        }
        else
        {
            np1.setValue(0);
            np2.setValue(1);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Encodes the pair: first-wheel positions 0, 1 and 2 give 0, 2 and 6 when the
                // second wheel is above 0, and one more when it is at 0. For example, first wheel
                // 1 and second wheel 0 give 3. A first-wheel position above 2 keeps 0.
                int value = 0;
                switch (np1.getValue())
                {
                    case 0:
                    {
                        value = (np2.getValue() > 0) ? 0 : 1;
                        break;
                    }
                    case 1:
                    {
                        value = (np2.getValue() > 0) ? 2 : 3;
                        break;
                    }
                    case 2:
                    {
                        value = (np2.getValue() > 0) ? 6 : 7;
                        break;
                    }
                }

                currentFilter.setValue(value + "");
                // The display text is the two chosen labels joined by a space.
                currentFilter.setValueDisplay(adapterItem[np1.getValue()] + " " + adapterOrder[np2.getValue()]);
                currentFilter = null;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog. currentFilter stays on this row until the next
                // tap replaces it.
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Builds a min wheel and a max wheel over a price ladder that depends on the contract, and
     * restores both from currentFilter's min and max. On OK it stores the chosen codes and a label
     * such as "da 100 € a 500 €".
     */
    private void createPickerPriceDialog() {
        String idTipoContratto = getValueByKey("contract");

        ArrayList<Typologic> adapterPrice = new ArrayList<>();
        Typologic item = new Typologic();
        item.setCode("all");
        item.setTitle(getResources().getString(R.string.item_np));
        // Position 0 is the no-preference entry with code "all". Leaving either wheel there leaves
        // that bound empty.
        adapterPrice.add(0, item);

        // When the contract value is "v", the ladder runs from 10000 to 5000000 in steps of 10000
        // up to 1000000, then 200000 up to 3000000, then 500000. The step changes after an entry
        // is made, so 1000000 is followed by 1200000 and 3000000 by 3500000. That gives 114 prices
        // plus the all entry.
        if(idTipoContratto.toLowerCase().equals("v")) {
            int mult = 10000;
            for (int i = 10000; i <= 5000000; i += mult) {
                item = new Typologic();
                item.setTitle(i + "");
                item.setCode(i + "");

                if (i >= 1000000 && i < 3000000) mult = 200000;
                else if (i >= 3000000) mult = 500000;

                adapterPrice.add(item);
            }
        }
        else {
            // Otherwise the ladder runs from 100 to 50000 in steps of 100 up to 10000, 200 up to
            // 30000, then 500. For example, 10000 is followed by 10200 and 30000 by 30500, giving
            // 239 prices plus the all entry.
            int mult = 100;
            for (int i = 100; i <= 50000; i += mult) {
                item = new Typologic();
                item.setTitle(i + "");
                item.setCode(i + "");

                if (i >= 10000 && i < 30000) mult = 200;
                else if (i >= 30000) mult = 500;

                adapterPrice.add(item);
            }
        }

        // Labels are formatted money strings, except at position 0, whose title is not a number
        // and is shown unchanged.
        String[] adapterItem =  new String[adapterPrice.size()];
        for(int i=0; i < adapterPrice.size(); i++)
        {
            if(i > 0) {
                adapterItem[i] = "" + format.format(Integer.parseInt(adapterPrice.get(i).getTitle()));
            }
            else
            {
                adapterItem[i] = adapterPrice.get(i).getTitle();
            }
        }

        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_order_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        btnOk.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        np1.setMaxValue(adapterPrice.size()-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(adapterItem);
        np1.setWrapSelectorWheel(false);
        final NumberPicker np2 = (NumberPicker)dialog.findViewById(R.id.numberPicker2);
        np2.setMaxValue(adapterPrice.size()-1);
        np2.setMinValue(0);
        np2.setDisplayedValues(adapterItem);
        np2.setWrapSelectorWheel(false);
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Stored bounds are matched against option codes to restore the wheel positions. A stored
        // value with no equal code leaves the wheel where it was, and an empty min puts the first
        // wheel on the all entry.
        if(currentFilter.getMinValue().length() > 0) {
            int index = 0;
            for(Typologic p: adapterPrice)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMinValue()))
                {
                    np1.setValue(index);
                    break;
                }
                index++;
            }
            index = 0;
            for(Typologic p: adapterPrice)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMaxValue()))
                {
                    np2.setValue(index);
                    break;
                }
                index++;
            }
        }
        else
        {
            np1.setValue(0);
        }

        // The max wheel is restored again from max alone, so it is set even when no min is stored.
        // An empty max puts it on the all entry.
        if(currentFilter.getMaxValue().length() > 0) {
            int index = 0;
            for(Typologic p:adapterPrice)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMaxValue()))
                {
                    np2.setValue(index);
                    break;
                }
                index++;
            }
        }
        else
        {
            np2.setValue(0);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String min = "";
                String max = "";

                // The value, min and max are cleared first, so a bound left on the all entry ends
                // up empty.
                currentFilter.setValue("");
                currentFilter.setMinValue("");
                currentFilter.setMaxValue("");

                if(np1.getValue() > 0) {
                    min = "da " + adapterItem[np1.getValue()];
                    currentFilter.setMinValue(adapterPrice.get(np1.getValue()).getCode());
                }
                if(np2.getValue() > 0) {
                    // The max label's prefix depends on whether a min was chosen, giving "da 100 €
                    // a 500 €" with both bounds or "fino a 500 €" with max alone.
                    max = (currentFilter.getMinValue().length() > 0) ? "a " + adapterItem[np2.getValue()] : "fino a " +  adapterItem[np2.getValue()];
                    currentFilter.setMaxValue(adapterPrice.get(np2.getValue()).getCode());
                }

                Boolean isError = false;
                // Bounds are compared as ints only when both are set. Min 50000 with max 20000
                // shows the error and keeps the dialog open, while 20000 with 20000 passes.
                if(currentFilter.getMinValue().length() > 0 && currentFilter.getMaxValue().length() > 0)
                {
                    if(Integer.parseInt(currentFilter.getMinValue()) > Integer.parseInt(currentFilter.getMaxValue()))
                    {
                        isError = true;
                    }
                }

                if (isError)
                {
                    String mess = getResources().getString(R.string.error_no_min_max);
                    showAlert(mess);
                }
                else
                {
                    // The display joins the two labels with a space, so a lone min ends with a
                    // trailing space and a lone max starts with one.
                    currentFilter.setValueDisplay(min + " " + max);
                    currentFilter = null;
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and leaves the row's stored bounds as they were.
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * The same two-wheel range dialog as for price, over a fixed area ladder from 20 to 200000,
     * with labels that end in " mq".
     */
    private void createPickerMQDialog() {
        ArrayList<Typologic> adapterMq = new ArrayList<>();
        Typologic item = new Typologic();
        item.setCode("all");
        item.setTitle(getResources().getString(R.string.item_np));
        adapterMq.add(0, item);

        // The step widens once each threshold is reached: 5 up to 200, 10 up to 500, 50 up to
        // 1000, 100 up to 10000, 1000 up to 50000, 5000 up to 100000, then 10000. For example, 195
        // is followed by 200 and 210, and 100000 by 110000.
        int mult = 5;
        for (int i=20; i<= 200000; i+=mult)
        {
            item = new Typologic();
            item.setTitle(i + "");
            item.setCode(i + "");

            if(i >= 200 && i < 500) mult = 10;
            else if(i >= 500 && i < 1000) mult = 50;
            else if(i >= 1000 && i < 10000) mult = 100;
            else if(i >= 10000 && i < 50000) mult = 1000;
            else if(i >= 50000 && i < 100000) mult = 5000;
            else if(i >= 100000) mult = 10000;

            adapterMq.add(item);
        }

        // Position 0 keeps the bare no-preference title. Every other label is the number followed
        // by " mq".
        String[] adapterItem =  new String[adapterMq.size()];
        for(int i=0; i < adapterMq.size(); i++)
        {
            if(i > 0) {
                adapterItem[i] = adapterMq.get(i).getTitle() + " mq";
            }
            else
                adapterItem[i] = adapterMq.get(i).getTitle();
        }
        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_order_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        btnOk.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        np1.setMaxValue(adapterMq.size()-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(adapterItem);
        np1.setWrapSelectorWheel(false);
        final NumberPicker np2 = (NumberPicker)dialog.findViewById(R.id.numberPicker2);
        np2.setMaxValue(adapterMq.size()-1);
        np2.setMinValue(0);
        np2.setDisplayedValues(adapterItem);
        np2.setWrapSelectorWheel(false);
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Restores both wheels from the stored min and max codes. A code with no match leaves the
        // wheel where it was.
        if(currentFilter.getMinValue().length() > 0) {
            int index = 0;
            for(Typologic p: adapterMq)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMinValue()))
                {
                    np1.setValue(index);
                    break;
                }
                index++;
            }
            index = 0;
            for(Typologic p: adapterMq)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMaxValue()))
                {
                    np2.setValue(index);
                    break;
                }
                index++;
            }
        }
        else
        {
            np1.setValue(0);
        }

        // Restores the max wheel from max alone, putting it on the all entry when max is empty.
        if(currentFilter.getMaxValue().length() > 0) {
            int index = 0;
            for(Typologic p:adapterMq)
            {
                if(p.getCode().toLowerCase().equals(currentFilter.getMaxValue()))
                {
                    np2.setValue(index);
                    break;
                }
                index++;
            }
        }
        else
        {
            np2.setValue(0);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String min = "";
                String max = "";

                // Starts from an empty value and empty bounds, so wheels left at position 0 mean
                // no limit.
                currentFilter.setValue("");
                currentFilter.setMinValue("");
                currentFilter.setMaxValue("");

                if(np1.getValue() > 0) {
                    min = "da " + adapterItem[np1.getValue()];
                    currentFilter.setMinValue(adapterMq.get(np1.getValue()).getCode());
                }
                if(np2.getValue() > 0) {
                    // The prefix of the max label depends on whether a min was just set.
                    max = (currentFilter.getMinValue().length() > 0) ? "a " + adapterItem[np2.getValue()] : "fino a " +  adapterItem[np2.getValue()];
                    currentFilter.setMaxValue(adapterMq.get(np2.getValue()).getCode());
                }

                Boolean isError = false;
                // As for price, a min above max keeps the dialog open with an error instead of
                // saving the range.
                if(currentFilter.getMinValue().length() > 0 && currentFilter.getMaxValue().length() > 0)
                {
                    if(Integer.parseInt(currentFilter.getMinValue()) > Integer.parseInt(currentFilter.getMaxValue()))
                    {
                        isError = true;
                    }
                }

                if (isError)
                {
                    String mess = getResources().getString(R.string.error_no_min_max);
                    showAlert(mess);
                }
                else
                {
                    currentFilter.setValueDisplay(min + " " + max);
                    currentFilter = null;
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Loads every agency from the local database, puts an all entry with id "all" first, and shows
     * one wheel preselected on the agency whose id equals the current value, or on 0.
     */
    private void createAgencyPickerDialog() {
        DatabaseHelper dbh = DatabaseHelper.getInstance(this);
        AgencyAdapter agencyAdapter = AgencyAdapter.getInstance(dbh.getDatabase(), this);
        agencies = agencyAdapter.getAll();
        Agency allEntry = new Agency();
        allEntry.setName(getResources().getString(R.string.search_all));
        allEntry.setIdAgency("all");
        agencies.add(0, allEntry);

        String[] items =  new String[agencies.size()];
        int index = 0;
        for (int i = 0; i < agencies.size(); i++)
        {
            items[i] = agencies.get(i).getName();
            if(agencies.get(i).getIdAgency().equals(currentFilter.getValue()))
                index = i;
        }

        final Dialog dialog = new Dialog(new ContextThemeWrapper(SearchActivity.this, R.style.DialogAnimation));
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.picker_search_list);

        dialog.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setText(currentFilter.getTitle());
        ((TextView)dialog.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        btnOk.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());

        final NumberPicker np1 = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        np1.setMaxValue(agencies.size()-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(items);
        np1.setWrapSelectorWheel(false);
        // Unlike the other single-wheel pickers, focus on the inner text field is not blocked
        // here.
        np1.setValue(index);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Agency agency = agencies.get(np1.getValue());

                // The all entry clears the row. Any other agency stores its id as the value and
                // its name as the display.
                if(agency.getIdAgency().equals("all"))
                {
                    currentFilter.setValueDisplay("");
                    currentFilter.setValue("");
                }
                else
                {
                    currentFilter.setValueDisplay(agency.getName());
                    currentFilter.setValue(agency.getIdAgency());
                }
                currentFilter = null;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentFilter = null;
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Returns the value of the first filter whose key matches ignoring case, or "" when no filter
     * has that key. Callers treat "" as unset.
     */
    private String getValueByKey(String key)
    {
        String ret = "";
        for (FilterSearch filterSearch: AgencyApp.filters)
        {
            if(filterSearch.getKey().toLowerCase().equals(key.toLowerCase()))
            {
                ret = filterSearch.getValue();
                break;
            }
        }
        return ret;
    }

    /**
     * Same lookup as getValueByKey, but returns the display text that is shown in the row.
     */
    private String getValueDisplayByKey(String key)
    {
        String ret = "";
        for (FilterSearch filterSearch: AgencyApp.filters)
        {
            if(filterSearch.getKey().toLowerCase().equals(key.toLowerCase()))
            {
                ret = filterSearch.getValueDisplay();
                break;
            }
        }
        return ret;
    }

    /**
     * Reports the zone flag of the first city row, or false when there is no city row. The zone
     * branch calls it only after finding a city value.
     */
    private Boolean isHaveZone()
    {
        Boolean ret = false;
        for (FilterSearch filterSearch: AgencyApp.filters)
        {
            if(filterSearch.getKey().toLowerCase().equals("city"))
            {
                ret = filterSearch.getIsZone();
                break;
            }
        }
        return ret;
    }

    /**
     * Shows mess under the error title in a modal alert that only its close button dismisses.
     */
    private void showAlert(String mess) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.errorTitle));

        // Setting Dialog Message
        alertDialog.setMessage(mess);

        // Not cancelable, closed only by the "close" button
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do, the dialog closes itself
            }
        });

        // Showing Alert Dialog
        alertDialog.show();
    }

    /**
     * Ends the wait started in getFilterTypologic. A typologic response opens the type picker over
     * the returned list; any other response only closes the progress dialog.
     */
    @Override
    public void onTaskComplete(IGetResponse iGetResponse) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();

        if (iGetResponse instanceof GetResponseTypologic)
        {
            createPickerDialog(((GetResponseTypologic) iGetResponse).typologics);
        }
    }

    /**
     * On failure the progress dialog closes and no picker opens. currentFilter stays on the type
     * row until the next tap replaces it.
     */
    @Override
    public void onTaskError(IGetResponse iGetResponse) {
        if (progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
    }
}
