/*
 * Immutable event value holding one Int id; equality compares that id.
 */
package net.torberex.provider.event

data class OnClickHomeCategoryEvent(val id: Int)
