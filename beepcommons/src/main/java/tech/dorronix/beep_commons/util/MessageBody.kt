/*
 * A type code, a business code defaulting to 0 and an untyped payload.
 */
package tech.dorronix.beep_commons.util

data class MessageBody(val type: Int, val businessCode: Int = 0, val data: Any? = null)
