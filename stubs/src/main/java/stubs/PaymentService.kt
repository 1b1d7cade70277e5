// Stand-in for "payment_service", the payment devices on the serial ports: every order is paid in full.
package stubs

import android.content.Context
import tech.dorronix.beep_commons.payment.bean.BeepOrder
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.BeepConnector
import tech.dorronix.beep_commons.util.Constants
import tech.dorronix.beep_commons.util.MessageBody
import tech.dorronix.beep_commons.util.Utils.Companion.printLog
import tech.dorronix.beep_loader.BeepLoaderManager
import tech.dorronix.beep_loader.BeepService

class PaymentService : BeepService {

    companion object {
        const val TAG = "payment_service"
    }

    override val name = TAG

    override fun load(
        context: Context,
        beepConnector: BeepConnector,
        token: String,
        distributor: String,
        uuid: String,
        isDebug: Boolean,
        serialPortLists: List<SerialPort>
    ) {
        printLog("$TAG: Loaded For uuid: $uuid, Distributor: $distributor, Ports: ${serialPortLists.joinToString { it.path }}")
    }

    override fun processMessage(messageBody: MessageBody) {
        printLog("$TAG: $messageBody")
        val loader = BeepLoaderManager.getInstance()
        when (messageBody.type) {
            Constants.Payment.REQUEST_ITEM.value, Constants.Payment.REQUEST_TRANSACTION.value -> {
                // The data is a BeepOrder, or the list of items alone, with no flow id.
                val order = messageBody.data as? BeepOrder
                @Suppress("UNCHECKED_CAST")
                val items = order?.items ?: messageBody.data as List<Pair<Double, String>>
                loader.notifyPaymentResult(MessageBody(messageBody.type, order?.paymentFlowId ?: 0, items.sumOf { it.first }))
            }
            Constants.Payment.CANCEL_TRANSACTION.value -> loader.notifyPaymentResult(messageBody)
            else -> loader.sendClientMessage(messageBody)
        }
    }
}
