/*
 * Pair of package name and display name, with generated equals and hashCode.
 */
package app.listeners

data class ScannedAppInfo(val packageName: String, val appName: String)
