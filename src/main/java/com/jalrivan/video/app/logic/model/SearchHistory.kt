package com.jalrivan.video.app.logic.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A search the user made, once per name.
 */
@Entity
class SearchHistory(@PrimaryKey val vodName: String, val date: Date)
