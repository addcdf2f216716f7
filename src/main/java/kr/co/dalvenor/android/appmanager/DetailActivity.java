/*
 * Shows one installed package's icon, label and attributes, with a list of command buttons to run
 * it, open its system settings, show its data usage, uninstall it, share its APK and open its
 * store page. onCreate sets up the toolbar, then loadApp reads the "packageName" extra, looks the
 * entry up in AppInfoCache and keeps it in appInfo, which every button handler reads later.
 * Attribute rows go through KeyValueAdapter and buttons through the nested ButtonListBuilder; both
 * collect rows first and attach an adapter only on bind. Sharing first checks the write-storage
 * permission on API 23 and up, then copies the APK into the public Downloads folder on a
 * background task and sends it as a FileProvider URI; a granted permission request restarts that
 * path.
 */
package kr.co.dalvenor.android.appmanager;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.dalvenor.android.appmanager.appinfo.AppInfoCache;
import kr.co.dalvenor.android.util.DateFormatter;
import kr.co.dalvenor.android.common.core.SdkVersionInfo;
import kr.co.dalvenor.android.util.StoreLauncher;
import kr.co.dalvenor.android.settings.AppDetailsSettings;
import kr.co.dalvenor.android.settings.BackgroundDataSettings;
import kr.co.dalvenor.android.settings.intent.PackageIntent;
import kr.co.dalvenor.android.uninstall.AppUninstaller;
import kr.co.dalvenor.android.uninstall.base.PackageUninstallIntent;
import kr.co.dalvenor.android.widget.KeyValueAdapter;
import kr.co.dalvenor.file.FileCopier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 각 애플리케션의 상세 정보와 관련 명령어를 실행할 수 있는 화면입니다.
 */
public final class DetailActivity extends AppCompatActivity {

    private final Logger log = LoggerFactory.getLogger(DetailActivity.class);

    /**
     * Set by loadApp from the cache and null until then; the button handlers and the share path
     * all dereference it, so they rely on loadApp having run in onCreate.
     */
    private AppInfoCache.AppEntry appInfo = null;

    //region Methods

    private File downloadApk(String sourceDir)
    {
        // The result is null when anything throws, so a failed copy or scan shares nothing.
        File downloadFile = null;
        try {

            File sourceFile = new File(appInfo.getSourceDir());
            // The target is <Downloads>/apks/<package>_<versionCode>.apk, e.g. package a.b at
            // version code 42 gives <Downloads>/apks/a.b_42.apk, so sharing the same version again
            // writes to the same file name.
            String targetPath = String.format(Locale.getDefault(), "%s/apks/%s_%d.apk",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    appInfo.getPackageName(), appInfo.getVersionCode());

            downloadFile = new File(targetPath);
            FileCopier.getInstance().copyFile(sourceFile, downloadFile);

            // 만들어진 파일에 대해 MediaScanner에 등록한다.
            MediaScannerConnection.scanFile(this,
                    new String[]{ downloadFile.toString() },
                    new String[]{ "application/vnd.android.package-archive" },
                    null);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Reset here because downloadFile already holds the target path once it is built, even
            // when the copy or the scan then fails.
            downloadFile = null;
        }

        return downloadFile;
    }

