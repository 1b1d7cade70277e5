/*
 * Integer message types: PaymentService switches on these, and tests expect them as
 * MessageBody.type values from 9099 to 9105.
 */
package tech.dorronix.beep_commons.util

object Constants {

    enum class Payment(val value: Int) {
        REQUEST_ITEM(9099),
        REQUEST_TRANSACTION(9100),
        CANCEL_TRANSACTION(9101),
        UPDATE_TRANSACTION_RESULT(9102),
        THIRD_PARTY_TRANSACTION_RESULT(9103),
        UPDATE_OPTIONAL_RESPONSE(9104),
        UPDATE_MACHINE_INPUT(9105)
    }
}
