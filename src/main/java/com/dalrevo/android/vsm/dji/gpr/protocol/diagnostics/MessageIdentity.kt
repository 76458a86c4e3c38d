/*
 * Hands out identities for messages: each Incoming gets the next number from one process-wide
 * counter, while each Outgoing carries an activity name, a number for that activity and a message
 * number within it. Activity numbers come from a shared per-name counter, used both when an
 * Activity is constructed and by nextForSingleMessageActivity. An Activity then numbers its own
 * messages from 1 through nextMessageId. A single-message activity takes the next number for its
 * name and fixes the message number at 1.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics

import java.util.concurrent.atomic.AtomicInteger

/*
Outgoing (sent by this app to onboard):
- Activity - a sequence of messages sharing an activity id
- Message - single message to send

Incoming (received by this app from onboard)
*/

sealed class MessageIdentity {

    class Incoming private constructor(private val messageId: Int): MessageIdentity() {
        companion object {
            /**
             * Shared by every Incoming in the process; the first call to next yields 1.
             */
            private val counter = AtomicInteger(0)

            @JvmStatic
            fun next(): Incoming {
                return Incoming(counter.incrementAndGet())
            }
        }

        override fun toString(): String =
            String.format("", messageId)
    }



    class Outgoing private constructor(private val activity: String, private val activityId: Int, private val messageId: Int) : MessageIdentity() {
        companion object {
            @JvmStatic
            fun nextForSingleMessageActivity(activityName: String): Outgoing {
                return Outgoing(activityName, Activity.nextId(activityName), messageId = 1)
            }

            @JvmStatic
            fun createInternal(activity: String, activityId: Int, messageId: Int): Outgoing {
                return Outgoing(activity, activityId, messageId)
            }
        }

        fun getActivityId(): String =
            String.format("", activity, activityId)

        /**
         * Example: activity "scan", activity id 2, message 3 renders as out:scan:2:3.
         */
        override fun toString(): String =
            "out:${activity}:${activityId}:${messageId}"
    }



    class Activity (val name: String) {
        companion object {
            /**
             * A plain HashMap, guarded by synchronizing on itself so the lookup and insert in
             * nextId happen as one step; each name has its own sequence starting at 1.
             */
            private val counterByActivity = HashMap<String, AtomicInteger>()

            @JvmStatic
            fun nextId(activityName: String): Int {
                synchronized(counterByActivity) {
                    var counter = counterByActivity[activityName]
                    if (counter == null) {
                        counter = AtomicInteger(0)
                        counterByActivity[activityName] = counter
                    }
                    return counter.incrementAndGet()
                }
            }
        }


        /**
         * Each new Activity consumes the next number for its name, in the same sequence as
         * nextForSingleMessageActivity; after one single-message "scan", a new Activity("scan")
         * gets id 2.
         */
        var id: Int = nextId(name)
        private val messageCounter = AtomicInteger()

        /**
         * Message numbers start at 1 and are counted per Activity instance, not per name.
         */
        fun nextMessageId(): Outgoing {
            return Outgoing.createInternal(name, id, messageCounter.incrementAndGet())
        }
    }
}
