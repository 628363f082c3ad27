/*
 * Requests the next page of a list as the user nears its end. A loading flag blocks new requests
 * until the adapter's item count grows, at which point the page counter advances. Near the end, it
 * writes that page into the shared request and starts a task chosen by method name. The callback
 * must append the results, or no further page is requested.
 */
package it.belleno.agencymaster.classes;

import android.content.Context;
import android.widget.AbsListView;

import it.belleno.agencymaster.asynctask.GetHighLightAsyncTask;
import it.belleno.agencymaster.asynctask.GetSearchResultAsyncTask;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetRequest;
import it.belleno.agencymaster.interfaces.IGetResponse;

public class EndlessScrollListener implements AbsListView.OnScrollListener
{
    /**
     * Rows from the end that trigger a load. With 45 items and 10 visible, a load starts once
     * firstVisibleItem reaches 20, since 45 - 10 <= 20 + 15.
     */
    private int visibleThreshold = 15;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    private AsyncTaskCompleteListener<IGetResponse> callback;
    private IGetRequest request;
    private Context ctx;
    private String currentMethod = "";

    /**
     * request must be a GetRequest, and a GetRequestHouse for highlight or a GetRequestSearch for
     * search_result, or the casts throw ClassCastException. For example, page 2 in the request
     * sets currentPage to 1, and the first onScroll with 20 items raises it to 2, which is the
     * page then requested.
     */
    public EndlessScrollListener(String method, IGetRequest request, AsyncTaskCompleteListener<IGetResponse> callback, Context ctx) {
        this.currentMethod = method;
        this.request = request;
        this.callback = callback;
        this.ctx = ctx;
        // The request holds the next page; the counter counts from the page before it.
        this.currentPage = ((GetRequest) request).page - 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(loading)
        {
            if(totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        if(!loading && (totalItemCount - visibleItemCount)<= (firstVisibleItem + visibleThreshold))
        {
            // load data
            ((GetRequest) request).page = currentPage;
            // The name is compared case-insensitively. A name matching neither branch starts no
            // task but still sets loading.
            if (currentMethod.toLowerCase().equals("highlight"))
            {
                // A new task is built each time, since an AsyncTask instance can run only once.
                GetHighLightAsyncTask task = new GetHighLightAsyncTask(callback, ctx);
                task.execute((GetRequestHouse)request);
            }
            else if (currentMethod.toLowerCase().equals("search_result"))
            {
                GetSearchResultAsyncTask task = new GetSearchResultAsyncTask(callback, ctx);
                task.execute((GetRequestSearch)request);
            }

            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }
}
