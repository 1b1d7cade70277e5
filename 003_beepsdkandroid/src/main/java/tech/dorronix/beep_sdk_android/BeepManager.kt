/*
 * Gives host code a single entry point whose calls are forwarded to the BeepLoaderManager
 * singleton, apart from setLogPath, which goes to Utils. Some calls pass straight through, while
 * others wrap their arguments in a MessageBody with a Constants action code and send it to
 * "payment_service" or "core_service" by name. BeepManager holds no state besides its own
 * singleton reference, so every instance method acts on the shared loader.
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

@Suppress("unused")
class BeepManager {
    /**
     * Goes to Utils.storeLog rather than the loader, so it does not depend on register having run.
     */
    fun setLogPath(path: String) {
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

        // context must be non-null here: the !! throws NullPointerException even though the
        // parameter is declared nullable.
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

    fun addPaymentListener(paymentResultListener: PaymentResultListener) {
        BeepLoaderManager.getInstance().addPaymentListener(paymentResultListener)
    }

    fun setClientMessageProcessor(messageProcessor: MessageProcessor) {
        BeepLoaderManager.getInstance().setClientMessageProcessor(messageProcessor)
    }

    fun requestItems(order: BeepOrder) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_ITEM.value, data = order)
        )
    }

    fun requestTransaction(order: BeepOrder) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.REQUEST_TRANSACTION.value, data = order)
        )
    }

    /**
     * The flow id travels in businessCode, while the response itself is the message data.
     */
    fun updateOptionalResponse(response: ClientResponse, paymentFlowId: Int) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service", MessageBody(
                Constants.Payment.UPDATE_OPTIONAL_RESPONSE.value,
                businessCode = paymentFlowId,
                data = response
            )
        )
    }

    fun updateMachineInput(input: String, paymentFlowId: Int) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service", MessageBody(
                Constants.Payment.UPDATE_MACHINE_INPUT.value,
                businessCode = paymentFlowId,
                data = input
            )
        )
    }

    /**
     * Carries only the action code, with no order, data or flow id.
     */
    fun cancelTransaction() {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(Constants.Payment.CANCEL_TRANSACTION.value)
        )
    }

    /**
     * The spread copies the vararg into a List, so passing two triples sends a two-element list as
     * data.
     */
    fun updateTransactionResult(vararg item: Triple<Double, String, OrderItemStatus>) {
        BeepLoaderManager.getInstance().sendMessage(
            "payment_service",
            MessageBody(
                Constants.Payment.UPDATE_TRANSACTION_RESULT.value,
                data = listOf(*item)
            )
        )
    }

    /**
     * This is the one message here addressed to "core_service" instead of "payment_service", and
     * the PaymentType's value is carried in businessCode.
     */
    fun upload3rdPartyTransactionHistory(type: PaymentType, vararg item: Triple<Double, String, OrderItemStatus>) {
        BeepLoaderManager.getInstance().sendMessage(
            "core_service",
            MessageBody(
                Constants.Payment.THIRD_PARTY_TRANSACTION_RESULT.value,
                businessCode = type.value,
                data = listOf(*item)
            )
        )
    }

    fun updateMachineState(
        machineState: MachineState,
        description: String,
        vararg stateCode: Pair<String, String>
    ) {
        // The spread operator re-expands the received array so the loader gets the pairs as
        // separate vararg arguments.
        BeepLoaderManager.getInstance().updateMachineState(machineState, description, *stateCode)
    }

    companion object {
        @Volatile
        private var instance: BeepManager? = null

        // Lazily created singleton, guarded by double-checked locking
        fun getInstance(): BeepManager {
            return instance ?: synchronized(this) {
                instance ?: BeepManager().also { instance = it }
            }
        }

        /**
         * Prefixes log lines such as the one written at the start of register.
         */
        val TAG: String = BeepManager::class.java.simpleName
    }
}
