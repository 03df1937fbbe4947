/*
 * An AsyncTask base whose subclasses also report whether the work succeeded and a message for the
 * caller.
 */
package com.torrito.wsapp.lyhht.util;

import android.os.AsyncTask;

/**
 * 后台线程执行的任务, 结果回到UI线程
 */
public abstract class ThreadBlockingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public abstract boolean isOk();

    public abstract String getMsg();
}
