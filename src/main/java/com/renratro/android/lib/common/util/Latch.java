package com.renratro.android.lib.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * A one-shot gate: await blocks until release is called.
 */
public class Latch {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void await() throws InterruptedException {
        latch.await();
    }

    public void release() {
        latch.countDown();
    }
}
