/*
 * Keeps one process-wide map of per-package entries, keyed by package name, and hands them out
 * through a double-checked singleton. Callers look entries up by either a PackageInfo or a bare
 * name, and both paths read and write the same map. Each entry loads its data only when a getter
 * first needs it: application info, package info, label, icon and the SHA-256 of the package's
 * source file. Each value is cached on the entry under the entry's own monitor. If a package
 * manager lookup reports the name unknown, the entry marks itself not installed, and from then on
 * its getters return null or -1.
 */
package kr.co.dalvenor.android.appmanager.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.dalvenor.android.util.PackageManagerProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 애플리케이션 정보 캐시
 *
 *
 */
public final class AppInfoCache {

    /**
     * 인스턴스 레퍼런스
     */
    private static AppInfoCache instance = null;

    /**
     * 로거
     */
    private final Logger logger = LoggerFactory.getLogger(AppInfoCache.class);

    /**
     * Serializes entry creation in both lookup methods, so two threads that miss the same package
     * name do not both build and store an entry. Cache hits skip the lock through the first
     * containsKey check.
     */
    private final Object lock = new Object();

    /**
     * AppEntry 컬렉션
     */
    private final ConcurrentHashMap<String, AppEntry> cache = new ConcurrentHashMap<>();

    /**
     * Private, so getInstance is the only way to obtain the shared cache.
     */
    private AppInfoCache() {}

    /**
     * 두번 콜하지말라는 의미... 결국은 하나를 공유해서 사용한다는 개념
     */
    public static AppInfoCache getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, made under the
        // class lock, stops a thread that waited on the lock from creating a second instance.
        if ( instance == null ) {
            synchronized ( AppInfoCache.class ) {
                if (instance == null) {
                    instance = new AppInfoCache();
                }
            }
        }

