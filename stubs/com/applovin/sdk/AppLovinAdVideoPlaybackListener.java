// Stand-in for the AppLovin SDK (ad service, not served here): the type of the video playback
// listener that a rewarded show takes.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
