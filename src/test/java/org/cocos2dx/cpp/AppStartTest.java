/*
 * Checks that GameHost.start, which clears leftover native calls and ad and payment singletons
 * before Robolectric creates, starts and resumes AppActivity, leaves that activity as the one
 * every static holder points at and with the game's label. It then checks that pause, stop and
 * destroy finish the activity.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: the host launches AppActivity and takes it through its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appActivityStartsAsTheEnginesActivityAndGoesThroughItsLifecycle() {
        // Log output goes to standard out for this test only; the stream is static, so the test
        // sets it back to null at the end.
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> controller = GameHost.start();
        AppActivity activity = controller.get();
        System.out.println("created, started, resumed: " + activity);
        // assertSame requires each holder to be this very object, not merely an equal one.
        assertSame(activity, AppActivity.instance);
        assertSame(activity, AppActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertEquals("Big Hunter", activity.getString(activity.getApplicationInfo().labelRes));

        // Pause must come before stop, as in a real lifecycle; the controller returns itself, so
        // the calls chain.
        controller.pause().stop();
        System.out.println("paused, stopped");
        controller.destroy();
        System.out.println("destroyed: " + activity.isDestroyed());
        assertTrue(activity.isDestroyed());
        // calls() also empties the list, so it shows every native call made since start cleared
        // it.
        System.out.println("native calls: " + GameHost.calls());
        ShadowLog.stream = null;
    }
}
