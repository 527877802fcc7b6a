package com.pelrorel.app.core.task;

/**
 * One step in a TaskExecChain; the chain only moves on when doExec is called again.
 */
public interface Task {

    void exec(TaskExecChain chain, TaskContext taskContext);
}
