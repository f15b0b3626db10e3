// Stand-in for the Corona runtime: work that a CoronaRuntimeTaskDispatcher runs on the runtime.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
