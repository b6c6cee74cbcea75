/*
 * Declares one asynchronous lookup of an app set ID, returned as an AsyncResult.
 */
package appset;

import tasks.AsyncResult;

public interface AppSetClient {
    AsyncResult fetchAppSetId();
}