        return instance;
    }

    /**
     * 패키지 정보 반환 (캐시)
     * @param context 컨텍스트
     * @param packageInfo 패키지 정보
     * @param forceRefresh 강제로리로드 여부
     * @return 패키지 정보 객체
     */
    public AppEntry getFromPackageInfo(Context context, PackageInfo packageInfo, boolean forceRefresh) {
        // A cached entry is reused unless forceRefresh is set. A refresh always builds a new
        // entry, so any label, icon or hash loaded into the old one is discarded and loaded again
        // later.
        if ( !cache.containsKey( packageInfo.packageName ) || forceRefresh ) {
            synchronized (lock) {
                if ( !cache.containsKey( packageInfo.packageName ) || forceRefresh ) {
                    // The application context is stored because entries live in this process-wide
                    // map and can outlast the caller's context.
                    AppEntry entry = new AppEntry(context.getApplicationContext(), packageInfo);
                    cache.put(packageInfo.packageName, entry);

                    return entry;
                }
            }
        }

        // Both lookup methods share this map, so an entry first created from a name is also
        // returned here for a PackageInfo with the same name, and vice versa.
        return cache.get( packageInfo.packageName );
    }

    /**
     * 패키지 정보 반환 (캐시)
     * @param context      컨텍스트
     * @param packageName  패키지 이름
     * @param forceRefresh 강제로리로드 여부
     * @return 패키지 정보 객체
     */
    public AppEntry getFromPackageName(Context context, String packageName, boolean forceRefresh) {
        if ( !cache.containsKey( packageName) || forceRefresh ) {
            synchronized (lock) {
                if ( !cache.containsKey( packageName ) || forceRefresh ) {
                    // Only the name is kept; nothing is asked of the package manager until a
                    // getter needs it.
                    AppEntry entry = new AppEntry(context.getApplicationContext(), packageName);

                    cache.put(packageName, entry);

                    return entry;
                }
            }
        }

        return cache.get( packageName );
    }


    /**
     * AppEntry
     */
    public static class AppEntry {
        /**
         * 로거
         */
        private final Logger logger = LoggerFactory.getLogger(AppInfoCache.class);

        /**
         * 컨텍스트
         */
        private final Context context;

        /**
         * 패키지 명
         */
        private final String packageName;

        /**
         * 애플리케이션 정보
         */
        private ApplicationInfo appInfo;

        /**
         * Set when a package manager lookup throws NameNotFoundException. While it is true, each
         * getter returns null or -1 at once without querying again.
         */
        private boolean notInstalled = false;

        /**
         * 패키지 정보
         */
        private PackageInfo packageInfo;

        /**
         * 애플리케이션 라벨
         */
        private String label = null;

        /**
         * 애플리케이션 아이콘
         */
        private Drawable icon = null;

        /**
         * 해시값
         */
        private String sha256 = null;

        /**
         * Seeding packageInfo means getPackageInfo never queries the package manager for this
         * entry, and getApplicationInfo takes the applicationInfo carried inside it.
         */
        public AppEntry(Context context, PackageInfo info) {

            this.context = context;
            this.packageInfo = info;
            this.packageName = info.packageName;
        }

        public AppEntry(Context context, String packageName ) {

            this.context = context;
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public boolean isNotInstalled() {
            return this.notInstalled;
        }

        /**
         * 애플리케이션 정보
         * @return ApplicationInfo
         */
        public ApplicationInfo getApplicationInfo() {

            if ( this.isNotInstalled() ) return null;

            if ( this.appInfo == null ) {
                synchronized (this) {
                    if ( this.appInfo == null ) {
                        try {
                            // With a PackageInfo at hand no lookup is needed. Otherwise flag 0
                            // requests the basic ApplicationInfo, and an unknown name ends up in
                            // the catch below.
                            this.appInfo = packageInfo != null
                                    ? packageInfo.applicationInfo
                                    : PackageManagerProvider.getInstance().getPackageManager(this.context).getApplicationInfo(this.getPackageName(), 0);
                            this.notInstalled = false;
                        } catch ( PackageManager.NameNotFoundException ex ) {
                            this.notInstalled = true;
                        }
                    }
                }
            }

            return this.appInfo;
        }

        /**
         * 패키지 정보
         * @return PackageInfo
         */
        public PackageInfo getPackageInfo() {

            if ( this.isNotInstalled() ) return null;

            if ( this.packageInfo == null ) {
                synchronized (this) {
                    if (this.packageInfo == null) {
                        try {
                            this.packageInfo = PackageManagerProvider.getInstance().getPackageManager(this.context).getPackageInfo(this.getPackageName(), 0);
                            this.notInstalled = false;
                        } catch ( PackageManager.NameNotFoundException ex ) {
                            this.notInstalled = true;
                        }
                    }
                }
            }

            return this.packageInfo;
        }

        public String getLabel() {

            if ( this.isNotInstalled() || this.getApplicationInfo() == null ) return null;

            if ( this.label == null ) {
                synchronized (this) {
                    if (this.label == null) {
                        try {
                            // loadLabel returns a CharSequence, so toString pins it as a String. A
                            // missing resource stores an empty string, which is non-null, so the
                            // failing load is not retried.
                            this.label = this.getApplicationInfo().loadLabel(PackageManagerProvider.getInstance().getPackageManager(this.context)).toString();
                        } catch ( Resources.NotFoundException ex ) {
                            this.logger.warn( ex.toString() );
                            this.label = "";
                        }
                    }
                }
            }
            return this.label;
        }

        public Drawable getIcon() {

            if ( this.isNotInstalled() || this.getApplicationInfo() == null ) return null;

            if ( this.icon == null ) {
                synchronized (this) {
                    if (this.icon == null) {
                        this.icon = this.getApplicationInfo().loadIcon(PackageManagerProvider.getInstance().getPackageManager(this.context));
                    }
                }
            }

            return this.icon;
        }

        public int getFlags() {
            // -1 stands both for a package that is not installed and for one with no
            // ApplicationInfo. The int and long getters below follow the same rule, and the String
            // getters use null.
            return this.isNotInstalled() ? -1 : this.getApplicationInfo() != null ? getApplicationInfo().flags : -1;
        }

        public String getSourceDir() {
            return this.isNotInstalled() ? null : this.getApplicationInfo() != null ? getApplicationInfo().sourceDir : null;
        }

        public int getVersionCode() {
            return this.isNotInstalled() ? -1 : this.getPackageInfo() != null ? getPackageInfo().versionCode : -1;
        }

        public String getVersionName() {
            return this.isNotInstalled() ? null : this.getPackageInfo() != null ? getPackageInfo().versionName : null;
        }

        public long getFirstInstallTime() {
            return this.isNotInstalled() ? -1 : this.getPackageInfo() != null ? getPackageInfo().firstInstallTime : -1;
        }

        public long getLastUpdateTime() {
            return this.isNotInstalled() ? -1 : this.getPackageInfo() != null ? getPackageInfo().lastUpdateTime : -1;
        }

        public String getSha256() {

            if ( this.isNotInstalled() ) return null;

            if ( this.sha256 == null ) {
                synchronized (this) {
                    if (this.sha256 == null) {
                        try {
                            // Any failure stores "" so the hash is not computed again. That
                            // includes a null source dir, which makes the File constructor throw.
                            // hashFile also yields "" when no digest could be made, because toHex
                            // maps a null array to "".
                            this.sha256 = FileHasher.getInstance().hashFile(new File(this.getSourceDir()), "SHA-256");
                        } catch (Exception ignored) {
                            this.sha256 = "";
                        }
                    }
                }
            }

            return this.sha256;
        }
    }
}
