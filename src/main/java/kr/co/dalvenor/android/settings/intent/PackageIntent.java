/*
 * Points an intent at one package by setting its data to a package: URI, e.g. package name a.b
 * gives "package:a.b". apply does this only when PackageParams holds a non-null name.
 */
package kr.co.dalvenor.android.settings.intent;

import android.content.Intent;

import kr.co.dalvenor.android.intent.IntentBuilder;

import lombok.Getter;
import lombok.Setter;

public class PackageIntent extends IntentBuilder implements ActionParams {

    public PackageIntent(Intent intent)
    {
        super(intent);
    }

    public void putPackage(String packageName)
    {
        setDataUri(String.format("%s:%s", "package", packageName));
    }

    public void apply(PackageParams params)
    {
        if (params == null) return;
        if (params.getPackageName() != null) putPackage(params.getPackageName());
    }

    public static class PackageParams implements ActionParams {
        @Getter
        @Setter
        private String packageName;
    }
}
