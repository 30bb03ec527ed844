package com.welmedor.print;

import android.app.ProgressDialog;

/**
 * Runs on the UI thread: shows a progress dialog with the given message, runs the job on a worker
 * thread and dismisses the dialog when the job ends.
 */
final class DelayedRunnable implements Runnable {
	final PrinterActivity activity;

	private final int messageRes;

	final Runnable job;

	ProgressDialog dialog;

	DelayedRunnable(final PrinterActivity activity, final int messageRes, final Runnable job) {
		this.activity = activity;
		this.messageRes = messageRes;
		this.job = job;
	}

	@Override
	public final void run() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageRes));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		try {
			dialog.show();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		new Thread(new JobRunnable(this)).start();
	}

	/**
	 * The worker: the job, then the dismiss posted back to the UI thread.
	 */
	static final class JobRunnable implements Runnable {
		final DelayedRunnable owner;

		JobRunnable(final DelayedRunnable owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			try {
				owner.job.run();
			} finally {
				owner.activity.handler.post(new DismissRunnable(owner));
			}
		}
	}

	static final class DismissRunnable implements Runnable {
		final DelayedRunnable owner;

		DismissRunnable(final DelayedRunnable owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			try {
				if (owner.dialog != null && owner.dialog.isShowing()) {
					owner.dialog.dismiss();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
