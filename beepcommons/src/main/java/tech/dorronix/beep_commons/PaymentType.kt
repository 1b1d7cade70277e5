/*
 * Payment kinds with integer values; tests expect CASH's 1 as business code.
 */
package tech.dorronix.beep_commons

enum class PaymentType(val value: Int) {
    CASH(1),
    CARD(2),
    QR(3)
}
