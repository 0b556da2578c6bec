/*
 * A base dispatcher that runs unconfined tasks from a growable ring buffer and counts its users.
 * dispatchUnconfined appends to the queue, creating it on first use; processUnconfinedEvent
 * removes and runs one task from the head. processNextEvent returns 0 after running a task and
 * Long.MAX_VALUE when the queue is empty. The two use-count methods keep the packed counter. When
 * the count reaches zero or below, shutdown runs, but only if a use that was not unconfined was
 * ever counted.
 */
package b8

import kotlinx.coroutines.CoroutineDispatcher

/**
 * useCount packs two use counts: unconfined uses in the upper 32 bits and the others in the lower bits.
 */
abstract class EventLoop : CoroutineDispatcher() {
  @JvmField
  var useCount: Long = 0L

  @JvmField
  var shared: Boolean = false

  @JvmField
  var unconfinedQueue: g8.ArrayQueue<DispatchedTask<*>>? = null

  fun dispatchUnconfined(task: DispatchedTask<*>) {
    (unconfinedQueue ?: g8.ArrayQueue<DispatchedTask<*>>().also { unconfinedQueue = it }).apply {
      elements[tail] = task
      // Masking wraps the index only while elements.size is a power of two; doubling keeps it one.
      tail = (tail + 1) and (elements.size - 1)
      // Queue is full: double the backing array and unwrap the ring into it
      if (tail == head) {
        val currentSize = elements.size
        val capacity = currentSize shl 1
        val copy = arrayOfNulls<Any>(capacity)
        // Example: size 4, head 2. Slots 2 and 3 go to copy[0..1] and slots 0 and 1 to copy[2..3],
        // so the oldest task lands at index 0 and tail 4 is the first free slot.
        elements.copyInto(copy, 0, head, elements.size)
        elements.copyInto(
          copy,
          elements.size - head,
          0,
          head
        )
        elements = copy
        head = 0
        tail = currentSize
      }
    }
  }

  fun processUnconfinedEvent(): Boolean {
    val task = unconfinedQueue?.run {
      if (head == tail) {
        null
      } else {
        elements[head].also {
          elements[head] = null
          head = (head + 1) and (elements.size - 1)
        } as DispatchedTask<*>
      }
    } ?: return false
    task.run()

    return true
  }

  fun incrementUseCount(unconfined: Boolean) {
    useCount += delta(unconfined)
    if (!unconfined) shared = true
  }

  fun decrementUseCount(unconfined: Boolean) {
    useCount -= delta(unconfined)
    if (useCount > 0) return
    if (shared) shutdown()
  }

  /**
   * Unconfined uses weigh 1 shl 32, so two unconfined plus three others give useCount = 8589934595.
   */
  fun delta(unconfined: Boolean): Long = if (unconfined) (1L shl 32) else 1L

  /**
   * This is true once at least one unconfined use is counted, since a single one already reaches 1
   * shl 32.
   */
  fun isUnconfinedLoopActive(): Boolean = useCount >= delta(true)

  open fun processNextEvent(): Long {
    if (processUnconfinedEvent()) return 0
    return Long.MAX_VALUE
  }

  open fun shutdown() {}

  companion object {
    const val j: Int = 0
  }
}
