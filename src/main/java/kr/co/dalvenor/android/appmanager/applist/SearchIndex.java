/*
 * Builds, once per process, a list of search tokens from installed apps' package names and labels.
 * build starts a background task only from the idle state. The task fills the list and moves the
 * state from loading to loaded, and its completion on the main thread moves the state to ready.
 * getTokens returns the empty list until the task publishes, and isReady tells callers when the
 * list is complete.
 */
package kr.co.dalvenor.android.appmanager.applist;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache.AppEntry;
import kr.co.dalvenor.android.appmanager.appinfo.InstalledAppsLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchIndex {
	private final Logger logger = LoggerFactory.getLogger(SearchIndex.class);

	private static SearchIndex instance = null;

	private Context context = null;

	private Integer state = 0;

	/**
	 * Same key the list adapter uses for the package extra it passes to DetailActivity.
	 */
	public final String packageExtraKey = "packageName";
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateLoaded = 2;
	private final int stateReady = 3;

	private List<String> tokens = new ArrayList<String>();

	private SearchIndex() {}

	public static SearchIndex getInstance() {
		if ( instance == null ) {
			synchronized( SearchIndex.class ) {
				if ( instance == null ) {
					instance = new SearchIndex();
				}
			}
		}
		return instance;
	}

	public void build( Context context ) {
		// Calls after the first find the state past idle and start nothing, so the index is never
		// rebuilt in this process.
		if ( this.state == this.stateIdle ) {
			synchronized( this.state ) {
				if ( this.state == this.stateIdle ) {
					this.context = context;

					// Set before the task starts, since buildTokens publishes only while loading.
					this.state = this.stateLoading;

					BuildIndexTask buildIndexTask = new BuildIndexTask();
					buildIndexTask.execute();
				}
			}
		}
	}

	private void buildTokens() {
		List<AppEntry> apps = InstalledAppsLoader.getInstance().getAppEntries( context, false );

		// A LinkedHashSet drops repeats and keeps first-seen order. Example: package
		// "com.example.notes" with label "Quick Notes" adds "com.example.notes", "com", "example",
		// "notes", "Quick Notes" and "quick"; the second "notes" is a repeat and is dropped.
		Set<String> set = new LinkedHashSet<String>();

		for ( AppEntry app : apps ) {
			// An entry that throws keeps the tokens added before the throw and contributes no
			// more.
			try {
				set.add( app.getPackageName() );

				StringTokenizer pt = new StringTokenizer( app.getPackageName(), "." );

				while ( pt.hasMoreTokens() ) {
					set.add( pt.nextToken().toLowerCase() );
				}

				set.add( app.getLabel() );
				StringTokenizer nt = new StringTokenizer( app.getLabel(), " " );

				while( nt.hasMoreTokens() ) {
					set.add( nt.nextToken().toLowerCase() );
				}
			} catch ( Exception e ) {}
		}

		List<String> list = new ArrayList<String>( set );

		if ( this.state == this.stateLoading ) {
			synchronized( this.state ) {
				if ( this.state == this.stateLoading ) {
					this.tokens = list;
					this.state = this.stateLoaded;
				}
			}
		}
	}

	public List<String> getTokens() {
		return this.tokens;
	}

	public boolean isReady() {
		return ( this.state == this.stateReady );
	}

	public void markReady() {
		if ( this.state == this.stateLoaded ) {
			synchronized( this.state ) {
				if ( this.state == this.stateLoaded ) {
					this.state = this.stateReady;
				}
			}
		}
	}

	private class BuildIndexTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
            return buildInBackground( params );
        }

       	protected Void buildInBackground( Void... params ) {
            buildTokens();

            return null;
        }

        @Override
        protected void onPostExecute( Void result ) {
        	onBuilt( result );
        }

        protected void onBuilt( Void result ) {
        	markReady();
        }
    }
}
