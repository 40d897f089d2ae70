package net.torberex.user.api

/**
 * Kind of SMS code requested; the server gets value.
 */
enum class SmsType(val value: Int) {
    /**
     * The server receives these numbers, so renumbering changes what a request asks for.
     */
    REG(1),
    FIND_PASS(2)
}
