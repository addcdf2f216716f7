/*
 * Backs a ListView of installed-app rows with AppEntry items taken from the shared AppListState.
 * refreshIfStale asks that state whether it changed since this adapter's last load and, if it did,
 * has it refresh and adopts its list. getView then binds rows from that list. Each row keeps a
 * ViewHolder in its tag, and a tap on a row starts DetailActivity with the bound entry's package
 * name under the extra key "packageName".
 */
package kr.co.dalvenor.android.appmanager.applist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalvenor.android.appmanager.DetailActivity;
import kr.co.dalvenor.android.appmanager.R;
import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache.AppEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppListAdapter extends BaseAdapter {
    private final Logger log = LoggerFactory.getLogger(AppListAdapter.class);

    private Context context = null;
    /**
     * Time value returned by AppListState.refresh at the last load. isOutdated reports a change
     * when the state's update time is later than this, so 0 means nothing has been loaded yet.
     */
    private long lastLoadTime = 0;
    private List<AppEntry> items = null;
    /**
     * Size of items, recorded when the list is set and read under the lock by getCount.
     */
    private int count = 0;
    private final Object lock = new Object();

    public AppListAdapter(Context context) {
        super();
        this.context = context;
        setItems(new ArrayList<>());
    }

    private void setItems(List<AppEntry> _items) {
        synchronized (lock) {
            items = _items;
            count = _items.size();
        }
    }

    private int currentSize() {
        synchronized (lock) {
            return this.count;
        }
    }

    /**
     * Runs AppListState.refresh only when the state reports a change, so repeated calls with
     * nothing changed do no loading. The returned update time becomes lastLoadTime, and the
     * adapter adopts the state's list.
     */
    public void refreshIfStale() {
        if (AppListState.getInstance().isOutdated(lastLoadTime)) {
            lastLoadTime = AppListState.getInstance().refresh(context);
            setItems(AppListState.getInstance().getApps());
        }
    }

    public boolean isStale() {
        return AppListState.getInstance().isOutdated(lastLoadTime);
    }

    @Override
    public int getCount() {
        return currentSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        // A new row is inflated and given its holder and click listener only once; recycled rows
        // reuse both through the tag.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_app_list_item, null);
            holder.icon = v.findViewById(R.id.app_icon);
            holder.name = v.findViewById(R.id.app_name);
            holder.packageName = v.findViewById(R.id.app_package);
            v.setTag(holder);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is read from the clicked view at tap time, so the tap opens
                    // whichever entry getView last bound to this recycled row.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("packageName", holder.app.getPackageName());
                    context.startActivity(intent);
                }
            });
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final AppEntry item = items.get(position);
        holder.app = item;
        // Entries without an icon skip the image update.
        if (item.getIcon() != null) {
            holder.icon.setImageDrawable(item.getIcon());
        }
        holder.name.setText(item.getLabel());
        holder.packageName.setText(item.getPackageName());

        return v;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView packageName;

        public AppEntry app;
    }
}
