package b8

import kotlinx.coroutines.CoroutineDispatcher as a0_2

/**
 * g packs two use counts: unconfined uses in the upper 32 bits and the others in the lower bits.
 */
abstract class p0_2 : a0_2() {
  @JvmField
  var g: Long = 0L

  @JvmField
  var h: Boolean = false

  @JvmField
  var i: g8.a_2<j0_2<*>>? = null

  fun u0(task: j0_2<*>) {
    (i ?: g8.a_2<j0_2<*>>().also { i = it }).apply {
      a[c] = task
      // Masking wraps the index only while a.size is a power of two; doubling keeps it one.
      c = (c + 1) and (a.size - 1)
      // Queue is full: double the backing array and unwrap the ring into it
      if (c == b) {
        val currentSize = a.size
        val capacity = currentSize shl 1
        val copy = arrayOfNulls<Any>(capacity)
        a.copyInto(copy, 0, b, a.size)
        a.copyInto(
          copy,
          a.size - b,
          0,
          b
        )
        a = copy
        b = 0
        c = currentSize
      }
    }
  }

  fun y0(): Boolean {
    val task = i?.run {
      if (b == c) {
        null
      } else {
        a[b].also {
          a[b] = null
          b = (b + 1) and (a.size - 1)
        } as j0_2<*>
      }
    } ?: return false
    task.run()

    return true
  }

  fun v0(unconfined: Boolean) {
    g += t0(unconfined)
    if (!unconfined) h = true
  }

  fun s0(unconfined: Boolean) {
    val dec = t0(unconfined)
    g -= dec
    if (g > 0) return
    if (h) shutdown()
  }

  /**
   * Unconfined uses weigh 1 shl 32, so two unconfined plus three others give g = 8589934595.
   */
  fun t0(unconfined: Boolean): Long = if (unconfined) (1L shl 32) else 1L

  fun w0(): Boolean = g >= t0(true)

  open fun x0(): Long {
    if (y0()) return 0
    return Long.MAX_VALUE
  }

  open fun shutdown() {}

  companion object {
    const val j: Int = 0
  }
}
