/*
 * Drives the notes screen under Robolectric through account sign-in by clicking the drawer header,
 * then checks the header's name and picture, the activities started and the state of the
 * HwIdManager singleton. setUp clears that singleton and registers the Host services, so each test
 * begins with no account manager. launch builds NotePadActivity, settles it and drops the
 * activities started so far. After every click or account change, settle runs before any
 * assertion, because login queries, the picture download and their answers all finish off the
 * calling thread. Preferences such as network consent or a declined login are written before
 * launch or click, so the code that reads them sees them.
 */
package com.example.android.notepad.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.util.ThreadpoolManager;
import com.huawei.hwid.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sign-in from the notes screen's drawer header, with the account app stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HwNotePadApplication.class)
public class AccountSignInTest {
    /**
     * Name the header is expected to show once an account is signed in; every signed-in assertion
     * compares against it.
     */
    private static final String NICKNAME = "Notepad user";

    private Application app;
    private NotePadActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the static singleton so no HwIdManager, or the login state it holds, is left over
        // from an earlier test.
        ReflectionHelpers.setStaticField(HwIdManager.class, "instance", null);
        Host.registerStandIns(app);
    }

    private void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(NotePadActivity.class).setup().get();
        settle();
        // Forgets the activities started during launch, so nextStartedActivity later returns only
        // what a click started, or null as declinedSignInLeavesItSignedOut expects.
        shadowOf(app).clearNextStartedActivities();
    }

    private void allowNetwork() {
        // Stores network consent; without it a click opens the consent dialog first, as
        // theClickAsksForNetworkConsentFirst shows.
        HwIdUtils.setBoolean(app, HwIdUtils.KEY_ALLOW_USE_NETWORK, true);
    }

    private void clickAccountArea() throws InterruptedException {
        activity.findViewById(R.id.header).performClick();
        settle();
    }

    /** Lets the login-status queries, the picture fetch and the delayed messages run. */
    private void settle() throws InterruptedException {
        // Four rounds, because each step (pool query, picture thread, main-looper answer) may
        // queue the next, and one pass may not reach the end of the chain.
        for (int i = 0; i < 4; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            // The app's pool runs one thread, so this task runs, and the latch opens, only after
            // every task queued before it; the 20 s wait fails the test instead of hanging it.
            ThreadpoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            assertTrue(latch.await(20, TimeUnit.SECONDS));
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            // Polls every 10 ms until the picture thread ends, failing once the 20 s deadline
            // passes.
            while (pictureFetchRunning()) {
                assertTrue("picture fetch still running", System.nanoTime() < deadline);
                Thread.sleep(10);
            }
            // Runs main-looper messages due within the next second, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** HwIdManager downloads the header picture on a thread of its own. */
    private static boolean pictureFetchRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is nested in HwIdManager match; a plain Thread running some
            // other Runnable is not counted.
            if (thread.getClass().getName().startsWith(HwIdManager.class.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    private String headerName() {
        return ((TextView) activity.findViewById(R.id.login_name)).getText().toString();
    }

    private Bitmap headerPicture() {
        // Assumes the image view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.login_imageView)).getDrawable()).getBitmap();
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInShowsTheAccountAndTheHeaderFollowsTheAccountApp() throws Exception {
        allowNetwork();
        launch();
        assertEquals(app.getString(R.string.login_huawei_account), headerName());

        clickAccountArea();
        assertEquals(NICKNAME, headerName());
        Bitmap picture = headerPicture();
        // The header must show the very bitmap object the manager holds, not a copy.
        assertSame(HwIdManager.getInstance(app).getHeadPicture(), picture);
        assertEquals(HwIdManager.ACTION_SHOW_CLOUD_SWITCH, nextStartedActivity().getAction());
        // A second click while signed in opens the cloud switch page again instead of signing in
        // anew.
        clickAccountArea();
        assertEquals(HwIdManager.ACTION_SHOW_CLOUD_SWITCH, nextStartedActivity().getAction());

        AccountService.changeHeadPicture(app);
        settle();
        // After the picture changes in the account app, the header shows a different bitmap while
        // the name stays.
        assertNotSame(picture, headerPicture());
        assertEquals(NICKNAME, headerName());

        AccountService.removeAccount(app);
        settle();
        assertEquals(app.getString(R.string.login_huawei_account), headerName());
        // Removing the account disposes the manager and drops its picture.
        assertTrue(HwIdManager.getInstance(app).isDisposed());
        assertNull(HwIdManager.getInstance(app).getHeadPicture());
    }

    @Test
    public void declinedSignInLeavesItSignedOut() throws Exception {
        allowNetwork();
        // commit writes the decline flag synchronously, before launch reads it.
        app.getSharedPreferences("hwid_stand_in", 0).edit().putBoolean("decline_login", true).commit();
        launch();
        clickAccountArea();
        assertEquals(app.getString(R.string.login_huawei_account), headerName());
        assertFalse(HwIdManager.getInstance(app).hasLoginHwId());
        assertNull(nextStartedActivity());
    }

    @Test
    public void launchFindsTheSignedInAccountWithoutOpeningTheSwitchPage() throws Exception {
        allowNetwork();
        launch();
        clickAccountArea();
        // Dropping the singleton after sign-in lets the second launch build a new manager that
        // must find the account by itself.
        ReflectionHelpers.setStaticField(HwIdManager.class, "instance", null);

        launch();
        assertEquals(NICKNAME, headerName());
        assertTrue(HwIdManager.getInstance(app).hasLoginHwId());
        assertNull(nextStartedActivity());
    }

    @Test
    public void withoutTheAccountAppTheClickSetsItUpAndSignsIn() throws Exception {
        allowNetwork();
        launch();
        // The package is removed after launch, so only the click meets the missing account app.
        shadowOf(app.getPackageManager()).removePackage(AccountService.PACKAGE);
        clickAccountArea();
        assertTrue(HwIdManager.getInstance(app).isInstallHuaweiAccount());
        assertEquals(NICKNAME, headerName());
    }

    @Test
    public void theClickAsksForNetworkConsentFirst() throws Exception {
        // No allowNetwork here, so the click must ask for consent and leave the manager disposed
        // until the positive button is pressed.
        launch();
        clickAccountArea();
        assertTrue(HwIdManager.getInstance(app).isDisposed());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(HwIdUtils.isAllowUseNetwork(app));
        assertEquals(NICKNAME, headerName());
    }
}
