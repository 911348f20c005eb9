package com.beldalio.scan.framework.util

/**
 * Consecutive pieces of at most [size] bytes, in order.
 */
fun ByteArray.chunk(size: Int): List<ByteArray> =
    (indices step size).map { copyOfRange(it, minOf(it + size, this.size)) }
