package com.jalrivan.video.app.logic.model

/**
 * A video site: its name, the code that movies carry, and the address of its vod API.
 */
data class Site(val name: String, val code: String, val url: String)
