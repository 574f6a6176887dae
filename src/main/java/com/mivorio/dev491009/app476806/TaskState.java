/*
 * Plain set of task states; the enum itself adds no data or transition rules.
 */
package com.mivorio.dev491009.app476806;

/**
 * State of a playlist store or expander task.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
