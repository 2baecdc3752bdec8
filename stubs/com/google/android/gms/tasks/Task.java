/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.tasks;

/**
 * An operation that has already finished, with its result or its failure.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The result; a failure of the given type is thrown as it is, any other one wrapped. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // The SDK throws its RuntimeExecutionException here; this stub throws a plain
        // RuntimeException.
        throw new RuntimeException(exception);
    }
}
