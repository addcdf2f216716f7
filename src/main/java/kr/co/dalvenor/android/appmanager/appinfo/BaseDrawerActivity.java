/*
 * Turns the toolbar, DrawerLayout and NavigationView supplied by a subclass into a working
 * start-side navigation drawer. setupDrawer installs the toolbar as the action bar and attaches a
 * toggle that forwards settled open and close events to the subclass hooks. It also routes menu
 * selections to handleNavigationItem and then closes the drawer. Back presses close an open drawer
 * instead of leaving the activity. setupDrawer must run after the subclass's views exist, since it
 * calls all four abstract getters.
 */
package kr.co.dalvenor.android.appmanager.appinfo;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Drawer Activity 관리를 위한 기본 클래스
 *
 *
 */
public abstract class BaseDrawerActivity extends AppCompatActivity {

    protected abstract Toolbar getToolbar();

    protected abstract boolean handleNavigationItem(MenuItem menuItem);

    protected abstract DrawerLayout getDrawerLayout();

    protected abstract NavigationView getNavigationView();

    public void setupDrawer() {

        setSupportActionBar(getToolbar());
        final DrawerLayout drawerLayout = getDrawerLayout();

        // The two string resources serve as the toggle's accessibility descriptions for opening
        // and closing the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                getToolbar(),
                android.R.string.ok,
                android.R.string.cancel) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                BaseDrawerActivity.this.onDrawerClosed(drawerView);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                BaseDrawerActivity.this.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();


        getNavigationView().setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The subclass handles the item before the drawer closes. Its result tells
                // NavigationView whether to show the item as selected.
                boolean result = BaseDrawerActivity.this.handleNavigationItem(menuItem);
                BaseDrawerActivity.this.closeDrawerIfOpen();

                return result;

            }
        });

    }

    protected boolean isDrawerOpen() {
        DrawerLayout drawerLayout = getDrawerLayout();

        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Returns true only when it actually closed the drawer; onBackPressed relies on this to decide
     * whether to go on with default back handling.
     */
    protected boolean closeDrawerIfOpen() {
        boolean closed = false;

        if (isDrawerOpen()) {
            getDrawerLayout().closeDrawer(GravityCompat.START);
            closed = true;
        }

        return closed;
    }

    @Override
    public void onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    protected abstract void onDrawerClosed(View drawerView);

    protected abstract void onDrawerOpened(View drawerView);

    @Override
    protected void onResume() {
        super.onResume();
    }
}
