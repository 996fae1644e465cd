package com.ixsano.geogadtours;

import java.lang.reflect.Array;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands its progress and result to the main looper,
 * through ResultHandler, as onProgressUpdate and onPostExecute (or onCancelled).
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	private static final Executor executor = Executors.newCachedThreadPool(new UserTaskThreadFactory());
	private static final ResultHandler handler = new ResultHandler(Looper.getMainLooper());

	private final WorkerCallable worker = new WorkerCallable(this);
	private final FutureTask<Object> future = new FutureTask<Object>(worker) {
		@Override
		protected void done() {
			Object result = null;
			try {
				result = get();
			} catch (InterruptedException e) {
				return;
			} catch (ExecutionException e) {
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			} catch (CancellationException e) {
				handler.obtainMessage(3, new TaskResult(BackgroundTask.this, (Object[]) null)).sendToTarget();
				return;
			}
			handler.obtainMessage(1, new TaskResult(BackgroundTask.this, result)).sendToTarget();
		}
	};
	private volatile TaskStatus status = TaskStatus.PENDING;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final TaskStatus getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Callers that use the raw type pass loose values, which javac packs into an Object[]; the
	 * array is retyped to its values' class (Void[] when empty), so the subclasses' casts hold.
	 */
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		if (status != TaskStatus.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = TaskStatus.RUNNING;
		Object[] args = params;
		if (args != null && args.getClass() == Object[].class) {
			Class<?> type = args.length == 0 || args[0] == null ? Void.class : args[0].getClass();
			for (Object arg : args) {
				if (arg != null && !type.isInstance(arg)) type = Object.class;
			}
			args = (Object[]) Array.newInstance(type, args.length);
			System.arraycopy(params, 0, args, 0, args.length);
		}
		worker.args = args;
		executor.execute(future);
		return this;
	}

	@SuppressWarnings("unchecked")
	final void finish(Object result) {
		onPostExecute((Result) result);
		status = TaskStatus.FINISHED;
	}
}
