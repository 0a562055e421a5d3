// Stand-in for the host platform's scheduled task: the scheduler creates the task class with its
// no-arg constructor and calls execute with the request context and the job's parameters (the
// shell's `task` command does the same).
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
