/*
 * Pairs one title with its list of sub-item strings.
 */
package net.torberex.user.api

data class JionInfo(
        var title: String,
        var sub: List<String>
)
