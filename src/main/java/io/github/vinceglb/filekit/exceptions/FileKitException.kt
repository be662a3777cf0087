package io.github.vinceglb.filekit.exceptions

/**
 * Exception thrown by the FileKit library.
 */
public open class FileKitException(message: String) : Exception(message)
