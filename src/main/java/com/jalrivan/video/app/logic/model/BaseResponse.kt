package com.jalrivan.video.app.logic.model

/**
 * The app server's answer: status 200 when result holds what was asked for.
 */
class BaseResponse<T>(val status: Int, val result: T?)
