/*
 * Shows a paged list of constructions that is filled by a background task and can be reset with
 * pull to refresh. getConstructions sends a request for currentPage, and GetConstructionAsyncTask
 * reports back through onTaskComplete or onTaskError. onTaskComplete creates the adapter on the
 * first non-empty page and appends to it on later pages, then advances currentPage. A refresh sets
 * the adapter to null and currentPage to 1 so the next result builds a fresh adapter. Item clicks
 * go to an optional ListFragmentListener in the host activity, or otherwise open
 * ConstructionActivity through the shared AgencyApp.currentConstruction.
 */
package it.belleno.agencymaster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.belleno.agencymaster.ConstructionActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.adapters.ConstructionAdapter;
import it.belleno.agencymaster.asynctask.GetConstructionAsyncTask;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Construction;
import it.belleno.agencymaster.classes.GetRequestConstruction;
import it.belleno.agencymaster.classes.GetRequestHouse;
import it.belleno.agencymaster.classes.GetResponseConstruction;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.PullToRefreshBase;
import it.belleno.agencymaster.customViews.PullToRefreshListView;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.FragmentList;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.interfaces.ListFragmentListener;

import java.util.ArrayList;

/**
 * Fragment for list construction.
 */
public class ListConstructionFragment extends Fragment implements FragmentList, AsyncTaskCompleteListener<IGetResponse> {

    private Activity act;

    private PullToRefreshListView listViewHouse;
    private TextView tvLeftTitle;
    private TextView tvRightTitle;

    private ConstructionAdapter adapterConstruction = null;

    /**
     * Holds the dialog passed to the async task. It is replaced only when showProgress is true, so
     * a later call without progress passes on the last dialog created, or null if there was none.
     */
    private ProgressDialog _progresDialogAsyncTask = null;

    /**
     * The 1-based page requested next; it is set back to 1 on refresh and increased after each
     * non-empty page.
     */
    private int currentPage = 1;
    public int orderList = 1;
    public int orderItem = 0;

    private ListFragmentListener<Construction> mListener;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate (R.layout.fragment_list_construction, container, false);

        listViewHouse = (PullToRefreshListView) view.findViewById (R.id.listViewHouse);

        tvLeftTitle = (TextView) view.findViewById (R.id.tvLeftTitle);
        tvLeftTitle.setTextColor (AppColors.getInstance ().getTitle_text_color ());

        tvRightTitle = (TextView) view.findViewById (R.id.tvRightTitle);
        tvRightTitle.setTextColor (AppColors.getInstance ().getTitle_text_color ());

        // The listener reads act and mListener only when a row is clicked, so it does not matter
        // that they are assigned further down in this method.
        listViewHouse.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                // Positions are shifted down by one before indexing the adapter, so list position
                // 1 is adapter item 0; the same shifted index goes to the listener.
                Construction construction = adapterConstruction.getItem (position - 1);

