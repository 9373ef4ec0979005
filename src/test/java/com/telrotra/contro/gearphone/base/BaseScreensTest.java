/*
 * Checks base behaviour of the app's screens inside a MainActivity built by Robolectric. It covers
 * how back presses reach fragments, the permission-denied dialog's jump to the app's settings
 * page, and CommonInputDialog trimming its text before handing it to listeners. BackFragment is a
 * minimal BaseUiFragment whose back handling the test controls and counts.
 */
package com.telrotra.contro.gearphone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.module.main.v.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    private MainActivity mActivity;

    /**
     * mTake is what onBackPressed returns, i.e. whether the fragment takes the press. mBackCount
     * counts how often the fragment was asked.
     */
    public static class BackFragment extends BaseUiFragment {
        boolean mTake;
        int mBackCount;

        @Override
        protected int getLayoutId() {
            // A platform layout, so the fragment needs no layout of the app's own.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected boolean onBackPressed() {
            mBackCount++;
            return mTake;
        }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void backPressGoesToVisibleFragmentAndLeavesOnlyWhenNotTaken() {
        BackFragment visible = new BackFragment();
        BackFragment hidden = new BackFragment();
        // The hidden fragment is added first and the visible one last. The counts show only the
        // visible fragment is asked.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_content, hidden).hide(hidden)
                .add(R.id.fl_main_content, visible).commitNow();
        visible.mTake = true;
        mActivity.onBackPressed();
        assertEquals(1, visible.mBackCount);
        assertEquals(0, hidden.mBackCount);
        // Taken by the fragment, the press does not finish the activity.
        assertFalse(mActivity.isFinishing());

        visible.mTake = false;
        mActivity.onBackPressed();
        assertEquals(2, visible.mBackCount);
        // Not taken, the press falls through and finishes the activity.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void permissionDeniedDialogOpensThisAppsSettingsPage() {
        mActivity.showPermissionDeniedDialog("请开启蓝牙权限");
        // ShadowDialog returns the latest dialog shown, which must be a CommonDialog here.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("请开启蓝牙权限", dialog.mContentView.getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI names the app's own package, so the settings page opens on this app.
        assertEquals(Uri.parse("package:com.telrotra.contro.gearphone"), intent.getData());
        // The positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsTrimmedTextToItsListeners() {
        final List<String> got = new ArrayList<>();
        CommonInputDialog.OnClickListener listener = new CommonInputDialog.OnClickListener() {
            @Override
            public void onClick(String content) {
                got.add(content);
            }
        };
        // The spaces around the content must be removed before onClick receives it.
        CommonInputDialog dialog = new CommonInputDialog(mActivity).setViewTitle("修改名称")
                .setViewContent("  我的耳机 ").setPositiveButton("确定", listener)
                .setNegativeButton("取消", listener).createDone();
        dialog.show();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        // Whitespace alone trims to an empty string, which is still delivered. The negative button
        // calls the same listener.
        dialog.mContentView.setText("   ");
        dialog.show();
        dialog.findViewById(R.id.btn_negative).performClick();
        // One entry per click, in click order.
        assertEquals(Arrays.asList("我的耳机", ""), got);
    }
}
