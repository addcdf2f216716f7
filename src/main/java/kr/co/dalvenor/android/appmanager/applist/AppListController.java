/*
 * Connects the app list screen to the shared AppListState and an AppListAdapter. The filter, query
 * and sort setters write straight into the state. refresh, usually queued through scheduleRefresh
 * on the given Handler, checks whether the adapter is stale; if it is, it shows a progress spinner
 * with the list hidden and starts a RefreshTask. The task reloads through the adapter off the main
 * thread and, when done, notifies the adapter and restores the list. setListView has to be called
 * before any refresh, because showing and hiding progress use the list view.
 */
package kr.co.dalvenor.android.appmanager.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

public class AppListController {
    private Context context = null;
    private ListView listView = null;
    private AppListAdapter adapter = null;
    private Handler handler = null;
    private ProgressDialog progressDialog = null;

    public AppListController(Context context, Handler handler) {
        this.context = context;
        this.adapter = new AppListAdapter(this.context);
        this.handler = handler;

        // A spinner dialog that the user cannot cancel, so it stays up until hideProgress
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
    }

    public String getQuery() {
        return AppListState.getInstance().getQuery();
    }

    public void setFlag(int flag, boolean flagState) {
        AppListState.getInstance().setFlag(flag, flagState);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(this.adapter);
    }

    public void setQuery(String query) {
        AppListState.getInstance().setQuery(query);
    }

    public boolean hasFlag(int flag) {
        return AppListState.getInstance().hasFlag(flag);
    }

    public void loadApps() {
        adapter.refreshIfStale();
    }

    public void setSortField(int field) {
        AppListState.getInstance().setSortField(field);
    }

    public void notifyChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setSortOrder(int order) {
        AppListState.getInstance().setSortOrder(order);
    }

    public void showProgress() {
        progressDialog.show();
        listView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        listView.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    /**
     * Posting defers the staleness check and the task start to the handler's thread, after the
     * caller's current work.
     */
    public void scheduleRefresh() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void refresh() {
        if (adapter.isStale()) {
            showProgress();

            RefreshTask refreshTask = new RefreshTask();
            refreshTask.execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The state refresh and list adoption in loadApps therefore happen off the main thread, while
     * view changes stay on it.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        protected Void loadInBackground( Void... params ) {
            loadApps();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }

        protected void onLoaded( Void result ) {
            // The adapter is told of the new list before the list view is made visible again.
            notifyChanged();
            setLoading( false );
        }

        private void setLoading( boolean isLoading ) {
            if ( isLoading ) {
                showProgress();
            } else {
                hideProgress();
            }
        }
    }
}
