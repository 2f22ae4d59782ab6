/*
 * Batches pushed messages so a consumer gets them in order, in groups. put hands each raw message
 * to a single-thread executor, where a MessageHandler converts it. The converted message goes into
 * a DelayQueue with a delay worked out from how fast messages are arriving, and the consumer
 * waiting in get is woken. get drains the queue as elements fall due and passes the whole list to
 * a listener. The instance monitor guards the queue and the timing fields, and is also the
 * wait/notify channel between the two threads. Too large a backlog makes a MessageInterceptor
 * pause the source until the backlog is done.
 */
package cc.velleza.zhongxing.s520watch.service;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 离线推送消息管理类，为了有序处理批量推送过来的消息
 */
public class OfflineCacheMessageList<T> {
    /**
     * Tasks run one at a time in submission order, so a task sleeping on the size limit holds back
     * all later ones.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Ordered by triggerTime; filled by the executor thread and drained by the thread calling get.
     */
    private DelayQueue<DelayTask<T>> mDelayQueue = new DelayQueue<>();
    /**
     * Wall-clock ms of the previous message in the current batch; 0 marks the next message as the
     * batch's first.
     */
    private long lastMessageRecivedTime = 0;
    private int maxMessageCountLimit = 100;
    private long messageLimitSleepTime = 10 * 1000;
    /**
     * System.nanoTime deadline that caps every DelayTask's trigger time in the current batch.
     */
    private long maxTriggerTime;
    /**
     * Tasks submitted but not yet finished; raised in put and lowered in onTaskFinished.
     */
    private int taskCount;
    private MessageInterceptor mMessageInterceptor;

    /**
     * A zero in either value is replaced by its default on the next put; a negative value turns
     * off the size-limit pause.
     */
    public void setMaxMessageCountLimit(int maxMessageCountLimit, long messageLimitSleepTime) {
        this.maxMessageCountLimit = maxMessageCountLimit;
        this.messageLimitSleepTime = messageLimitSleepTime;
    }


    public void setMessageInterceptor(MessageInterceptor mMessageInterceptor) {
        this.mMessageInterceptor = mMessageInterceptor;
    }

