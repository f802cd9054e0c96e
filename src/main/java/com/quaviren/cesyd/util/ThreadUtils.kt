/*
 * Runs submitted tasks on one shared, fixed-size thread pool whose threads come from the nested
 * factory, which names them and sets their priority. The queue is unbounded, so tasks beyond the
 * running threads wait rather than start new threads. Calling remove drops a task only while it is
 * still queued.
 */
package com.quaviren.cesyd.util

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadUtils {
    /**
     * For example, 4 processors give 4 * 2 + 1 = 9 threads, and the maximum equals this core size.
     */
    private var corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1
    private var maximumPoolSize = corePoolSize
    private var keepAliveTime: Long = 1
    private var timeUnit = TimeUnit.SECONDS

    private var executor: ThreadPoolExecutor = ThreadPoolExecutor(
        corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        timeUnit,
        LinkedBlockingQueue(),
        DefaultThreadFactory(5, "star-link-pool-"),
        ThreadPoolExecutor.AbortPolicy()
    )

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    fun remove(runnable: Runnable) {
        executor.remove(runnable)
    }

    class DefaultThreadFactory(val threadPriority: Int, private val threadNamePrefix: String) :
        ThreadFactory {
        private val poolNumber = AtomicInteger(1)
        private val threadNumber = AtomicInteger(1)
        private var group: ThreadGroup = Thread.currentThread().threadGroup
        /**
         * poolNumber is read once per factory, so names look like "star-link-pool-1-thread-3".
         */
        private var namePrefix: String =
            threadNamePrefix + poolNumber.getAndIncrement() + "-thread-"

        override fun newThread(runnable: Runnable): Thread {
            val thread = Thread(
                group, runnable,
                namePrefix + threadNumber.getAndIncrement(), 0
            )
            thread.priority = threadPriority
            return thread
        }
    }
}
