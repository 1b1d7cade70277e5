package tech.dorronix.beep_commons.payment.bean

/**
 * Each item is a price and a name.
 */
data class BeepOrder(
    val paymentTypeCode: Int,
    val paymentMethodCode: Int,
    val paymentFlowId: Int,
    val credit: Double,
    val items: List<Pair<Double, String>>
)