                if (mListener != null) {
                    mListener.onItemClickListener (position - 1, construction, Construction.class);
                } else {
                    // Without a listener, the chosen construction is passed to
                    // ConstructionActivity through the static AgencyApp.currentConstruction
                    // instead of an intent extra.
                    AgencyApp.currentConstruction = construction;

                    Intent intent = new Intent (act, ConstructionActivity.class);
                    startActivity (intent);

                    AgencyApp.transitionInFromRight (act);
                }
            }
        });

        act = getActivity ();

        if (act instanceof ListFragmentListener) {
            //noinspection unchecked
            mListener = (ListFragmentListener<Construction>) act;
        }

        // Loads the first page with a blocking progress dialog as soon as the view exists.
        getConstructions(true);

        return view;
    }

    /**
     * showProgress is a Boolean object and is unboxed in the if, so it must not be null.
     */
    public void getConstructions(Boolean showProgress) {

        if (showProgress) {
            _progresDialogAsyncTask = new ProgressDialog (act);
            _progresDialogAsyncTask.setCancelable (false);
            _progresDialogAsyncTask.setCanceledOnTouchOutside (false);
            _progresDialogAsyncTask.setMessage (act.getResources ().getString (R.string.loading_text));
        }

        GetConstructionAsyncTask getConstructionAsyncTask = new GetConstructionAsyncTask (this, act, _progresDialogAsyncTask);

        GetRequestConstruction getRequestConstruction = new GetRequestConstruction ();
        // The request's orderList is filled from orderItem, not from the orderList field.
        getRequestConstruction.orderList = orderItem;
        getRequestConstruction.page = currentPage;

        getConstructionAsyncTask.execute (getRequestConstruction);
    }

    @Override
    public void onTaskComplete (IGetResponse getResponse) {

        // The refresh indicator is stopped on every completion, whether or not the call came from
        // a pull to refresh.
        listViewHouse.onRefreshComplete ();

        if (getResponse instanceof GetResponseConstruction) {

            ArrayList<Construction> constructions = ((GetResponseConstruction) getResponse).constructions;

            if (constructions.size () > 0) {

                // A null adapter means this is the first page, or the first page after a refresh:
                // a new adapter replaces whatever the list held. Otherwise the page's items are
                // added after the existing ones.
                if (adapterConstruction == null) {
                    adapterConstruction = new ConstructionAdapter (act, android.R.layout.simple_list_item_1, constructions);
                    listViewHouse.setAdapter (adapterConstruction);
                } else {

                    for (int i = 0; i < constructions.size (); i++) {
                        adapterConstruction.add (constructions.get (i));
                    }
                }

                // The refresh listener is set again after each non-empty page; each time it
                // replaces the previous one with one that does the same thing.
                listViewHouse.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener<ListView> () {
                    @Override
                    public void onRefresh (PullToRefreshBase<ListView> refreshView) {

                        // Setting the adapter to null makes the next onTaskComplete build a new
                        // adapter instead of adding to the old rows; the old rows stay on screen
                        // until then.
                        adapterConstruction = null;
                        currentPage = 1;
                        orderList = 1;
                        orderItem = 0;

                        getConstructions (false);
                    }
                });

                // After page 1 arrives, currentPage becomes 2, so the next getConstructions call
                // asks for page 2.
                currentPage++;

                GetRequestHouse getRequestProperty = new GetRequestHouse ();
                getRequestProperty.orderList = orderItem;
                getRequestProperty.page = currentPage;


                listViewHouse.setVisibility (View.VISIBLE);

                tvLeftTitle.setText (act.getResources ().getString (R.string.construction_left_title));
                tvLeftTitle.setVisibility (View.VISIBLE);
                tvRightTitle.setVisibility (View.VISIBLE);

                String format = act.getResources ().getString (R.string.construction_right_title);
                // The count is the adapter's running total across all pages loaded so far, for
                // example 20 after two pages of 10, followed by the localized label.
                tvRightTitle.setText (adapterConstruction.getCount () + " " + format);

                if (mListener != null) {
                    // The listener gets the first item of the page just loaded, which is the first
                    // item overall only for page 1.
                    mListener.onListLoaded(constructions.get(0), Construction.class);
                }

            } else if (adapterConstruction == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder (act);
                builder.setTitle (getResources ().getString (R.string.errorTitle));
                builder.setMessage (getResources ().getString (R.string.error_no_data));
                builder.setCancelable (false);
                builder.setPositiveButton (R.string.btn_close, new DialogInterface.OnClickListener () {
                    public void onClick (DialogInterface dialog, int id) {

                    }
                });

                builder.show ();

                listViewHouse.setVisibility (View.INVISIBLE);
                tvLeftTitle.setVisibility (View.INVISIBLE);
                tvRightTitle.setVisibility (View.INVISIBLE);
            }
        }

        // The dialog is dismissed even when the response is not a GetResponseConstruction.
        if (_progresDialogAsyncTask != null) {
            _progresDialogAsyncTask.dismiss ();
        }
    }

    @Override
    public void onTaskError (IGetResponse getResponse) {

        listViewHouse.onRefreshComplete ();

        if (_progresDialogAsyncTask != null) {
            _progresDialogAsyncTask.dismiss ();
        }

        // On failure the list and both titles are hidden, even if earlier pages had already been
        // shown.
        AlertDialog.Builder builder = new AlertDialog.Builder (act);
        builder.setTitle (act.getResources ().getString (R.string.errorTitle));
        builder.setMessage (act.getResources ().getString (R.string.error_generic));
        builder.setCancelable (false);
        builder.setPositiveButton (R.string.btn_close, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int id) {

            }
        });

        builder.show ();

        listViewHouse.setVisibility (View.INVISIBLE);
        tvLeftTitle.setVisibility (View.INVISIBLE);
        tvRightTitle.setVisibility (View.INVISIBLE);
    }

    /**
     * Returns null when no adapter exists yet, when its list is null, or when position is not
     * below the number of loaded items; the position is an adapter index, without the one-row
     * shift used in the click handler.
     */
    public Construction getConstructionAtPosition(int position) {

        Construction response = null;

        if (adapterConstruction != null) {
            ArrayList<Construction> construction = adapterConstruction.getConstructions();

            if (construction != null && construction.size() > position) {
                response = construction.get(position);
            }
        }

        return  response;
    }
}
