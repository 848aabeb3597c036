package app.identity

/** Three longs that BackgroundWorker(5) packs into one BigInteger, 32 bits apart. */
class LongTriple(@JvmField val high: Long, @JvmField val middle: Long, @JvmField val low: Long)
