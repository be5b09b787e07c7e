/*
 * Tests the system helpers under Robolectric through GameHost: alerts and their button callbacks,
 * app info, file reading, language codes, Facebook links, sharing with its storage permission
 * flow, and vibration. Alerts are read with GameHost.alert and pressed with GameHost.press, while
 * started activities and permission requests are read from the activity's shadow.
 */
package elviTec.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KKJSystemUtilsTest {

    private AppActivity activity;
    /**
     * The button indices handed to callback, in the order they were pressed.
     */
    private final List<Integer> pressed = new ArrayList<Integer>();
    private final KKJAlertCallback callback = new KKJAlertCallback() {
        @Override
        public void callback(int aIndex) {
            pressed.add(aIndex);
        }
    };

    @Before
    public void startGame() {
        activity = GameHost.start().get();
    }

    @Test
    public void showAlertWithNativeCallbackHandsThePressedButtonToTheGame() {
        // The arguments are the title, the message, then the texts of the cancel (negative),
        // access (positive) and other (neutral) buttons; pressing the neutral button hands the
        // game -3, the value of DialogInterface.BUTTON_NEUTRAL.
        KKJSystemUtils.showAlertWithNativeCallback("Quit", "Leave the hunt?", "No", "Yes", "Later");
        GameHost.idle();
        AlertDialog alert = GameHost.alert();
        assertEquals("Quit", shadowOf(alert).getTitle().toString());
        assertEquals("Leave the hunt?", shadowOf(alert).getMessage().toString());

        GameHost.press(DialogInterface.BUTTON_NEUTRAL);
        // The press also closes the alert.
        assertFalse(alert.isShowing());
        assertEquals(asList("KKJSystemUtils.showAlertNativeCallback(-3)"), GameHost.calls());
    }

    @Test
    public void anEmptyTitleMessageOrButtonIsLeftOut() {
        // The empty title stays empty, the empty cancel and other texts hide the negative and
        // neutral buttons, and OK becomes the positive button, reporting SHOW_ALERT_BTTON_ACCESS.
        KKJSystemUtils.showAlert("", "Saved.", "", "OK", "", callback);
        GameHost.idle();
        AlertDialog alert = GameHost.alert();
        assertEquals("", shadowOf(alert).getTitle().toString());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList(KKJSystemUtils.SHOW_ALERT_BTTON_ACCESS), pressed);
    }

    @Test
    public void backCountsAsCancelOnly600msAfterTheAlertOpened() {
        KKJSystemUtils.showAlert("Title", "Message", "Cancel", "OK", "", callback);
        GameHost.idle();
        AlertDialog alert = GameHost.alert();

        // Back pressed right after opening is ignored: 500 ms later the alert is still up and
        // nothing has been reported.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHost.idleFor(500);
        assertTrue(alert.isShowing());
        assertTrue(pressed.isEmpty());

        GameHost.idleFor(100);
        // At 600 ms Escape counts as cancel too, closing the alert and reporting
        // SHOW_ALERT_BTTON_CANCEL.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        assertFalse(alert.isShowing());
        assertEquals(asList(KKJSystemUtils.SHOW_ALERT_BTTON_CANCEL), pressed);
    }

    @Test
    public void deviceInfoComesFromTheAppAndItsManifest() throws IOException {
        // The document path is the app's files directory, the version is 1.0 from the manifest,
        // and strings are found by resource name and type.
        assertEquals(activity.getFilesDir().getPath(), KKJSystemUtils.getAppDocumentPath());
        assertEquals("1.0", KKJSystemUtils.getBuildVersion());
        assertEquals("Sign in", KKJUtils.getResourceString("game_service_btn_signin", "string"));

        File file = new File(KKJSystemUtils.getAppDocumentPath(), "save.dat");
        writeFile(file, new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, KKJUtils.getByteArrayFromFile(file));
        // A missing file gives null.
        assertNull(KKJUtils.getByteArrayFromFile(new File(file.getParent(), "missing.dat")));

        // Each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        // A leak would add 200 descriptors; the bound of 100 leaves room for others opened
        // meanwhile.
        for (int i = 0; i < 200; i++) KKJUtils.getByteArrayFromFile(file);
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void setSystemLanguageCodeSetsTheLocaleThatGetSystemLanguageCodeGives() {
        // pt-BR becomes the pt_BR locale, which is also set on the activity's configuration; zh-TC
        // gives zh_TW, and a bare ko stays ko.
        KKJSystemUtils.setSystemLanguageCode("pt-BR");
        assertEquals("pt_BR", KKJSystemUtils.getSystemLanguageCode());
        assertEquals("pt_BR", activity.getResources().getConfiguration().getLocales().get(0).toString());
        KKJSystemUtils.setSystemLanguageCode("zh-TC");
        assertEquals("zh_TW", KKJSystemUtils.getSystemLanguageCode());
        KKJSystemUtils.setSystemLanguageCode("ko");
        assertEquals("ko", KKJSystemUtils.getSystemLanguageCode());
    }

    @Test
    public void linkFacebookPageOpensTheAppWhenInstalledElseTheWebPage() {
        KKJSystemUtils.linkFacebookPage("1234", "bighunter");
        GameHost.idle();
        assertEquals(Uri.parse("https://www.facebook.com/bighunter"), shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        KKJSystemUtils.linkFacebookPage("1234", "bighunter");
        GameHost.idle();
        assertEquals(Uri.parse("fb://page/1234"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void sharePostSharesTheTextAndTheImageCopiedToPictures() throws IOException {
        // With the storage permission granted, sharing goes straight to the chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writeFile(new File(KKJSystemUtils.getAppDocumentPath(), "shot.jpg"), new byte[] { 9, 8, 7 });

        // The image is taken by name from the document folder; the shared stream is a copy named
        // screenshot.jpeg in a Pictures folder, holding the same bytes.
        KKJSystemUtils.sharePost("I hunted 12 ducks!", "shot.jpg");
        GameHost.idle();
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("I hunted 12 ducks!", send.getStringExtra(Intent.EXTRA_TEXT));
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("screenshot.jpeg", copy.getName());
        assertEquals("Pictures", copy.getParentFile().getName());
        assertArrayEquals(new byte[] { 9, 8, 7 }, KKJUtils.getByteArrayFromFile(copy));
    }

    @Test
    public void sharePostWithoutAnImageSharesPlainText() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty image name shares text/plain with no stream.
        KKJSystemUtils.sharePost("Come hunt with me", "");
        GameHost.idle();
        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharePostWithoutStoragePermissionAsksForIt() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertFalse(KKJUtils.getIsPermission(storage));
        // Without the permission, sharing asks for it with request code 1000 and opens only the
        // permission screen, with no chooser.
        KKJSystemUtils.sharePost("text", "shot.jpg");
        GameHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[] { storage }, request.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a refusal the explanation comes first, and its button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // No request is made at first; the negative button of the Storage access alert makes the
        // new request, again with code 1000.
        KKJSystemUtils.sharePost("text", "shot.jpg");
        GameHost.idle();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("Storage access", shadowOf(GameHost.alert()).getTitle().toString());
        GameHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void playDeviceVibrateVibratesTheDevice() {
        // The vibration is checked on the system vibrator service.
        KKJSystemUtils.playDeviceVibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /**
     * Sharing starts a chooser; this checks it and returns the send intent wrapped inside it.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Writes the bytes to the file, replacing what it held.
     */
    private static void writeFile(File aFile, byte[] aBytes) throws IOException {
        FileOutputStream out = new FileOutputStream(aFile);
        out.write(aBytes);
        out.close();
    }
}
