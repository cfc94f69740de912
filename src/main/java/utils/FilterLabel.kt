package utils

/**
 * A label of the filter screen: its text and the type it stands for (0 for a row's placeholder).
 */
data class FilterLabel(val text: String, val type: Int)
