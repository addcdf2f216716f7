/*
 * Keeps one process-wide snapshot of installed packages and a matching list of AppEntry objects
 * drawn from the shared AppInfoCache. getAppEntries passes its forceRefresh flag on to
 * getInstalledPackages, so refreshing the entries also queries the package list again. Each entry
 * is fetched without forcing, so entries already cached for a package are reused with their loaded
 * data. The package list and the entry list are guarded by separate locks.
 */
package kr.co.dalvenor.android.appmanager.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalvenor.android.util.PackageManagerProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 인스톨된 애플리케이션 로더
 *
 *
 */
public final class InstalledAppsLoader {

    /**
     * 인스턴스 레퍼런스
     */
    private static InstalledAppsLoader instance = null;

    /**
     * 로거
     */
    private final Logger logger = LoggerFactory.getLogger(InstalledAppsLoader.class);


    /**
     * 패키지 정보 리스트
     */
    private List<PackageInfo> installedPackages = null;

    /**
     * Guards only the installedPackages snapshot, so a package query does not wait on entry list
     * building in progress.
     */
    private Object lock = new Object();

    /**
     * AppEntry List
     */
    private List<AppInfoCache.AppEntry> appEntries = null;

    private Object entriesLock = new Object();

    /**
     * 디폴트 생성자
     */
    private InstalledAppsLoader() {}

    /**
     * 클래스 인스턴스
     */
    public static InstalledAppsLoader getInstance() {

        if ( instance == null ) {
            synchronized (InstalledAppsLoader.class) {
                if (instance == null) {
                    instance = new InstalledAppsLoader();
                }
            }
        }

        return instance;
    }

    /**
     * 설치된 패키지 정보 리스트
     * @param context 컨텍스트
     * @param forceRefresh 강제로딩여부
     * @return 설치된 애플리케이션 리스트
     */
    public List<PackageInfo> getInstalledPackages(Context context, boolean forceRefresh) {

        if ( this.installedPackages == null || forceRefresh ) {

            synchronized (this.lock) {
                if ( this.installedPackages == null || forceRefresh ) {
                    // Flag 0 asks for basic package data only; the returned list replaces the old
                    // snapshot as a whole.
                    this.installedPackages = PackageManagerProvider.getInstance().getPackageManager(context).getInstalledPackages(0);
                }
            }
        }

        return this.installedPackages;
    }

    /**
     * AppEntry 리스트
     * @param context 컨텍스트
     * @param forceRefresh 강제로딩여부
     * @return AppEntry List
     */
    public List<AppInfoCache.AppEntry> getAppEntries(Context context, boolean forceRefresh) {

        if ( this.appEntries == null || forceRefresh ) {
            synchronized (this.entriesLock) {
                if (this.appEntries == null || forceRefresh ) {
                    List<AppInfoCache.AppEntry> list = new ArrayList<>();
                    List<PackageInfo> packageInfoList = this.getInstalledPackages(context, forceRefresh );

                    int pkgCount = packageInfoList.size();

                    for ( int i=0; i<pkgCount; i++ ) {

                        PackageInfo pkgInfo = packageInfoList.get(i);

                        // forceRefresh false reuses any entry the cache already holds for this
                        // package, even during a refresh of this list.
                        AppInfoCache.AppEntry entry = AppInfoCache.getInstance().getFromPackageInfo(context, pkgInfo, false);

                        list.add(entry);
                    }
                    // The field is assigned only after the list is fully built, so readers see
                    // either the old list or the complete new one.
                    this.appEntries = list;
                }
            }
        }

        return this.appEntries;
    }
}
