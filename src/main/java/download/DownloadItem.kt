package download

/**
 * One episode: its name, the address of its file and, once it is tapped, its download.
 */
class DownloadItem(val serialNum: String, val url: String, var downloadEntity: DownloadEntity? = null)

/**
 * A download's state: status 0 queued, 1 preparing, 2 downloading, 3 paused, 4 done, 5 failed;
 * currentProgress in percent.
 */
class DownloadEntity(var status: Int = 0, var currentProgress: Long? = 0)
