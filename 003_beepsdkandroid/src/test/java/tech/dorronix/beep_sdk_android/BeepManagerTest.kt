/*
 * Robolectric tests that drive the BeepManager singleton through the loader into the payment and
 * core services, then check what comes back. The test class is the payment listener and the client
 * processor, filling paid and client, and setUp registers it before every test. Results are read
 * from those lists or from the log lines Robolectric captures under the tag Beep.
 */
package tech.dorronix.beep_sdk_android

import android.content.Context
import java.io.File
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import tech.dorronix.beep_commons.*
import tech.dorronix.beep_commons.payment.PaymentResultListener
import tech.dorronix.beep_commons.payment.bean.BeepOrder
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.*

@RunWith(RobolectricTestRunner::class)
class BeepManagerTest : MessageProcessor, PaymentResultListener {

    private val manager = BeepManager.getInstance()
    // Items priced 1.5 and 2.0 sum to 3.5; 7 is the flow id that PaymentService copies into the
    // business code.
    private val order = BeepOrder(1, 2, 7, 0.0, listOf(1.5 to "a", 2.0 to "b"))
    private val items = listOf(Triple(1.5, "a", OrderItemStatus.SUCCESS), Triple(2.0, "b", OrderItemStatus.FAILED))
    private val paid = mutableListOf<MessageBody>()
    private val client = mutableListOf<MessageBody>()

    override fun onPaymentResult(messageBody: MessageBody) {
        paid.add(messageBody)
    }

    override fun processMessage(messageBody: MessageBody) {
        client.add(messageBody)
    }

    // With no thread pool, the loader runs each hand-over on the calling thread, so results are
    // already in the lists when the next assertion runs.
    private fun register(context: Context? = RuntimeEnvironment.getApplication()) =
        manager.register("u1", "d1", "t1", true, listOf(SerialPort("/dev/ttyS1", 9600)), object : BeepConnector {}, null, context, this)

    private fun logged() = ShadowLog.getLogsForTag("Beep").map { it.msg }

    @Before
    fun setUp() {
        register()
        manager.addPaymentListener(this)
    }

    @Test
    fun getInstanceGivesOneObject() {
        assertSame(manager, BeepManager.getInstance())
    }

    @Test
    fun setLogPathSendsLaterLogLinesToTheFile() {
        val file = File.createTempFile("beep", ".log").apply { deleteOnExit() }
        manager.setLogPath(file.path)
        // Registers again because the lines from setUp were logged before the path was set.
        register()
        val lines = listOf(
            "BeepManager: Try To Register",
            "BeepLoaderManager: payment_service Loaded",
            "payment_service: Loaded For uuid: u1, Distributor: d1, Ports: /dev/ttyS1"
        )
        assertTrue(file.readLines().containsAll(lines))
    }

    @Test
    fun registerLoadsBothServicesAndNeedsAContext() {
        assertTrue(logged().containsAll(listOf("payment_service: Loaded For uuid: u1, Distributor: d1, Ports: /dev/ttyS1", "core_service: Loaded For uuid: u1, Distributor: d1")))
        ShadowLog.clear()
        // A null context must fail before any service loads, so no Loaded line follows the cleared
        // log.
        assertThrows(NullPointerException::class.java) { register(context = null) }
        assertFalse(logged().any { it.contains("Loaded") })
    }

    @Test
    fun paymentResultsReachTheListener() {
        manager.requestItems(order)
        manager.requestTransaction(order)
        manager.cancelTransaction()
        // Both requests carry the order, giving flow id 7 and 1.5 + 2.0 = 3.5; the cancel body is
        // forwarded as sent.
        assertEquals(listOf(MessageBody(9099, 7, 3.5), MessageBody(9100, 7, 3.5), MessageBody(9101)), paid)
    }

    @Test
    fun paymentServiceAcknowledgesToTheClient() {
        manager.updateOptionalResponse(ClientResponse.YES, 7)
        manager.updateMachineInput("A1", 7)
        manager.updateTransactionResult(*items.toTypedArray())
        assertEquals(listOf(MessageBody(9104, 7, ClientResponse.YES), MessageBody(9105, 7, "A1"), MessageBody(9102, 0, items)), client)
    }

    @Test
    fun setClientMessageProcessorReplacesTheRegisteredOne() {
        val replacement = mutableListOf<MessageBody>()
        manager.setClientMessageProcessor(object : MessageProcessor {
            override fun processMessage(messageBody: MessageBody) {
                replacement.add(messageBody)
            }
        })
        manager.updateMachineInput("A1", 7)
        assertEquals(listOf(MessageBody(9105, 7, "A1")), replacement)
        assertTrue(client.isEmpty())
    }

    @Test
    fun thirdPartyHistoryIsCountedByTheCoreService() {
        manager.upload3rdPartyTransactionHistory(PaymentType.CASH, *items.toTypedArray())
        // CASH's value 1 is the business code, and CoreService answers with the size of the
        // two-item list.
        assertEquals(listOf(MessageBody(9103, 1, 2)), client)
    }

    @Test
    fun updateMachineStateReachesTheCoreService() {
        manager.updateMachineState(MachineState.ERROR, "door open", "door" to "open")
        // The vararg array becomes a list of Pairs, which prints as [(door, open)].
        assertTrue(logged().contains("core_service: Machine State ERROR, door open, [(door, open)]"))
    }
}