    /**
     * Runs once from onCreate after setContentView, because it looks up views in activity_detail;
     * savedInstanceState is passed in but not read here.
     */
    private void loadApp(Bundle savedInstanceState)
    {
        Bundle extras = getIntent().getExtras();
        // The caller must put the package name under the "packageName" extra.
        String packageName = extras.getString("packageName");
        appInfo = AppInfoCache.getInstance().getFromPackageName(this, packageName, false);
        // A package that is no longer installed has nothing to show, so the screen closes.
        if (appInfo.getApplicationInfo() == null) {
            finish();
            // Returning stops the view setup, since every row below reads getApplicationInfo.
            return;
        }

        // setup app
        ImageView appIcon = findViewById(R.id.app_icon);
        // Without an icon the ImageView keeps whatever the layout gives it.
        if (appInfo.getIcon() != null) {
            appIcon.setImageDrawable(appInfo.getIcon());
        }
        TextView appName = findViewById(R.id.app_name);
        appName.setText(appInfo.getLabel());

        // Rows appear in the order they are added, and nothing is shown until bind attaches the
        // adapter.
        final ListView appAttList = findViewById(R.id.app_att_list);
        final KeyValueAdapter appAttAdapter = new KeyValueAdapter(appAttList, R.layout.app_att_list_item);
        appAttAdapter.addRow("Package Name", appInfo.getPackageName());
        appAttAdapter.addRow("Version Name", appInfo.getVersionName());
        appAttAdapter.addRow("Version Code", appInfo.getVersionCode());
        appAttAdapter.addRow("First Install Time", DateFormatter.getInstance().formatDate(appInfo.getFirstInstallTime(), DateFormatter.DATE_TIME_PATTERN));
        appAttAdapter.addRow("Last Update Time", DateFormatter.getInstance().formatDate(appInfo.getLastUpdateTime(), DateFormatter.DATE_TIME_PATTERN));
        // Each SDK row reads "<release name> <code name> (API n)" from two SdkVersionInfo lookups,
        // e.g. targetSdkVersion 29 ends in "(API 29)".
        appAttAdapter.addRow("Target Sdk Version", String.format("%s %s (API %s)",
            SdkVersionInfo.getInstance().getReleaseName(appInfo.getApplicationInfo().targetSdkVersion),
            SdkVersionInfo.getInstance().getCodeName(appInfo.getApplicationInfo().targetSdkVersion),
            appInfo.getApplicationInfo().targetSdkVersion));
        // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices get no Min
        // Sdk row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            appAttAdapter.addRow("Min Sdk Version", String.format("%s %s (API %s)",
                SdkVersionInfo.getInstance().getReleaseName(appInfo.getApplicationInfo().minSdkVersion),
                SdkVersionInfo.getInstance().getCodeName(appInfo.getApplicationInfo().minSdkVersion),
                appInfo.getApplicationInfo().minSdkVersion));
        }
        appAttAdapter.addRow("Process", appInfo.getApplicationInfo().processName);
        appAttAdapter.addRow("User Id", appInfo.getApplicationInfo().uid);
        appAttAdapter.addRow("Enabled", appInfo.getApplicationInfo().enabled);
        appAttAdapter.addRow("APK Path", appInfo.getSourceDir());
        appAttAdapter.addRow("Data Path", appInfo.getApplicationInfo().dataDir);
        // deviceProtectedDataDir also arrived in API 24, hence the same guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            appAttAdapter.addRow("Device Protected Data Path", appInfo.getApplicationInfo().deviceProtectedDataDir);
        }
        // A null hash would show as the text "null" through KeyValueAdapter.
        appAttAdapter.addRow("Apk Hash SHA256", appInfo.getSha256());
        appAttAdapter.bind();

        // Buttons appear in the order added, and each listener reads appInfo when clicked, so it
        // acts on the package this screen was built for.
        final ListView appCmdList = findViewById(R.id.app_cmd_list);
        final ButtonListBuilder appCmdButtons = new ButtonListBuilder(appCmdList, R.layout.app_cmd_list_item);
        appCmdButtons.addButton(R.string.detail_button_app_run, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchApp(appInfo.getPackageName());
            }
        });
        appCmdButtons.addButton(R.string.detail_button_app_syssettings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemSettings(appInfo.getPackageName());
            }
        });
        // The data-usage button is added only on API 23 and up, matching the @TargetApi on
        // openDataUsage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            appCmdButtons.addButton(R.string.detail_button_app_datausage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDataUsage(appInfo.getPackageName());
                }
            });
        }
        appCmdButtons.addButton(R.string.detail_button_app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallApp(appInfo.getPackageName());
            }
        });
        appCmdButtons.addButton(R.string.detail_button_app_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 실제 Apk 파일을 다운로드 받아야 사용 가능하므로 우선 체크한다.
                checkPermissionAndShare();
            }
        });

        appCmdButtons.addButton(R.string.detail_button_app_store, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(appInfo.getPackageName());
            }
        });
        appCmdButtons.bind();
    }

    /**
     * Sends the label, package and version as subject, the installed APK path as text, and the
     * copied file as a content URI; any failure is only logged, and then no share sheet opens.
     */
    private void shareApk(File downloadApk)
    {
        try {

            String title = String.format("%s(%s) ver %s",
                    appInfo.getLabel(), appInfo.getPackageName(), appInfo.getVersionName());
            String content = appInfo.getSourceDir();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/vnd.android.package-archive");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            // getUriForFile needs the authority of a configured FileProvider whose paths cover the
            // Downloads copy; otherwise, or when downloadApk returned null, it throws into the
            // catch below.
            Uri downloadApkUri = FileProvider.getUriForFile(this, "kr.co.dalvenor.android.appmanager.fileprovider", downloadApk);
            shareIntent.putExtra(Intent.EXTRA_STREAM, downloadApkUri);
            startActivity(shareIntent);
        }
        catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Runtime permissions exist from API 23; older devices skip straight to the copy. When the
     * permission is missing the method requests it and returns, and onRequestPermissionsResult
     * calls it again once the user grants it.
     */
    private void checkPermissionAndShare()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // This code must match the literal 123 checked in onRequestPermissionsResult.
            final int PERMISSIONS_REQUEST_CODE = 123;
            final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[] { PERMISSION }, PERMISSIONS_REQUEST_CODE);
                return;
            }
        }

        // The copy runs in the background, and the share sheet opens on the UI thread after it.
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // The copy runs off the UI thread; a null result from a failed copy is still
                // handed to onPostExecute.
                return downloadApk(appInfo.getSourceDir());
            }

            @Override
            protected void onPostExecute(File downloadFile) {
                shareApk(downloadFile);
            }
        }.execute();
    }

    /**
     * Wraps the package name in a PackageNameOption for AppUninstaller; an exception is logged and
     * the screen stays as it is.
     */
    private void uninstallApp(String packageName)
    {
        try {
            PackageUninstallIntent.PackageNameOption uninstallOption = new PackageUninstallIntent.PackageNameOption();
            uninstallOption.setPackageName(packageName);
            AppUninstaller.getInstance().open(this, uninstallOption);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Passes the package through PackageParams to AppDetailsSettings; exceptions are logged, not
     * shown.
     */
    private void openSystemSettings(String packageName)
    {
        try {
            PackageIntent.PackageParams packageParams = new PackageIntent.PackageParams();
            packageParams.setPackageName(packageName);
            AppDetailsSettings.getInstance().open(this, packageParams);
        } catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    private void launchApp(String packageName)
    {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher entry, and the
            // button then does nothing.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) return;
            startActivity(launchIntent);
        } catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 애플리케이션의 데이터 사용량을 보여준다.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openDataUsage(String packageName)
    {
        try {
            // Same package parameter as openSystemSettings, sent to BackgroundDataSettings
            // instead.
            PackageIntent.PackageParams packageParams = new PackageIntent.PackageParams();
            packageParams.setPackageName(packageName);
            BackgroundDataSettings.getInstance().open(this, packageParams);
        } catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    private void openStore(String packageName)
    {
        try {
            StoreLauncher.getInstance().open(this, packageName);
        }
        catch (Exception e){
            log.error(e.getMessage(), e);
        }
    }

    //endregion

    //region Override & Implements

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getToolbar and loadApp look up views in it.
        setContentView(R.layout.activity_detail);

        setSupportActionBar(getToolbar());
        // getSupportActionBar is null if no action bar was installed, so the up-arrow call is
        // guarded.
        if (getSupportActionBar() != null)
        {
            // Back 버튼 활성화 (타이틀바 옆에 << 버튼 추가)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // 서랍메뉴가 없으므로 Default 동작을 onBackPressed() 로 연결
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // loadApp may call finish when the package is gone; nothing follows it here, so no more
        // setup runs on a closing screen.
        loadApp(savedInstanceState);
    }

    /**
     * Only the first result is checked because checkPermissionAndShare asks for a single
     * permission; a denial leaves the share undone without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // 권한이 허용되면 apk 파일을 다시 내려받아 공유한다.
            checkPermissionAndShare();
        }
    }

    //endregion

    //region Classes

    /**
     * 버튼으로 구성된 리스트뷰를 쉽게 만들어 줍니다. 버튼에 적용하는 리스너를 간단하게 적용가능합니다.
     */
    public class ButtonListBuilder {

        private ListView listView;
        private int layoutRes;
        /**
         * One map per button: the label under "text1" and its listener under "onClick1", the keys
         * bind hands to ButtonListAdapter.
         */
        private ArrayList<HashMap<String, ?>> items;

        public ButtonListBuilder(ListView listView, @LayoutRes int layoutRes)
        {
            this.listView = listView;
            this.layoutRes = layoutRes;

            items = new ArrayList<>();
        }

        /**
         * SimpleAdapter binds "text1" to android.R.id.text1 as usual, while ButtonListAdapter
         * attaches "onClick1" to android.R.id.button1; the adapter is built over items here, so
         * call this after the last addButton.
         */
        public void bind()
        {
            listView.setAdapter(new ButtonListAdapter(listView.getContext(), items, layoutRes,
                new String[] { "text1" }, new int[] { android.R.id.text1 },
                new String[] { "onClick1" }, new int[] { android.R.id.button1 }));
        }

        /**
         * The label is read from this activity's resources at add time, so the stored text is a
         * fixed String.
         */
        public void addButton(@IdRes int resourceId, View.OnClickListener clickListener)
        {
            HashMap<String, Object> hash = new HashMap<>();
            hash.put("text1", DetailActivity.this.getText(resourceId).toString());
            hash.put("onClick1", clickListener);
            items.add(hash);
        }

        /**
         * Keeps SimpleAdapter's normal text binding and adds listener binding per row on each
         * getView.
         */
        public class ButtonListAdapter extends SimpleAdapter {

            /**
             * Parallel arrays of the same length: the loop walks ids and reads keys with the same
             * index.
             */
            private String[] keys;
            private int[] ids;

            public ButtonListAdapter(Context context, List<? extends Map<String, ?>> data,
                                     int resource, String[] from, int[] to, String[] keys, int[] ids)
            {
                super(context, data, resource, from, to);
                this.keys = keys;
                this.ids = ids;
            }

            /**
             * Looks up the row's map by position; a missing view or a missing listener is skipped,
             * so a layout may leave out a button id.
             */
            private void bindClickListeners(int position, View view)
            {
                Map<String, ?> data = (Map<String, ?>)super.getItem(position);
                if (data == null) return;

                // ids[i] 뷰에 keys[i] 리스너를 연결한다.
                for (int i = 0; i < ids.length; i++)
                {
                    View btnView = view.findViewById(ids[i]);
                    if (btnView != null)
                    {
                        // The cast relies on every value under a listener key being a
                        // View.OnClickListener, which addButton ensures for "onClick1".
                        View.OnClickListener clickListener = (View.OnClickListener)data.get(keys[i]);
                        if (clickListener != null)
                        {
                            btnView.setOnClickListener(clickListener);
                        }
                    }
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Listeners are set on every call, not only for new rows, because SimpleAdapter
                // reuses convertView; a recycled row would otherwise keep the listener of the
                // position it showed before.
                View view = super.getView(position, convertView, parent);

                bindClickListeners(position, view);

                return view;
            }
        }
    }
    //endregion


}
