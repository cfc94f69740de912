package com.jalrivan.video.app.logic.model

/**
 * One ranking list: its title and its names joined by "$".
 */
class Ranking(val rankingName: String, val content: String)
