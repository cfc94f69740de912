package com.jalrivan.video.app.logic.model

/**
 * The app server's version of the app: isForce 1 makes the update compulsory, newName is the package
 * that replaces a discontinued app.
 */
class AppVersion(val versionCode: Int, val isForce: Int, val newName: String?)
