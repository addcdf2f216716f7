/*
 * Puts a Switch as the action view of an item in a NavigationView menu, with a given checked state
 * and change listener. setNavigationView must be called before addSwitch, and menuId has to name
 * an item in that menu.
 */
package kr.co.dalvenor.android.appmanager.applist;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;

public class MenuSwitchHelper {
	private Context context = null;

	private NavigationView navigationView = null;

	public MenuSwitchHelper( Context context ) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void addSwitch( int menuId, boolean checked, CompoundButton.OnCheckedChangeListener changeListener ) {
		Switch menuSwitch = new Switch( context );

		menuSwitch.setChecked( checked );
		menuSwitch.setOnCheckedChangeListener( changeListener );

		navigationView.getMenu().findItem( menuId ).setActionView( menuSwitch );
	}

	public void setNavigationView( NavigationView navView ) {
		this.navigationView = navView;
	}
}
