package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's error: what went wrong reading the stand-in's file.
public class DatabaseError {
    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public String getMessage() {
        return cause.getMessage();
    }

    public DatabaseException toException() {
        return new DatabaseException(cause);
    }

    public static class DatabaseException extends RuntimeException {
        DatabaseException(Exception cause) {
            super(cause);
        }
    }
}
