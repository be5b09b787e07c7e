/*
 * Static helpers that connect the game's native side to Android: a modal dialog that reports
 * button presses to a Java callback or to a native method, plus vibration, the app file path, the
 * version name, locale switching, opening a page and sharing text or an image. UI work is posted
 * to the activity's UI thread with runOnUiThread, so callers may invoke these helpers from other
 * threads. All dialogs share the static back-key flag with their key listener. Sharing relies on
 * the storage-permission check and the file reader in KKJUtils.
 */
package elviTec.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.kakarod.bighunter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class KKJSystemUtils {
    /**
     * Button indexes reported to callbacks. They equal the 'which' values Android passes for
     * negative, positive and neutral buttons, so the click listener forwards 'which' unchanged and
     * the back-key path reports the cancel value.
     */
    public  static final int  SHOW_ALERT_BTTON_CANCEL   = -2;
    public  static final int  SHOW_ALERT_BTTON_ACCESS   = -1;
    public  static final int  SHOW_ALERT_BTTON_OTHER    = -3;

    /**
     * Shared by every dialog shown through showAlert. It is cleared when a dialog opens and set
     * again 600 ms later, and the key listener lets back or escape close a dialog only while it is
     * true.
     */
    public static boolean isAlertEnableBackKey = false;

    /**
     * Entry point for native callers: it shows the same dialog and forwards the pressed index (-1,
     * -2 or -3) to the native method.
     */
    public static void showAlertWithNativeCallback (String aTitle, String aMessage, String aCancelButtonName, String aAccessButtonName, String aOtherButtonName)
    {
        KKJSystemUtils.showAlert(aTitle, aMessage, aCancelButtonName, aAccessButtonName, aOtherButtonName, new KKJAlertCallback() {
            @Override
            public void callback(int aIndex) {
                KKJSystemUtils.showAlertNativeCallback(aIndex);
            }
        });
    }

    /**
     * Builds and shows the dialog on the UI thread. Each of the three button names adds its button
     * only when non-empty, so passing "" leaves that button out. None of the five strings may be
     * null, because length() is called on each. A press dismisses the dialog and passes the button
     * index to aCallback, which may be null.
     */
    public static void showAlert (final String aTitle, final String aMessage, final String aCancelButtonName, final String aAccessButtonName, final String aOtherButtonName, final KKJAlertCallback aCallback)
    {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(AppActivity.instance, R.style.AppTheme));
                if(aTitle.length() > 0)
                    alert.setTitle(aTitle);
                if(aMessage.length() > 0)
                    alert.setMessage(aMessage);

                // One listener serves every button, and 'which' tells them apart.
                DialogInterface.OnClickListener clickFun = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (aCallback != null) {
                            aCallback.callback(which);
                        }
                    }
                };

                if (aCancelButtonName.length() > 0) {
                    alert.setNegativeButton(aCancelButtonName, clickFun);
                }

                if (aAccessButtonName.length() > 0) {
                    alert.setPositiveButton(aAccessButtonName, clickFun);
                }

                if (aOtherButtonName.length() > 0) {
                    alert.setNeutralButton(aOtherButtonName, clickFun);
                }


                // 뒤로 가기 버튼 동작 X
                // 버튼 터치 X
                alert.setCancelable (false);

                // 버튼 동작 체크
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog is not cancelable, so this listener is the only way back or
                        // escape can close it. It reports the cancel index as if the cancel button
                        // were pressed, even when no cancel button was added. Returning true
                        // consumes the key, and false leaves every other key to default handling.
                        if(       (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                                && isAlertEnableBackKey == true) {
                            dialog.dismiss();
                            if(aCallback != null) {
                                aCallback.callback(SHOW_ALERT_BTTON_CANCEL);
                            }
                            return true;
                        }
                        return false;
                    }
                });

                // 창이 열리면 잠시 메시지 창은 뒤로가기 버튼 동작을 차단한다(더블 터치 방어)
                isAlertEnableBackKey = false;
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler was created inside the UI runnable, so this runs on the UI
                        // thread after 600 ms. Opening a second dialog within that window clears
                        // the flag again for both dialogs.
                        isAlertEnableBackKey = true;
                    }
                }, 600);

                // Shown only after all buttons and listeners are configured.
                alert.show();
            }
        });
    }

    public static void playDeviceVibrate ()
    {
        // Vibrates once for 500 ms.
        Vibrator vibrator = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    public static String getAppDocumentPath() {
        // The app's internal files directory. sharePost looks up the image to share here.
        return AppActivity.getContext().getFilesDir().getPath();
    }

    public static String getBuildVersion()
    {
        Context context = AppActivity.getContext();
        // Stays empty when the package lookup fails, so callers get "" instead of an exception.
        String strVersionName = "";
        try {
            strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return strVersionName;
    }

    public static String getSystemLanguageCode() {
        // Locale.toString uses an underscore, such as "pt_BR" or "en", and not the "pt-BR" style
        // codes that setSystemLanguageCode accepts.
        return Locale.getDefault().toString();
    }

    public static void setSystemLanguageCode(String aCode) {
        Resources res = AppActivity.getContext().getResources();
        DisplayMetrics dm  = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Locale locale;
        // "pt-BR" becomes language pt with region BR, and "zh-SC" and "zh-TC" map to the
        // predefined Chinese locales. Any other code is used whole as a language, so "ko" gives
        // Locale("ko"), and "en-US" would be used as the language field as it stands.
        switch (aCode) {
            case "pt-BR":
                locale = new Locale("pt", "BR");
                break;
            case "zh-SC":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-TC":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                locale = new Locale(aCode);
                break;
        }

        // Setting the JVM default makes getSystemLanguageCode report the new locale. Updating the
        // resource configuration makes later resource lookups use it.
        Locale.setDefault(locale);

        // setLocale exists from API 17; older versions assign the public field directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) conf.setLocale(locale);
        else conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public static void linkFacebookPage(final String aPageID, final String aPageName) {
        // startActivity is called on the UI thread.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent newIntent;
                try {
                    // getPackageInfo throws when the package is not installed. Any exception
                    // selects the web URL built from the page name instead of the page-id URI.
                    AppActivity.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + aPageID));
                } catch (Exception e) {
                    newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + aPageName));
                }

                AppActivity.instance.startActivity(newIntent);
            }
        });
    }

    public static void sharePost(final String aMassage, final String aImageFileName){
        Log.d("#####[KKJSystemUtils]", "sharePost aMassage :" + aMassage );
        Log.d("#####[KKJSystemUtils]", "sharePost aImageFileName :" + aImageFileName );
        // Built before the permission check and points into the app's internal files directory.
        final String path = KKJSystemUtils.getAppDocumentPath() + "/" + aImageFileName;
        Log.d("#####[KKJSystemUtils]", "path :" + path);
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Before API 23 getIsPermission always returns true. Otherwise, if permission is
                // denied, the request is made with code 1000, preceded by an explanation dialog
                // when the system asks for a rationale, and sharing stops. The caller must call
                // sharePost again once permission is granted.
                if(!KKJUtils.getIsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.d("#####[KKJSystemUtils]", "Permission Fail!");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(AppActivity.instance.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Log.d("#####[KKJSystemUtils]", "Show Permission Info!");

                            String title = AppActivity.instance.getString(R.string.storage_access_title);
                            String massage = AppActivity.instance.getString(R.string.storage_access_message);
                            String btnView = AppActivity.instance.getString(R.string.storage_access_btnView);
                            KKJSystemUtils.showAlert(title, massage, btnView, "", "", new KKJAlertCallback() {
                                @Override
                                public void callback(int aIndex) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        AppActivity.instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    }
                                }
                            });
                        }
                        else {
                            AppActivity.instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                        }
                        return;
                    }
                } else {
                    Log.d("#####[KKJSystemUtils]", "Permission Success!!!");
                }


                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, aMassage);

                // An empty file name shares text only.
                if(aImageFileName.length() > 0) {
                    byte[] imageBytes;
                    try {
                        imageBytes = KKJUtils.getByteArrayFromFile(new File(path));
                    } catch (Exception e) {
                        Log.d("#####[KKJSystemUtils]", "sharePost Error !!! -" + e);
                        return;
                    }

                    // The image is copied to the public Pictures directory under the fixed name
                    // screenshot.jpeg, replacing any earlier copy. mkdir creates only the last
                    // directory level.
                    File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File saveFile = new File(savePath, "screenshot.jpeg");

                    if (!savePath.exists()) {
                        savePath.mkdir();
                    }

                    try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                        fos.write(imageBytes);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Log.d("#####[KKJSystemUtils]", "FileOutputStream Error!!!! :");
                        return;
                    }

                    // The copy is attached as a file URI stream with type image/jpeg.
                    Uri uri = Uri.fromFile(saveFile);

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/jpeg");
                }
                else {
                    intent.setType("text/plain");
                }

                // The system chooser lets the user pick the target app.
                AppActivity.instance.startActivity(Intent.createChooser(intent, "Share to"));
            }
        });
    }

    /**
     * Implemented in native code and receives the pressed button index.
     */
    public native static void showAlertNativeCallback (int aIndex);
}
