/*
 * A serial device path and baud rate, given to every service at load.
 */
package tech.dorronix.beep_commons.serial.bean

data class SerialPort(val path: String, val baudRate: Int)
