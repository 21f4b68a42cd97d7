/*
 * Adapts android.os.AsyncTask: an inner platform task forwards its background and completion
 * callbacks to this object, and execute starts that task on the shared thread pool.
 */
package oms.mmc.os;

/**
 * 与 android.os.AsyncTask 同样的用法，但 execute() 总是放到线程池并行执行（不排在系统的串行队列后面）。
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * One platform task per wrapper, so like the platform class each instance can be executed only
     * once.
     */
    private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    /**
     * Runs on a pool thread; its return value is handed to onPostExecute.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with doInBackground's result; does nothing unless overridden.
     */
    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
