package com.bt.mnie.wispr.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that hosts an activity and shows its decor view as the fragment's view.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fixed tag means every call addresses one hosted activity, and getHostedActivity
        // looks it up by the same tag.
        Intent intent = new Intent(getActivity(), getActivityClass());
        Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View wd = w != null ? w.getDecorView() : null;
        if (wd != null) {
            ViewParent parent = wd.getParent();
            // A view can have only one parent, so the decor view must be detached from any earlier
            // container before the fragment returns it for attachment.
            if (parent != null)
                ((ViewGroup) parent).removeView(wd);
            wd.setVisibility(View.VISIBLE);
            wd.setFocusableInTouchMode(true);
            if (wd instanceof ViewGroup) {
                ((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        // Null when no window was started, leaving the fragment without a view.
        return wd;

    }

    /**
     * Gets the hosted {@link Activity}.
     * @return the activity
     */
    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    /**
     * The {@link Activity} hosted by this fragment.
     * @return the class
     */
    protected abstract Class<? extends Activity> getActivityClass();

}