    /**
     * 添加需要处理的元素
     */
    public <D> void put(MessageHandler<T, D> target, int maxDeyTime) {
        // Defaults are restored before the backlog check below, which multiplies
        // maxMessageCountLimit by 5.
        if (maxMessageCountLimit == 0) {
            maxMessageCountLimit = 100;
        }
        if (messageLimitSleepTime == 0) {
            messageLimitSleepTime = 10 * 1000;
        }
        Task<MessageHandler<T, D>> mTask = new Task<MessageHandler<T, D>>() {
            @Override
            public void run() {
                // A null result drops the message, but the task still counts as finished so the
                // backlog count stays right.
                T message = target.handle();
                if (message == null) {
                    onTaskFinished();
                    return;
                }
                int delayTime;
                boolean isLimit = false;
                synchronized (OfflineCacheMessageList.this) {
                    Log.w("OfflineCacheMessageList", "put 开始添加新消息,threadId:" + Thread.currentThread().getId());
                    if (maxMessageCountLimit == 0) {
                        maxMessageCountLimit = 100;
                    }
                    if (messageLimitSleepTime == 0) {
                        messageLimitSleepTime = 10 * 1000;
                    }
                    int size = mDelayQueue.size();
                    // An empty queue starts a new batch. Every message in the batch must fire by
                    // maxTriggerTime, now plus at least 100 ms. The value is converted from
                    // milliseconds to nanoseconds before it is added.
                    if (size == 0) {
                        maxDeyTime = maxDeyTime < 100 ? 100 : maxDeyTime;
                        maxTriggerTime = System.nanoTime() + TimeUnit.NANOSECONDS.convert(maxDeyTime, TimeUnit.MILLISECONDS);
                        lastMessageRecivedTime = 0;
                    }
                    // Later messages in a batch get delays from the gap since the previous one.
                    // With gaps over 500 ms, 1000 ms elapsed, size 4 and maxDeyTime 2000 gives
                    // max(250, 500) = 500 ms.
                    if (lastMessageRecivedTime != 0) {
                        //计算触发时间
                        long currTimeMillis = System.currentTimeMillis();
                        long err = currTimeMillis - lastMessageRecivedTime;
                        if (err > 500) {
                            delayTime = (int) Math.max(err / size, maxDeyTime / size);
                            delayTime = delayTime == 0 ? 100 : delayTime;
                            isLargeMessageArrived = false;
                        } else {
                            // In a fast burst the delay grows with the queue: maxDeyTime 2000,
                            // size 20 and limit 100 give 400 ms.
                            delayTime = maxDeyTime * size / maxMessageCountLimit;
                            // The first time a burst passes 10 queued messages, the flag makes get
                            // wait about a second so more can pile up; returning early here also
                            // skips the size-limit check.
                            if (size > 10) {
                                if (!isLargeMessageArrived) {
                                    lastMessageRecivedTime = currTimeMillis;
                                    mDelayQueue.put(new DelayTask<>(message, delayTime));
                                    isLargeMessageArrived = true;
                                    OfflineCacheMessageList.this.notify();
                                    Log.w("OfflineCacheMessageList", "通知更新");
                                    onTaskFinished();
                                    return;
                                } else {
                                    isLargeMessageArrived = true;
                                }
                            }
                        }
                        lastMessageRecivedTime = currTimeMillis;
                    } else {
                        // The first message of a batch has no delay, and its trigger time is still
                        // capped by maxTriggerTime.
                        delayTime = 0;
                        lastMessageRecivedTime = System.currentTimeMillis();
                    }
                    mDelayQueue.put(new DelayTask<>(message, delayTime));
                    if (maxMessageCountLimit > 0 && messageLimitSleepTime > 0) {
                        if (mDelayQueue.size() >= maxMessageCountLimit) {
                            isLimit = true;
                        }
                    }
                    Log.w("OfflineCacheMessageList", "put delayTime:" + delayTime + "  size:" + mDelayQueue.size());
                    // During a burst the consumer is only woken when the size limit is hit, so get
                    // keeps waiting for more messages.
                    if (!isLargeMessageArrived || isLimit) {
                        Log.w("OfflineCacheMessageList", "通知更新");
                        OfflineCacheMessageList.this.notify();
                    }
                }
                // The pause waits on the class monitor rather than this one, so get can still lock
                // the instance and drain the queue meanwhile.
                synchronized (OfflineCacheMessageList.class) {
                    if (isLimit) {
                        Log.w("OfflineCacheMessageList", "put 达到限制,休眠" + messageLimitSleepTime + "ms");
                        try {
                            OfflineCacheMessageList.class.wait(messageLimitSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                onTaskFinished();
            }
        };
        // run reads target and maxDeyTime through these Task fields, which hide the method's
        // parameters, so both must be set before the task is submitted.
        mTask.target = target;
        mTask.maxDeyTime = maxDeyTime;
        synchronized (this) {
            taskCount++;
            singleThreadExecutor.submit(mTask);
            // With the default limit of 100, 500 pending tasks tell the interceptor to pause the
            // source.
            if (taskCount >= maxMessageCountLimit * 5 && mMessageInterceptor != null) {
                Log.w("OfflineCacheMessageList", "消息太多，取消订阅。。。");
                mMessageInterceptor.isNeedIntercept = true;
                mMessageInterceptor.onIntercet(true, true);
            }
        }
    }

    /**
     * Resumes the source only once every pending task has finished and a pause is in effect.
     */
    private synchronized void onTaskFinished() {
        taskCount--;
        // Once the backlog is done, resume the subscription that was paused in put.
        if (taskCount <= 0 && mMessageInterceptor != null && mMessageInterceptor.isNeedIntercept) {
            Log.w("OfflineCacheMessageList", "消息处理完成，重新开始订阅。。。");
            mMessageInterceptor.isNeedIntercept = false;
            mMessageInterceptor.onIntercet(false, false);
        }
    }


    public interface OnAddFinishListener<T> {
        void onFinished(List<T> data);
    }

    /**
     * 取出已到达处理时间的元素
     */
    public void get(OnAddFinishListener mOnAddFinishListener) throws Exception {
        List<T> list = new ArrayList<>();
        while (!mDelayQueue.isEmpty()) {
            if (isLargeMessageArrived) {
                synchronized (this) {
                    Log.w("OfflineCacheMessageList", "get 可能有大量消息推送过来,等待一定时间....");
                    // Bounded wait: it ends after 1000 ms or sooner, when put notifies.
                    this.wait(1000);
                    isLargeMessageArrived = false;
                }
            }
            DelayTask<T> element = mDelayQueue.take();//取出堆顶，在队列有元素时调用
            if (element != null) {
                list.add(element.target);
            }
        }
        synchronized (this) {
            // Clearing these makes the next put start a new batch with a fresh deadline.
            maxTriggerTime = 0;
            lastMessageRecivedTime = 0;
        }
        if (list.isEmpty()) {
            synchronized (this) {
                Log.w("OfflineCacheMessageList", "get 没有消息,开始等待...");
                if (mDelayQueue.isEmpty()) {
                    this.wait();
                }
            }
            get(mOnAddFinishListener);
            return;
        }
        Log.w("OfflineCacheMessageList", "get size:" + list.size() + ",threadId:" + Thread.currentThread().getId());
        mOnAddFinishListener.onFinished(list);
    }

    private abstract class Task<T> implements Runnable {
        int maxDeyTime;
        T target;
    }

    /**
     * 内部队列的延时元素
     *
     * @param <T> 元素包含数据
     */
    private class DelayTask<T> implements Delayed {
        private final long triggerTime;//预定激活的时间，用纳秒单位表示
        private final int delayTime;  //延迟时间
        private T target;      //数据

        /**
         * @param data      数据
         * @param delayTime 延迟时间
         */
        public DelayTask(T data, int delayTime) {
            this.target = data;
            this.delayTime = delayTime;
            // The earlier of the batch deadline and now plus the delay; a 400 ms delay with only
            // 100 ms left in the batch fires in 100 ms.
            this.triggerTime = Math.min(maxTriggerTime, System.nanoTime() + TimeUnit.NANOSECONDS.convert(delayTime, TimeUnit.MILLISECONDS));
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            // Zero or negative once the trigger time has passed, which is when DelayQueue.take
            // releases the element.
            return unit.convert((triggerTime - System.nanoTime()), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(@NonNull Delayed another) {
            // Ordering by triggerTime puts the element due soonest at the head of the queue.
            DelayTask<?> task = (DelayTask<?>) another;

            if (this.triggerTime < task.triggerTime) {
                return -1;
            } else if (this.triggerTime > task.triggerTime) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 是否有大量消息到达,此时需要等待限制的时候来临，等待推送消息接收完成(延时有两种方式，数量限制和时间限制，如果所有消息接收完成或推送时间间隔大于500ms，则会忽略时间限制)。
     */
    private boolean isLargeMessageArrived = false;

    /**
     * Receives pause (true, true) and resume (false, false) calls from the outer class, which also
     * sets isNeedIntercept before each call.
     */
    public static abstract class MessageInterceptor {
        private boolean isNeedIntercept = false;

        public boolean isNeedIntercept() {
            return isNeedIntercept;
        }

        /**
         * @param isInterceptStart 是否拦截
         * @param isForce          是否为取消或恢复通知结果
         */
        abstract void onIntercet(boolean isInterceptStart, boolean isForce);
    }

    public static class MessageHandler<T, D> {
        protected D originalMessage;

        public MessageHandler(D originalMessage) {
            this.originalMessage = originalMessage;
        }

        /**
         * Subclasses override this to turn originalMessage into a T; returning null, as this base
         * version does, drops the message.
         */
        T handle() {
            return null;
        }
    }
}
