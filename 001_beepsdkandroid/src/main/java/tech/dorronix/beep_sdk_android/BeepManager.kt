/*
 * Exposes one shared BeepManager through which a host app registers with the loader, configures
 * logging and listeners, and drives a payment flow. register passes the context, credentials,
 * serial ports, executor and message processor to loadAllService. Each transaction call builds a
 * MessageBody from a Payment constant's value, an optional integer and an optional data payload,
 * then hands it to sendMessage and returns nothing to the caller. Listener, processor and
 * machine-state calls go straight to loader methods instead of through the message channel.
 */
package tech.dorronix.beep_sdk_android

import android.content.Context
import java.util.concurrent.ExecutorService
import tech.dorronix.beep_commons.ClientResponse
import tech.dorronix.beep_commons.MachineState
import tech.dorronix.beep_commons.OrderItemStatus
import tech.dorronix.beep_commons.PaymentType
import tech.dorronix.beep_commons.payment.PaymentResultListener
import tech.dorronix.beep_commons.payment.bean.BeepOrder
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.BeepConnector
import tech.dorronix.beep_commons.util.Constants
import tech.dorronix.beep_commons.util.MessageBody
import tech.dorronix.beep_commons.util.MessageProcessor
import tech.dorronix.beep_commons.util.Utils
import tech.dorronix.beep_loader.BeepLoaderManager

/**
 * Thin facade: every call forwards to BeepLoaderManager.getInstance(), and payment calls travel as
 * coded MessageBody messages to "payment_service".
 */
class BeepManager {

    fun setLogPath(path: String){
        Utils.storeLog(path)
    }

    fun register(
        uuid: String,
        distributor: String,
        token: String,
        isDebug: Boolean,
        serialPortLists: List<SerialPort>,
        beepConnector: BeepConnector,
        threadPool: ExecutorService?,
        context: Context?,
        clientMessageProcessor: MessageProcessor?
    ) {
        Utils.printLog("$TAG: Try To Register")
        // context!! throws NullPointerException when context is null, so nothing is loaded in that
        // case even though the parameter type allows null.
        BeepLoaderManager.getInstance().loadAllService(
            context!!,
            beepConnector,
            token,
            distributor,
            uuid,
            isDebug,
            serialPortLists,
            threadPool,
            clientMessageProcessor
        )
    }

    fun addPaymentListener(paymentResultListener: PaymentResultListener){
        BeepLoaderManager.getInstance().addPaymentListener(paymentResultListener)
    }

    fun setClientMessageProcessor(messageProcessor: MessageProcessor){
        BeepLoaderManager.getInstance().setClientMessageProcessor(messageProcessor)
    }

    /**
     * The vararg pairs become a list in call order, so requestItems(2.5 to "A1") sends data =
     * listOf(2.5 to "A1"), and a call with no pairs sends an empty list.
     */
    fun requestItems(vararg items: Pair<Double, String>) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_ITEM.value, data = items.toList())
        )
    }

    fun requestTransaction(order: BeepOrder) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_TRANSACTION.value, data = order)
        )
    }

    /**
     * paymentFlowId goes in MessageBody's second positional slot, which links this response to one
     * flow.
     */
    fun updateOptionalResponse(response: ClientResponse, paymentFlowId: Int) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_OPTIONAL_RESPONSE.value, paymentFlowId, data = response)
        )
    }

    fun updateMachineInput(input: String, paymentFlowId: Int) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_MACHINE_INPUT.value, paymentFlowId, data = input)
        )
    }

    /**
     * Only the operation code is sent, with no flow id or data, so the message does not name a
     * flow.
     */
    fun cancelTransaction() {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.CANCEL_TRANSACTION.value)
        )
    }

    fun updateTransactionResult(vararg item: Triple<Double, String, OrderItemStatus>) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_TRANSACTION_RESULT.value, data = item.toList())
        )
    }

    /**
     * type.value fills the same second slot that the flow-update calls use for paymentFlowId.
     */
    fun upload3rdPartyTransactionHistory(type: PaymentType, vararg item: Triple<Double, String, OrderItemStatus>) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.THIRD_PARTY_TRANSACTION_RESULT.value,type.value,data = item.toList())
        )
    }

    /**
     * The spread operator forwards the state-code pairs unchanged to the loader rather than
     * wrapping them in a MessageBody.
     */
    fun updateMachineState(machineState: MachineState, description: String, vararg stateCode: Pair<String, String>){
        BeepLoaderManager.getInstance().updateMachineState(machineState, description, *stateCode)
    }

    companion object {
        val TAG: String = BeepManager::class.java.simpleName

        @Volatile private var _instance: BeepManager? = null
        val instance: BeepManager get() {
            // Double-checked locking: the @Volatile read skips the lock once an instance exists,
            // and the second null check inside synchronized stops two threads that both saw null
            // from creating two instances.
            return _instance ?: synchronized(this) {
                _instance ?: BeepManager().also { _instance = it }
            }
        }
    }
}
