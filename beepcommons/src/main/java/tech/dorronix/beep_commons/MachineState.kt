/*
 * Machine condition passed through updateMachineState to every loaded service.
 */
package tech.dorronix.beep_commons

enum class MachineState {
    NORMAL,
    MAINTENANCE,
    ERROR
}
