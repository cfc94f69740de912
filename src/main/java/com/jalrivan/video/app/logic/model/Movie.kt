/*
 * Holds one video as parsed from a site's vod API, plus channelCode, which ties it back to the
 * site it came from. itemType lets a multi-type list adapter tell real movies from ad slots, and
 * every vod field but vodId may be null.
 */
package com.jalrivan.video.app.logic.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One video of a site's vod API. A movie read from the API has itemType 1; Movie(2) is an ad slot.
 */
class Movie(override var itemType: Int = 1) : MultiItemEntity {
    var vodId: Int = 0
    var vodName: String? = null
    var typeName: String? = null
    var vodPic: String? = null
    var vodPicScreenshot: String? = null
    var vodRemarks: String? = null
    var vodActor: String? = null
    var vodArea: String? = null
    var vodYear: String? = null
    var vodScore: String? = null
    var vodBlurb: String? = null
    var vodPlayUrl: String? = null

    /** The code of the site the movie was read from, set by the client. */
    var channelCode: String? = null
}
