// Stand-in for the game's native (C++) side. The game implements the `native` methods of the
// elviTec classes through JNI; here these Robolectric shadows, registered in
// robolectric.properties, take their place. Each records its call, with its arguments, in the order
// made, so that tests and the start run can read what the game was told.
package nativeside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import elviTec.data.KKJAdsAdmob;
import elviTec.data.KKJAdsAppLovin;
import elviTec.data.KKJAdsUnity;
import elviTec.data.KKJGameServiceGoogle;
import elviTec.data.KKJPaymentGoogle;
import elviTec.utils.KKJSystemUtils;

public class NativeSide {

    /** Every call that reached the native side, as "Class.method(arguments)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String aCall) {
        calls.add(aCall);
    }

    @Implements(KKJAdsAdmob.class)
    public static class Admob {
        @Implementation protected static void rewardCallback() { record("KKJAdsAdmob.rewardCallback()"); }
        @Implementation protected static void startProcess() { record("KKJAdsAdmob.startProcess()"); }
        @Implementation protected static void stopProcess() { record("KKJAdsAdmob.stopProcess()"); }
    }

    @Implements(KKJAdsAppLovin.class)
    public static class AppLovin {
        @Implementation protected static void rewardCallback() { record("KKJAdsAppLovin.rewardCallback()"); }
        @Implementation protected static void startProcess() { record("KKJAdsAppLovin.startProcess()"); }
        @Implementation protected static void stopProcess() { record("KKJAdsAppLovin.stopProcess()"); }
    }

    @Implements(KKJAdsUnity.class)
    public static class Unity {
        @Implementation protected static void rewardCallback() { record("KKJAdsUnity.rewardCallback()"); }
        @Implementation protected static void startProcess() { record("KKJAdsUnity.startProcess()"); }
        @Implementation protected static void stopProcess() { record("KKJAdsUnity.stopProcess()"); }
    }

    @Implements(KKJGameServiceGoogle.class)
    public static class GameService {
        @Implementation protected static void loadScoreCallback(int aScore) { record("KKJGameServiceGoogle.loadScoreCallback(" + aScore + ")"); }
        @Implementation protected static void loadRankCallback(int aRank) { record("KKJGameServiceGoogle.loadRankCallback(" + aRank + ")"); }
        @Implementation protected static void loadAchievementCallback(String aBoardID, float aPercent) { record("KKJGameServiceGoogle.loadAchievementCallback(" + aBoardID + ", " + aPercent + ")"); }
        @Implementation protected static void loadAchievementCallbackFinish() { record("KKJGameServiceGoogle.loadAchievementCallbackFinish()"); }
        @Implementation protected static void connectCallback() { record("KKJGameServiceGoogle.connectCallback()"); }
    }

    @Implements(KKJPaymentGoogle.class)
    public static class Payment {
        @Implementation protected static void startProcess() { record("KKJPaymentGoogle.startProcess()"); }
        @Implementation protected static void stopProcess() { record("KKJPaymentGoogle.stopProcess()"); }
        @Implementation protected static void applyProduct(String aKey) { record("KKJPaymentGoogle.applyProduct(" + aKey + ")"); }
    }

    @Implements(KKJSystemUtils.class)
    public static class SystemUtils {
        @Implementation protected static void showAlertNativeCallback(int aIndex) { record("KKJSystemUtils.showAlertNativeCallback(" + aIndex + ")"); }
    }
}
