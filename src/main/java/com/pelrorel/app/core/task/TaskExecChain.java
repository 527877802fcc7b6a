package com.pelrorel.app.core.task;

import java.util.List;

/**
 * Runs a fixed list of tasks in order, one per doExec call, passing each the chain and one
 * TaskContext the chain creates. After the last task, further calls return without doing anything.
 */
public class TaskExecChain {

    private final List<Task> tasks;
    private final TaskContext taskContext;

    /*最后执行的任务索引*/
    private int currentPosition = 0;
    /**
     * Captured at construction; tasks added to the list later are never reached.
     */
    private final int size;

    public TaskExecChain(List<Task> tasks) {
        this.tasks = tasks;
        this.size = tasks.size();
        this.taskContext = new TaskContext();
    }

    /**
     * Example with two tasks: the first call moves currentPosition to 1 and runs task 0. A doExec
     * made from inside that task takes the monitor again, because Java locks are reentrant, and
     * runs task 1.
     */
    public void doExec() {
        synchronized (this) {
            if (currentPosition == size) {
                return;
            } else {
                currentPosition++;
                Task task = tasks.get(currentPosition - 1);
                task.exec(this, taskContext);

            }
        }
    }
}
