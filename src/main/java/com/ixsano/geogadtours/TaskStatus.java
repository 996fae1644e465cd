package com.ixsano.geogadtours;

/**
 * Lifecycle states of a background task.
 */
public enum TaskStatus {
/**
 * Indicates that the task has not been executed yet.
 */
PENDING,
/**
 * Indicates that the task is running.
 */
RUNNING,
/**
 * Indicates that the task has finished.
 */
FINISHED,
}
