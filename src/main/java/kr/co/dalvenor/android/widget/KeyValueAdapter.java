/*
 * Collects label and value rows and shows them in a ListView through a plain SimpleAdapter, with
 * the label in android.R.id.text1 and the value in android.R.id.text2 of the given row layout.
 * Rows are only collected until bind creates the adapter over them.
 */
package kr.co.dalvenor.android.widget;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyValueAdapter {

    private ListView listView;
    private int layoutRes;
    private ArrayList<HashMap<String, String>> rows;

    public KeyValueAdapter(ListView listView, @LayoutRes int layoutRes)
    {
        this.listView = listView;
        this.layoutRes = layoutRes;

        rows = new ArrayList<>();
    }

    public void bind()
    {
        listView.setAdapter(new SimpleAdapter(listView.getContext(), rows, layoutRes,
            new String[] { "text1", "text2" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    public void addRow(String key, Object value)
    {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("text1", key);
        // A null value shows as the text "null", and other non-strings go through String.valueOf,
        // e.g. an int 10123 shows as "10123" and a boolean true as "true".
        hash.put("text2", value == null ? "null" : value instanceof String ? (String)value : String.valueOf(value));
        rows.add(hash);
    }

}
