/*
 * Main screen showing the app list, a navigation drawer for sort order, filters and settings, and
 * a search view in the action bar. onCreate sets up the drawer, creates AppListController over
 * listView1 with sort field 4 and order 2, and posts the filter switches and a delayed SearchIndex
 * build on the shared Handler. Sort and filter choices are written to appList right away, while
 * this screen calls scheduleRefresh when the drawer closes, when a search query is applied and on
 * every resume. Suggestions come from SearchIndex and are installed the first time the search view
 * is clicked after the index reports ready.
 */
package kr.co.dalvenor.android.appmanager;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import kr.co.dalvenor.android.appmanager.appinfo.BaseDrawerActivity;
import kr.co.dalvenor.android.appmanager.appinfo.SearchViewHelper;
import kr.co.dalvenor.android.appmanager.applist.AppListController;
import kr.co.dalvenor.android.appmanager.applist.MenuSwitchHelper;
import kr.co.dalvenor.android.appmanager.applist.SearchIndex;
import kr.co.dalvenor.android.settings.AppSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MainActivity extends BaseDrawerActivity {

    private final Logger log = LoggerFactory.getLogger(MainActivity.class);

    /**
     * 주요 정보를 보여주는 리스트뷰
     */
    private AppListController appList = null;

    /**
     * 보기 옵션을 처리하는 메뉴 탐색 뷰
     */
    private MenuSwitchHelper filterNav = null;

    /**
     * Created with the activity on the main thread, so posted work runs on the UI thread; the same
     * handler is given to AppListController.
     */
    private Handler handler = new Handler();

    //region Methods

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * 검색 뷰를 메뉴에 연결하고 검색 동작을 설정한다.
     */
    public void setupSearch(Menu menu)
    {
        // Runs from onCreateOptionsMenu, after onCreate has built appList, so the view starts from
        // the list's current query.
        final SearchViewHelper searchHelper = new SearchViewHelper();
        searchHelper.initFromMenu(menu, R.id.action_search);
        searchHelper.configureSearchable(this);
        searchHelper.setQuery(appList.getQuery(), false);
        searchHelper.bindListeners();
        searchHelper.setListener(new SearchViewHelper.SearchCallback() {

            // Keeps suggestions and auto-complete from being installed twice; it stays false until
            // SearchIndex is ready, so clicks before that try again.
            private Boolean searchDone = false;

            // Storing the query does not reload the list by itself; scheduleRefresh is what
            // applies it.
            private void applyQuery(String query)
            {
                appList.setQuery(query);
                appList.scheduleRefresh();
            }

            @Override
            public boolean onQuerySubmit(String query) {
                applyQuery(query);
                return false;
            }

            @Override
            public boolean onQueryChange(String newText) {
                // Only an emptied field is applied while typing, so clearing the text reapplies an
                // empty query at once; other edits take effect only on submit.
                if (TextUtils.isEmpty(newText))
                {
                    applyQuery(newText);
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchClick(View v)
            {
                // Re-syncs the view with the query the list is using.
                searchHelper.setQuery(appList.getQuery(), false);

                if (searchDone == false)
                {
                    synchronized (searchDone)
                    {
                        if (searchDone == false && SearchIndex.getInstance().isReady())
                        {
                            searchHelper.setSuggestions(MainActivity.this, SearchIndex.getInstance().getTokens());
                            searchHelper.setupAutoComplete(MainActivity.this);
                            searchDone = true;
                        }
                    }
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the suggestion items being the String tokens handed to
                // setSuggestions.
                String selection = (String)parent.getItemAtPosition(position);
                searchHelper.setQuery(selection, true);
            }
        });
    }

    //endregion

    //region Override & Implements

    @Override
    public boolean handleNavigationItem(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // 정렬 필드 코드: 1 앱 이름, 2 패키지 이름, 3 최초 설치 시각, 4 최근 업데이트 시각
        if (id == R.id.nav_order_appname)
        {
            appList.setSortField(1);
            // Name sorts use order 1 and the two time sorts use order 2, the same pair
            // setupListView starts with for last update.
            appList.setSortOrder(1);
            return true;
        }
        else if (id == R.id.nav_order_pkgname)
        {
            appList.setSortField(2);
            appList.setSortOrder(1);
            return true;
        }
        else if (id == R.id.nav_order_firstinst)
        {
            appList.setSortField(3);
            appList.setSortOrder(2);
            return true;
        }
        else if (id == R.id.nav_order_lastupdate)
        {
            appList.setSortField(4);
            appList.setSortOrder(2);
            return true;
        }
        // 설정메뉴 처리
        if (id == R.id.nav_settings_app)
        {
            AppSettings.getInstance().open(this);
            // Only the settings item returns false; sort items and any unmatched id return true to
            // BaseDrawerActivity.
            return false;
        }
        return true;
    }

    @Override
    protected DrawerLayout getDrawerLayout() {
        return findViewById(R.id.drawer_layout);
    }

    @Override
    protected NavigationView getNavigationView() {
        return findViewById(R.id.nav_view);
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_main);

        setupDrawer();
        // setupViews builds the list at once and defers the filters and the index build, so
        // setupDrawer has already run when they execute.
        setupViews();

        afterSetup();
    }

    public void setupViews()
    {
        setupListView();

        // Posted so the switches are added after onCreate returns; appList exists by then because
        // setupListView ran first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupFilters();
            }
        });

        // The index build starts on the UI thread 100 ms later; until SearchIndex reports ready,
        // onSearchClick installs no suggestions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchIndex.getInstance().build(MainActivity.this);
            }
        }, 100);
    }

    public void afterSetup()
    {

    }

    public void setupListView()
    {
        ListView list = findViewById(R.id.listView1);
        appList = new AppListController(this, handler);
        appList.setListView(list);
        // Default view is field 4, last update, with order 2, the same as the last-update drawer
        // item.
        appList.setSortField(4);
        appList.setSortOrder(2);
    }

    public void setupFilters()
    {
        final NavigationView nav = findViewById(R.id.nav_view);
        filterNav = new MenuSwitchHelper(this);
        filterNav.setNavigationView(nav);
        // Each switch starts from appList's current state for its flag value (1, 2 or 4) and
        // writes changes straight back; the list reloads only when the drawer closes, through
        // onDrawerClosed.
        filterNav.addSwitch(R.id.nav_filter_system, appList.hasFlag(1), new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appList.setFlag(1, isChecked);
            }
        });
        filterNav.addSwitch(R.id.nav_filter_android, appList.hasFlag(2), new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appList.setFlag(2, isChecked);
            }
        });
        filterNav.addSwitch(R.id.nav_filter_google, appList.hasFlag(4), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appList.setFlag(4, isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Search setup needs the inflated menu to find R.id.action_search, so it happens here
        // rather than in onCreate.
        setupSearch(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Sort and filter changes made in the drawer take effect here.
        appList.scheduleRefresh();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 다른 페이지를 갔다가 다시 열었을 경우를 대비하여 리스트를 다시 로드한다.
        appList.scheduleRefresh();
    }

    //endregion

}
