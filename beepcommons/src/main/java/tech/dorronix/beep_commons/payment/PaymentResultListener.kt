/*
 * Callback the loader invokes once per registered listener for each payment result.
 */
package tech.dorronix.beep_commons.payment

import tech.dorronix.beep_commons.util.MessageBody

interface PaymentResultListener {
    fun onPaymentResult(messageBody: MessageBody)
}
