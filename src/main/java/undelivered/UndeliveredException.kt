package undelivered

/**
 * Thrown for a failure in an undelivered-element handler; further failures are added to it as
 * suppressed.
 */
class UndeliveredException(message: String, cause: Throwable) : RuntimeException(message, cause)
