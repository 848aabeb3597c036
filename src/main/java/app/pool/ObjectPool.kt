/*
 * A fixed-capacity stack of reusable objects: release pushes onto the top, acquire pops the most
 * recently released one, and size counts the filled slots from index 0 upward.
 */
package app.pool

import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.core.util.Pools

open class ObjectPool : Pools.Pool<Any> {
  /**
   * Capacity is fixed by this array's length; only slots below size hold pooled objects.
   */
  private val items: Array<Any?>
  private var size = 0

  constructor() {
    this.items = arrayOfNulls(256)
  }

  constructor(maxSize: Int) {
    if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
    this.items = arrayOfNulls<Any?>(maxSize)
  }

  // Starts from an existing array whose first `size` slots are already taken
  @Suppress("UNCHECKED_CAST")
  constructor(size: Int, items: Array<FontInfo>) {
    this.size = size
    this.items = items as Array<Any?>
  }

  override fun release(instance: Any): Boolean {
    // The check compares identity and only over filled slots, so an equal but distinct object can
    // still be pooled; each release costs O(size).
    if ((0 until size).any { items[it] === instance }) {
      throw IllegalStateException("Already in the pool!")
    }
    if (size < items.size) {
      items[size] = instance
      size++
      return true
    }
    // When the pool is full the instance is not kept and the caller still owns it.
    return false
  }

  override fun acquire(): Any? {
    return if (size > 0) {
      val item = items[size - 1] as Any
      // Clearing the slot drops the pool's reference to the object it hands out.
      items[size - 1] = null
      size--
      item
    } else {
      null
    }
  }

  fun releaseUnchecked(instance: Any?) {
    if (size < items.size) {
      items[size] = instance
      size++
    }
  }
}
