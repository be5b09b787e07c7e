// Part of the ad service stand-ins (Google Mobile Ads, AppLovin, Unity Ads): the full-screen view
// in which an ad plays. A video ad plays for VIDEO_MILLIS; the viewer closes the screen (Back),
// before or after the end, as with a real ad.
package adscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdScreen {

    public static final long VIDEO_MILLIS = 15000;

    /**
     * aOnVideoEnd (null for an ad without video) runs when the video has played to its end,
     * unless the viewer closed the screen before; aOnClose runs when the viewer closes it.
     */
    public static void show(Context aContext, final Runnable aOnVideoEnd, final Runnable aOnClose) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Dialog screen = new Dialog(aContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(aContext);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        screen.setContentView(text);
        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (aOnVideoEnd != null) handler.removeCallbacks(aOnVideoEnd);
                aOnClose.run();
            }
        });
        if (aOnVideoEnd != null) handler.postDelayed(aOnVideoEnd, VIDEO_MILLIS);
        screen.show();
    }
}
