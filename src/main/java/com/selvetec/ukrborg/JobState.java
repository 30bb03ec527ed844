/*
 * Mutable holder for a status code and task id, starting at status 1 and task 0. Other code treats
 * status 2 with a matching task id as the job in progress.
 */
package com.selvetec.ukrborg;

public final class JobState {
	private int status;
	private int taskId;
	
	public JobState() {
        this.status = 1;
        this.taskId = 0;
    }
	
	public final int getStatus() {
		return status;
	}
	public final void setStatus(int status) {
		this.status = status;
	}
	public final int getTaskId() {
		return taskId;
	}
	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
