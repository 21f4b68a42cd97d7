/*
 * Robolectric tests check that a ThemedFragment subclass added to a bare FragmentActivity is
 * covered by the unlock dialog while the lock is on. They also check that it shows its own content
 * view once LockPrefs has turned the lock off. The test application registers both unlock dialog
 * classes under their keys at start-up, before any fragment exists. Both tests go through show(),
 * so each gets a new activity and fragment.
 */
package oms.mmc.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.dialog.PinglunUnlockDialog;
import oms.mmc.app.almanac.ui.dialog.UnlockDialog;
import oms.mmc.app.almanac.ui.fragment.ThemedFragment;
import oms.mmc.app.almanac.util.LockPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The calendar lock as ThemedFragment, LockPrefs and AppFragment join it: locked until the user
 * unlocks it, then the content shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarLockTest.LockApp.class)
public class CalendarLockTest {

    /** The base registrations AlmanacApplication makes for the lock. */
    public static class LockApp extends MMCApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // The keys are registered in onCreate, so they are in place before any test adds a
            // fragment and the lock looks up its dialog.
            getStatsHelper().register("alc_key_unlock", UnlockDialog.class);
            getStatsHelper().register("alc_key_pinglun_unlock", PinglunUnlockDialog.class);
        }
    }

    /**
     * Its content is a single TextView reading "notes", so a test can tell the real content (a
     * TextView root) from whatever the lock shows instead.
     */
    public static class NotesFragment extends ThemedFragment {
        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText("notes");
            return text;
        }
    }

    private NotesFragment show() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        NotesFragment fragment = new NotesFragment();
        // commitNow runs the transaction at once, so the fragment's view and any lock dialog
        // already exist when show() returns; a plain commit would leave them queued on the main
        // looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void lockedCalendarAsksToUnlockInsteadOfShowingItsContent() {
        NotesFragment fragment = show();

        // With the lock on, the fragment's root is not the TextView from onCreateContentView, so
        // the content was never used as the view.
        assertFalse(fragment.getView() instanceof TextView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The unlock view id inside the dialog shows that it is the unlock dialog and not some
        // other dialog.
        assertNotNull(dialog.findViewById(R.id.alc_unlock_unlocked));
    }

    @Test
    public void unlockedCalendarShowsItsContent() {
        // The lock is turned off in the application's preferences before the fragment is created,
        // so ThemedFragment takes the content path.
        LockPrefs.disableLock(RuntimeEnvironment.getApplication());

        NotesFragment fragment = show();

        assertEquals("notes", ((TextView) fragment.getView()).getText().toString());
        // Robolectric resets its dialog record between tests, so null here means this fragment
        // opened no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
