/*
 * Holds the url and img strings of the user block inside JionData.
 */
package net.torberex.user.api

data class JionUser(var url: String, var img: String)
