/*
 * Writes the extras that choose and present a fragment inside the settings app onto an intent,
 * through the IntentBuilder helpers. apply takes a FragmentParams whose fields are all nullable
 * objects and writes only the ones that are set, so an unset Boolean leaves its extra absent
 * rather than false. Fragment name and title go under ":settings:" keys, and the button-bar and
 * back/next texts under "extra_prefs_" keys.
 */
package kr.co.dalvenor.android.settings.intent;

import android.content.Intent;
import android.os.Build;

import kr.co.dalvenor.android.intent.IntentBuilder;

import lombok.Getter;
import lombok.Setter;

public class FragmentIntent extends IntentBuilder implements ActionParams {

    public FragmentIntent() { }

    public FragmentIntent(Intent intent)
    {
        super(intent);
    }

    /**
     * 표시할 Fragment
     */
    protected void putFragment(String fragment) {
        putStringExtra(":settings:show_fragment", fragment);
    }

    public void apply(FragmentParams params)
    {
        if (params == null) return;
        if (params.getFragment() != null) {
            putFragment(params.getFragment());
        }
        if (params.getShowAsSubsetting() != null) {
            putShowAsSubsetting(params.getShowAsSubsetting());
        }
        if (params.getShowAsShortcut() != null) {
            putShowAsShortcut(params.getShowAsShortcut());
        }
        if (params.getShowButtonBar() != null) {
            putShowButtonBar(params.getShowButtonBar());
        }
        // Back and next texts are written as a pair once either is set, so the unset one is passed
        // as null.
        if (params.getBackText() != null || params.getNextText() != null) {
            putBackNextText(params.getBackText(), params.getNextText());
        }

        if (params.getTitle() != null) {
            putTitle(params.getTitle());
        }
    }

    public void putShowAsSubsetting(boolean showAsSubsetting)
    {
        putBooleanExtra(":settings:show_fragment_as_subsetting", showAsSubsetting);
    }

    public void putTitle(String title)
    {
        putStringExtra(":settings:show_fragment_title", title);
    }

    public void putShowAsShortcut(boolean showAsShortcut)
    {
        // SM-G900 계열 기기의 API 22 이하에서는 이 값을 넣지 않는다.
        if (Build.MODEL.startsWith("SM-G900") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }
        putBooleanExtra(":settings:show_fragment_as_shortcut", showAsShortcut);
    }

    public void putBackNextText(String backText, String nextText)
    {
        putStringExtra("extra_prefs_set_back_text", backText);
        putStringExtra("extra_prefs_set_next_text", nextText);
    }

    public void putShowButtonBar(boolean showButtonBar)
    {
        putBooleanExtra("extra_prefs_show_button_bar", showButtonBar);
    }

    /**
     * Object types let null mean "not set" for each field; Lombok generates the getters apply
     * reads.
     */
    public static class FragmentParams implements ActionParams {

        @Getter
        @Setter
        private String fragment;

        @Getter
        @Setter
        private Boolean showAsSubsetting;

        @Getter
        @Setter
        private Boolean showAsShortcut;

        @Getter
        @Setter
        private Boolean showButtonBar;

        @Getter
        @Setter
        private String backText;

        @Getter
        @Setter
        private String nextText;

        @Getter
        @Setter
        private String title;
    }

}
