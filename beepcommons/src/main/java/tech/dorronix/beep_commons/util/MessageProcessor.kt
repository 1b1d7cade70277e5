/*
 * Single callback for a MessageBody, implemented by services and the client.
 */
package tech.dorronix.beep_commons.util

interface MessageProcessor {
    fun processMessage(messageBody: MessageBody)
}
