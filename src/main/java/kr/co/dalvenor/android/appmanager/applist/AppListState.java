/*
 * Holds the process-wide app list and the filter flags, search query and sort settings that shape
 * it. refresh reloads installed apps from InstalledAppsLoader only when the query, or with no
 * query the flag state, differs from what the current list was built with. It then re-sorts if the
 * sort settings changed and returns a time stamp of the last change. isOutdated compares the same
 * settings, and that time stamp, against a caller's last load time. Callers pair the two: check,
 * then refresh and keep the returned time.
 */
package kr.co.dalvenor.android.appmanager.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache.AppEntry;
import kr.co.dalvenor.android.appmanager.appinfo.InstalledAppsLoader;
import kr.co.dalvenor.common.util.FlagSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppListState {
    private final Logger log = LoggerFactory.getLogger(AppListState.class);

    private static AppListState instance = null;

    private FlagSet flags = new FlagSet(7);
    /**
     * Flag state the current list was filtered with. A query load sets it to 0, so clearing the
     * query later always reloads: either the flag state differs from 0, or lastQuery differs from
     * the empty query.
     */
    private int cachedFlagState = 0;

    /**
     * Default sort is field 4, last update time, in ascending order (order 1). The last-used
     * values start at -1 so that the first refresh always sorts.
     */
    private int sortField = 4;
    private int lastSortField = -1;
    private int sortOrder = 1;
    private int lastSortOrder = -1;

    private String query = "";
    private String lastQuery = "";

    /**
     * Elapsed-realtime stamp of the last reload or re-sort, or 0 after a failed refresh.
     */
    private long updateTime = 0;
    private List<AppEntry> apps = new ArrayList<>();

    private AppListState()
    {}

    public static AppListState getInstance() {
        if ( instance == null ) {
            synchronized( AppListState.class ) {
                if ( instance == null ) {
                    instance = new AppListState();
                }
            }
        }
        return instance;
    }

    public long refresh( Context context ) {
        try
        {
            // With no query, the list holds the loaded apps minus those hidden by the set flags; a
            // query load ignores the flags.
            if (query.isEmpty()) {
                if (flags.getState() != cachedFlagState || !lastQuery.equalsIgnoreCase(query)) {
                    List<AppEntry> loaded = InstalledAppsLoader.getInstance().getAppEntries(context, false);

                    apps.clear();
                    for (AppEntry app : loaded) {
                        // flag 1: non-updated system apps, flag 2: com.android packages, flag 4: com.google packages
                        if ((flags.hasFlag(1) && FlagSet.testFlag(app.getFlags(), ApplicationInfo.FLAG_SYSTEM) && !FlagSet.testFlag(app.getFlags(), ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
                                || (flags.hasFlag(2) && app.getPackageName().startsWith("com.android"))
                                || (flags.hasFlag(4) && app.getPackageName().startsWith("com.google"))) {
                            continue;
                        }

                        apps.add(app);
                    }

                    lastQuery = "";

                    cachedFlagState = flags.getState();
                    updateTime = SystemClock.elapsedRealtime();
                    // The refilled list is in load order, so it is sorted again below.
                    lastSortField = -1;
                }
            } else {
                // Example: query "Cam" after a load with no query finds lastQuery "", so this
                // reloads and keeps entries whose package name or label contains "cam". A later
                // query "CAM" matches lastQuery ignoring case, so the list is kept.
                if (!lastQuery.equalsIgnoreCase(query)) {
                    List<AppEntry> loaded = InstalledAppsLoader.getInstance().getAppEntries(context, false);

                    apps.clear();
                    String lowerQuery = query.toLowerCase();
                    for (AppEntry app : loaded) {
                        // Matching is a case-insensitive substring test on the package name or
                        // label, as the query comparisons above are. An entry that throws here is left out.
                        try {
                            if (!app.getPackageName().toLowerCase().contains(lowerQuery) && !app.getLabel().toLowerCase().contains(lowerQuery)) {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                        apps.add(app);
                    }

                    lastQuery = query;

                    cachedFlagState = 0;
                    updateTime = SystemClock.elapsedRealtime();
                    lastSortField = -1;
                }
            }

            // Sorting runs when the field or order differs from the last sort, or the list was refilled.
            if (sortField != lastSortField || sortOrder != lastSortOrder) {
                Collections.sort(apps, ComparatorCache.getInstance().getComparator(sortField, sortOrder));

                lastSortField = sortField;
                lastSortOrder = sortOrder;

                updateTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            // Any failure clears the remembered settings and the update time, and the caller
            // receives 0. isOutdated then reports a change through the sort check, as long as the
            // sort field is not -1. The next refresh re-sorts, and it reloads if a query or any
            // flag is set.
            log.error(e.getMessage(), e);

            cachedFlagState = 0;
            lastSortField = -1;
            lastSortOrder = -1;
            lastQuery = "";

            updateTime = 0;
        }

        return updateTime;
    }

    public void setFlag(int flag, boolean flagState) {
        flags.setFlag(flag, flagState);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean hasFlag(int flag) {
        return flags.hasFlag(flag);
    }

    /**
     * Checks run in the same order as refresh's decisions: first a query or flag change, then the
     * sort settings, then whether refresh ran after lastLoadTime. Example: lastLoadTime 5000 with
     * updateTime 7000 means another caller refreshed after this one, so this returns true.
     */
    public boolean isOutdated(long lastLoadTime) {
        if (query.isEmpty()) {
            if (flags.getState() != cachedFlagState) {
                return true;
            }

            if (!lastQuery.equalsIgnoreCase(query)) {
                return true;
            }
        } else {
            if (!lastQuery.equalsIgnoreCase(query)) {
                return true;
            }
        }

        if (sortField != lastSortField || sortOrder != lastSortOrder) {
            return true;
        }

        return (updateTime > lastLoadTime);
    }

    public static class ComparatorCache {
        /**
         * Orders entries by the given field and order. Fields 1 and 2 compare label and package
         * name with the default-locale Collator. Fields 3 and 4 compare the install and update
         * times as decimal strings with that Collator. Any other field treats all entries as
         * equal, and any order other than 1 negates the result.
         */
        public class SortComparator implements Comparator {
            private final Collator collator = Collator.getInstance();
            private int field = 1;
            private int order = 1;

            // field 1: label, 2: package name, 3: first install time, 4: last update time; order 1 is ascending
            public int compareApps(AppEntry a1, AppEntry a2) {
                if (field == 1) {
                    return (collator.compare(a1.getLabel(), a2.getLabel()) * ((order == 1) ? 1 : -1));
                } else if (field == 2) {
                    return (collator.compare(a1.getPackageName(), a2.getPackageName()) * ((order == 1) ? 1 : -1));
                } else if (field == 3) {
                    return (collator.compare(String.valueOf(a1.getFirstInstallTime()), String.valueOf(a2.getFirstInstallTime())) * ((order == 1) ? 1 : -1));
                } else if (field == 4) {
                    return (collator.compare(String.valueOf(a1.getLastUpdateTime()), String.valueOf(a2.getLastUpdateTime())) * ((order == 1) ? 1 : -1));
                }
                return 0;
            }

            public void setField(int field) {
                this.field = field;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareApps((AppEntry) o1, (AppEntry) o2);
            }
        }

        private static ComparatorCache instance = null;

        private HashMap<Integer, Comparator<AppEntry>> cache = null;

        private ComparatorCache() {
            this.cache = new HashMap<>();
        }

        public static ComparatorCache getInstance() {
            if ( instance == null ) {
                synchronized( ComparatorCache.class ) {
                    if ( instance == null ) {
                        instance = new ComparatorCache();
                    }
                }
            }
            return instance;
        }

        /**
         * Returns a comparator for the field and order, building it on the first request and
         * reusing it for later requests with the same key.
         */
        public synchronized Comparator<AppEntry> getComparator( int field, int order ) {
            // Key combining both settings; for example, field 4 with order 1 gives 41.
            int hash = field * 10 + order;

            if ( this.cache.containsKey( hash ) ) {
                return this.cache.get( hash );
            }

            synchronized ( this.cache ) {
                if ( this.cache.containsKey( hash ) ) {
                    return this.cache.get( hash );
                }

                SortComparator comparator = new SortComparator();
                comparator.setField( field );
                comparator.setOrder( order );

                this.cache.put( hash, comparator );
                return comparator;
            }
        }
    }

    public String getQuery() {
        return query;
    }

    public void setSortField(int field) {
        this.sortField = field;
    }

    /**
     * Returns the live list that refresh clears and refills in place, so whoever holds it sees
     * later reloads and sorts.
     */
    public List<AppEntry> getApps() {
        return apps;
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }
}
