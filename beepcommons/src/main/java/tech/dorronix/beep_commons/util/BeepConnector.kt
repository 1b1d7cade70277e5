package tech.dorronix.beep_commons.util

/**
 * Handed in by the app; the loader hands it on to each service.
 */
interface BeepConnector
