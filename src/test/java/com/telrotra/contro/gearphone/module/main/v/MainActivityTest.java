/*
 * Launches the app through its manifest launcher intent under Robolectric and checks the main
 * screen end to end. The manual list's rows must match the three string arrays entry by entry. A
 * click on the OTA tab must show the "ota" fragment and hide the "manual" one. After the activity
 * is destroyed, each fragment's timer must refuse new tasks.
 */
package com.telrotra.contro.gearphone.module.main.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotra.contro.gearphone.LiteApp;
import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Casts the found view, so the id must name a TextView inside the row.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsEveryManualEntryAndTheOtaScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LiteApp);
        // Checks that the launcher intent resolves to MainActivity, so the test starts the screen
        // Android would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        String[] nums = app.getResources().getStringArray(R.array.manual_num);
        String[] titles = app.getResources().getStringArray(R.array.manual_title);
        String[] texts = app.getResources().getStringArray(R.array.manual_context);
        RecyclerView list = activity.findViewById(R.id.rv_manual_list);
        // A RecyclerView has children only for rows it has laid out, so this holds only while
        // every entry fits on the screen.
        assertEquals(nums.length, list.getChildCount());
        for (int i = 0; i < nums.length; i++) {
            View item = list.getChildAt(i);
            assertEquals(nums[i], text(item, R.id.tv_manual_num));
            assertEquals(titles[i], text(item, R.id.tv_manual_title));
            assertEquals(texts[i], text(item, R.id.tv_manual_context));
        }

        activity.findViewById(R.id.tv_tab_ota).performClick();
        // Applies the show and hide queued by the click, so the visibility checks see the new tab.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_select_left).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ota").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("manual").isHidden());

        // leaving the screen ends each fragment's timer
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The list was taken before destroy, so the loop still reaches each fragment that was
        // attached.
        controller.destroy();
        for (Fragment fragment : fragments) {
            // A cancelled java.util.Timer throws IllegalStateException on schedule. The cast needs
            // every attached fragment to extend BaseFragment.
            assertThrows(IllegalStateException.class, () -> ((BaseFragment) fragment).timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        }
    }
}
