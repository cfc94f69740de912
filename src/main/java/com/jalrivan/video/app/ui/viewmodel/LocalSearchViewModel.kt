/*
 * Declares a search screen ViewModel that holds no state.
 */
package com.jalrivan.video.app.ui.viewmodel

import androidx.lifecycle.ViewModel

class LocalSearchViewModel : ViewModel()
