/*
 * Wraps a toolbar SearchView and forwards its events to one SearchCallback. initFromMenu must run
 * first, because bindListeners, setupAutoComplete, configureSearchable and setQuery all use the
 * SearchView it finds. The callback is read each time an event fires, so it may be set before or
 * after binding. While it is null, query events report themselves handled and clicks are ignored.
 * Suggestions reach the dropdown only through setupAutoComplete, which attaches whichever adapter
 * is stored at that moment. So setSuggestions or setAdapter must come first, and adapters set
 * later are not shown.
 */
package kr.co.dalvenor.android.appmanager.appinfo;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.List;

import kr.co.dalvenor.android.appmanager.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchViewHelper {

    /**
     * 로거
     */
    private final Logger logger = LoggerFactory.getLogger(SearchViewHelper.class);

    /**
     * 검색 메뉴 아이템
     */
    private MenuItem menuItem = null;

    /**
     * 검색 뷰
     */
    private SearchView searchView = null;

    /**
     * Receives forwarded query, search-click and suggestion-click events; may be null.
     */
    private SearchCallback listener = null;

    /**
     * Stored until setupAutoComplete hands it to the text field; replacing it later does not
     * change the dropdown.
     */
    private ArrayAdapter<String> adapter = null;

    private void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    public void bindListeners() {

        // 서치 뷰의 이벤트를 바인딩 한다.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning true marks the change as handled, so the SearchView takes no default
                // action of its own.
                if ( listener == null ) return true;

                return listener.onQueryChange(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                if (listener == null) return true;

                // The callback's return value decides whether the SearchView also performs its
                // default submit action.
                return listener.onQuerySubmit(query);
            }

        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) return;

                listener.onSearchClick(v);
            }

        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false leaves closing to the SearchView's default behaviour.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }

        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves suggestion handling to the SearchView's default
                // behaviour; this also applies to clicks below.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                return false;
            }
        });

    }

    public void setupAutoComplete(Context context) {

        // search_src_text is the id of the text field inside the AppCompat SearchView; suggestions
        // are attached to it.
        SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);


        // The theme-aware getDrawable overload exists from Lollipop on; older devices use the
        // overload without a theme.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            autoComplete.setDropDownBackgroundDrawable(context.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult, context.getTheme()));
        } else {
            autoComplete.setDropDownBackgroundDrawable(context.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        }

        autoComplete.setAdapter(adapter);

        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ( listener == null ) return;
                listener.onItemClick(parent, view, position, id);
            }
        });

    }

    public void setSuggestions(Context context, List<String> suggestions) {
        // Shows each string as a single dropdown line. This takes effect only if setupAutoComplete
        // runs afterwards.
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, suggestions));
    }

    public void initFromMenu(Menu menu, int menuId) {
        menuItem = menu.findItem(menuId);

        // 액션바의 SearchView를 가져온다.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        setSearchView(searchView);
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    public void configureSearchable(AppCompatActivity appCompatActivity) {

        // 서치 매니저로 등록한다.
        SearchManager searchManager = (SearchManager) appCompatActivity.getSystemService(Context.SEARCH_SERVICE);
        // Looks up the searchable configuration for this activity's own component and hands it to
        // the SearchView.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(appCompatActivity.getComponentName());
        searchView.setSearchableInfo(searchableInfo);
    }

    public void setQuery(CharSequence query, boolean submit) {
        // Leading and trailing whitespace is removed, so "  mail " becomes "mail"; null passes
        // through unchanged. With submit true, the SearchView then fires onQueryTextSubmit, which
        // reaches the callback.
        CharSequence trimmedQuery = query != null ? query.toString().trim() : query;

        searchView.setQuery(trimmedQuery, submit);
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }


    // 리스너 작성을 위한 인터페이스
    public interface SearchCallback {
        boolean onQuerySubmit(String query);
        boolean onQueryChange(String text);
        void onSearchClick(View view);
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
