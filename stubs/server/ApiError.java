// Part of the stand-in for the app's backend (see ApiServer).
package stubs.server;

/** An answer with a status and the message the app shows: {"error":..,"message":..}. */
final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
