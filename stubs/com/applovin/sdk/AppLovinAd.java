// Stand-in for the AppLovin SDK (ad service, not served here): an ad that was received.
package com.applovin.sdk;

public class AppLovinAd {
}
