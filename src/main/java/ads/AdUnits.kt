package ads

/** The ad unit that native ads are loaded from. */
fun nativeAdUnitId() = "native-video-list"
