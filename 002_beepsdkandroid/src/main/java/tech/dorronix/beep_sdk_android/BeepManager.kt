/*
 * Exposes one process-wide entry point that forwards client calls to the BeepLoaderManager
 * singleton. Each method first logs its arguments through printLog. It then either calls a
 * matching loader method directly or wraps the request in a MessageBody tagged with a
 * Constants.Payment code and sends it by service name. Order and transaction calls go to
 * "payment_service", and third-party history goes to "core_service". Apart from the singleton
 * reference, the class keeps no state of its own.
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
import tech.dorronix.beep_commons.util.Utils.Companion.printLog
import tech.dorronix.beep_commons.util.Utils.Companion.storeLog
import tech.dorronix.beep_loader.BeepLoaderManager

class BeepManager {

    companion object {

        val TAG: String = BeepManager::class.java.simpleName

        /**
         * Volatile makes an instance written inside the synchronized block visible to threads that
         * read it on the lock-free first check.
         */
        @Volatile
        private var instance: BeepManager? = null

        /**
         * Double-checked locking. The first read skips the lock once an instance exists, and the
         * second read inside synchronized stops two racing threads that both saw null from
         * creating two managers.
         */
        fun getInstance(): BeepManager {
            return instance ?: synchronized(this) {
                instance ?: BeepManager().also { instance = it }
            }
        }
    }

    fun setLogPath(path: String) {
        storeLog(path)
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
        // The token is passed on to the loader but left out of this log line.
        printLog("$TAG: Register Called With uuid: $uuid, Distributor: $distributor, isDebug: $isDebug")
            // A null context throws NullPointerException here, before loadAllService runs. The
            // nullable threadPool and clientMessageProcessor are passed through unchanged.
            BeepLoaderManager.getInstance().loadAllService(
                context ?: throw NullPointerException(),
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

    fun addPaymentListener(paymentResultListener: PaymentResultListener) {
        printLog("$TAG: Payment Listener Added")
        BeepLoaderManager.getInstance().addPaymentListener(paymentResultListener)
    }

    fun setClientMessageProcessor(messageProcessor: MessageProcessor) {
        printLog("$TAG: Client Message Processor Set")
        BeepLoaderManager.getInstance().setClientMessageProcessor(messageProcessor)
    }

    /**
     * Differs from requestTransaction only in the message code, REQUEST_ITEM, so both send the
     * whole order as data to the same service.
     */
    fun requestItems(order: BeepOrder) {
        printLog(
            "$TAG: Request Items with paymentTypeCode ${order.paymentTypeCode}, paymentMethodCode ${order.paymentMethodCode}, " +
                    "paymentFlowId ${order.paymentFlowId}, credit ${order.credit}, " +
                    "with Items: "
        )
        // Each item is a pair that is logged with first as the price and second as the item.
        order.items.forEach {
            printLog("Price: ${it.first}, Item: ${it.second}")
        }
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_ITEM.value, data = order)
        )
    }

    fun requestTransaction(order: BeepOrder) {
        printLog(
            "$TAG: Request Transaction with paymentTypeCode ${order.paymentTypeCode}, paymentMethodCode ${order.paymentMethodCode}, " +
                    "paymentFlowId ${order.paymentFlowId}, credit ${order.credit}, " +
                    "with Items: "
        )
        order.items.forEach {
            printLog("Price: ${it.first}, Item: ${it.second}")
        }
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_TRANSACTION.value, data = order)
        )
    }

    fun updateOptionalResponse(response: ClientResponse, paymentFlowId: Int) {
        printLog("$TAG: Update Optional Response with Response: ${response.name} and paymentFlowId: $paymentFlowId")
        // The paymentFlowId goes in MessageBody's second positional slot and the chosen response
        // goes in data.
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_OPTIONAL_RESPONSE.value, paymentFlowId, data = response)
        )
    }

    fun updateMachineInput(input: String, paymentFlowId: Int) {
        printLog("$TAG: Update Machine Input with input: $input and paymentFlowId: $paymentFlowId")
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_MACHINE_INPUT.value, paymentFlowId, data = input)
        )
    }

    fun cancelTransaction() {
        printLog("$TAG: Cancel Transaction")
        // This message carries no paymentFlowId and no data, unlike the update calls above.
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.CANCEL_TRANSACTION.value)
        )
    }

    /**
     * Each Triple holds the price, the item and its OrderItemStatus, and the status is logged by
     * name.
     */
    fun updateTransactionResult(vararg item: Triple<Double, String, OrderItemStatus>) {
        printLog("$TAG: Update Transaction Result with Items")
        item.forEach {
            printLog("Price: ${it.first}, Item: ${it.second}, Order Status: ${it.third.name}")
        }
        // The vararg array is turned into a List before sending. A call with no items still sends
        // a message with an empty list.
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.UPDATE_TRANSACTION_RESULT.value, data = item.toList())
        )
    }

    /**
     * The first element of each Triple is itself a pair, with price first and credits second, as
     * the log line below shows.
     */
    fun upload3rdPartyTransactionHistory(type: PaymentType, vararg item: Triple<Pair<Double, Double>, String, OrderItemStatus>) {
        printLog("$TAG: Update 3rd Party Txn History For Payment Type: ${type.name} with Items")
        item.forEach {
            printLog("Price: ${it.first.first}, Credits: ${it.first.second}, Item: ${it.second}, Order Status: ${it.third.name}")
        }
        // Unlike the payment calls, this goes to "core_service". The payment type's value takes
        // the second slot, where other messages put a paymentFlowId.
        BeepLoaderManager.getInstance().sendMessage(
            "core_service",
            MessageBody(Constants.Payment.THIRD_PARTY_TRANSACTION_RESULT.value, type.value, data = item.toList())
        )
    }

    fun updateMachineState(machineState: MachineState, description: String, vararg stateCode: Pair<String, String>) {
        printLog("$TAG: Update Machine State to State: ${machineState.name} and Description: $description with subStateCodes:")
        stateCode.forEach {
            printLog("SubState: ${it.first} With Reason: ${it.second}")
        }
        // This bypasses sendMessage and calls the loader directly. The spread operator re-passes
        // the sub-state pairs as separate vararg arguments.
        BeepLoaderManager.getInstance().updateMachineState(machineState, description, *stateCode)
    }

}
