/*
 * Small static helpers: looking up a string resource by name, reading a whole file into memory,
 * checking a runtime permission and writing debug log lines. KKJSystemUtils uses the reader and
 * the permission check when sharing.
 */
package elviTec.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

public class KKJUtils {
    public static String getResourceString(String aName, String aDefType) {
        // getIdentifier returns 0 for an unknown name or type, and getString(0) then throws.
        int vid = AppActivity.instance.getResources().getIdentifier(aName, aDefType, AppActivity.instance.getPackageName());
        return AppActivity.instance.getString(vid);
    }

    /**
     * Reads in 8 KB chunks until read returns -1. On an IOException it logs and returns null, so
     * callers must handle null.
     */
    public static byte[] getByteArrayFromFile(File f) {
        byte[] byteArray = null;
        try (InputStream inputStream = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 8];
            int bytesRead =0;

            while ((bytesRead = inputStream.read(b)) != -1)
            {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public static boolean getIsPermission(String aPermission) {
        boolean isOK =false;
        // Before API 23 permissions are granted at install time, so the result is always true
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isOK = true;
        }
        else {
            if (AppActivity.getContext().checkCallingOrSelfPermission(aPermission) == PackageManager.PERMISSION_GRANTED) {
                isOK = true;
            }
        }
        return isOK;
    }

    public static void log(String aMessage)
    {
        Log.d("### Android ###", aMessage);
    }
}
