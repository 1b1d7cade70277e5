/*
 * Marks each item of a transaction result as succeeded or failed.
 */
package tech.dorronix.beep_commons

enum class OrderItemStatus {
    SUCCESS,
    FAILED
}
